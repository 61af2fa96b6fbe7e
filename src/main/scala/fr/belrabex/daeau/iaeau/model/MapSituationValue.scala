/*
 * Holds one station's map-situation reading and converts it to and from a GenericIndicator,
 * mapping mapId to typeId and simulationDate to creationDate; the companion supplies its Play JSON
 * format.
 */
package fr.belrabex.daeau.iaeau.model

import ai.x.play.json.Jsonx
import fr.belrabex.daeau.iaeau.constants.IndicatorConstants
import org.joda.time.DateTime
import play.api.libs.json.Format
import play.api.libs.json.JodaReads._
import play.api.libs.json.JodaWrites._

case class MapSituationValue(idStation: Int = 0,
                             mapId: Int = 0,
                             date: DateTime = new DateTime(),
                             value: Option[Double] = None,
                             resultClass: Option[Int] = None,
                             trend: Option[Int] = None,
                             simulationDate: Option[DateTime] = None) {
  /**
   * Fills the fields by position from the indicator, so the indicator's categoryId is not kept.
   */
  def this(i: GenericIndicator) =
    this(i.idStation, i.typeId,i.date,i.value,i.resultClass,i.trend,i.creationDate)

  /**
   * Always sets the category to MAP_SITUATION, whatever category the value was built from.
   */
  def toIndicator =
    new GenericIndicator(
      idStation = idStation,
      typeId = mapId,
      date = date,
      value = value,
      creationDate = simulationDate,
      categoryId = Some(IndicatorConstants.MAP_SITUATION),
      resultClass = resultClass,
      trend = trend
    )
}

object MapSituationValue {
  /**
   * Derived from the case class fields, so renaming a field changes its JSON key.
   */
  implicit val format: Format[MapSituationValue] = Jsonx.formatCaseClass[MapSituationValue]
}
