/*
 * Models one rain-gauge reading with an optional date and value, readable from an Anorm SQL row
 * and convertible to and from Play JSON.
 */
package fr.belrabex.daeau.pluviometry.model

import ai.x.play.json.Jsonx
import anorm._
import anorm.SqlParser.get
import org.joda.time.DateTime
import play.api.libs.json.Format
import play.api.libs.json.JodaReads._
import play.api.libs.json.JodaWrites._

case class PluvioSituationMeasure(
            measureDate : Option[DateTime],
            value       : Option[Double]
        )

object PluvioSituationMeasure {
    /**
     * Reads nullable columns "measureDate" and "value", so a SQL NULL gives None rather than a
     * failed row.
     */
    implicit val parser: RowParser[PluvioSituationMeasure] = {
        get[Option[DateTime]]("measureDate") ~
            get[Option[Double]]("value") map {
            case measureDate ~ value => new PluvioSituationMeasure(measureDate, value)
        }
    }

    /**
     * The imported Joda reads and writes handle the DateTime field.
     */
    implicit val situationMeasureFormat: Format[PluvioSituationMeasure] = Jsonx.formatCaseClass[PluvioSituationMeasure]
}
