/*
 * Reads a database row into a record linking an exploitation to an installation with optional
 * management codes, and gives that record a JSON format.
 */
package fr.belrabex.daeau.agri_mobile.survey.domain

import ai.x.play.json.Jsonx
import anorm.{RowParser, SqlParser, ~}
import play.api.libs.json.Format

case class DeclarationLinkUGE(idExploitation: Long, idInstallation: Long,
                              managementCode: Option[Long] = None, subManagementCode: Option[Long] = None)

object DeclarationLinkUGE {
  implicit val parser: RowParser[DeclarationLinkUGE] = {
    // Columns are read by 1-based position, so the query must select the two ids first; NULL in
    // column 3 or 4 becomes None.
    SqlParser.get[Long](1) ~
      SqlParser.get[Long](2) ~
      SqlParser.get[Option[Long]](3) ~
      SqlParser.get[Option[Long]](4) map {
      case idExploitation ~ idInstallation ~ managementCode ~ subManagementCode =>
        DeclarationLinkUGE(idExploitation, idInstallation, managementCode, subManagementCode)

    }
  }

  /**
   * A Format both reads and writes JSON.
   */
  implicit val writer: Format[DeclarationLinkUGE] = Jsonx.formatCaseClass[DeclarationLinkUGE]

}
