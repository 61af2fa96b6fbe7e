/*
 * Models one rain-gauge measure: a date, an hour and optional readings. The Anorm parser builds it
 * from a database row, the JSON Reads and Writes move it to and from JSON under the same key
 * names, and toExportData turns one chosen reading into a five-cell export row.
 */
package fr.belrabex.daeau.pluviometry.model

import anorm.SqlParser._
import anorm._
import fr.belrabex.daeau.export.ExportedData
import fr.belrabex.utils.DateUtil
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json._
import play.api.libs.json.JodaReads._
import play.api.libs.json.JodaWrites._

case class PluvioMeasure(date: DateTime, hour: DateTime, rain: Option[Double], effectiveRain: Option[Double],
                         etp: Option[Double], value1: Option[Double], value2: Option[Double], value3: Option[Double],
                         continuity: Option[Int], obtainningMode: Option[String], precision: Option[Double],
                         validity: Option[String]) {
   def toExportData(code: String, name: String, dataType: Int, dataTypeStr: String):  Option[Seq[ExportedData]] = {
     // dataType picks the reading: 1 rain, 2 effectiveRain, 3 etp, 4 to 6 value1 to value3; any
     // other number has no case and throws a MatchError.
     val value = dataType match {
       case 1 => this.rain
       case 2 => this.effectiveRain
       case 3 => this.etp
       case 4 => this.value1
       case 5 => this.value2
       case 6 => this.value3
     }
     // A missing reading yields None instead of a row with an empty value cell.
     if (value.isDefined) {
       // Cells run code, name, date joined with hour, value, then the type label; a rain of 2.5
       // gives the cell "2.5" tagged with format "0.00" and kind "number".
       Some(Seq(
         ExportedData(Some(code)),
         ExportedData(Some(name)),
         ExportedData(Some(DateUtil.getDateWithHour(DateUtil.getFullDate(Some(this.date), Some(this.hour)))), Some("dd/MM/yyyy HH:mm:ss"), Some("date")),
         ExportedData(value.map(_.toString), Some("0.00"),  Some("number")),
         ExportedData(Some(dataTypeStr))
       ))
     } else {
       None
     }

   }
}

object PluvioMeasure {
  implicit val parser: RowParser[PluvioMeasure] = {
    // Only datecreation and heure are mandatory; a null in either fails the row, while nulls in
    // other columns become None.
    get[DateTime]("datecreation") ~
      get[DateTime]("heure") ~
      get[Option[Double]]("pluie") ~
      get[Option[Double]]("pluieefficace") ~
      get[Option[Double]]("etp") ~
      get[Option[Double]]("valeur1") ~
      get[Option[Double]]("valeur2") ~
      get[Option[Double]]("valeur3") ~
      get[Option[Int]]("continuite") ~
      get[Option[String]]("modeobtention") ~
      get[Option[Double]]("precision") ~
      get[Option[String]]("validite") map {
      // Fields are matched by position, so this pattern must keep the order of the ~ chain.
      case date ~ hour ~ rain ~ effectiveRain ~ etp ~ value1 ~ value2 ~ value3 ~ continuity ~ obtainningMode ~ precision ~ validity =>
        PluvioMeasure(date, hour, rain, effectiveRain, etp, value1, value2, value3, continuity, obtainningMode, precision, validity)
    }
  }

  /**
   * writeNullable drops a key whose value is None rather than writing null.
   */
  implicit val pluviometerWrites: Writes[PluvioMeasure] = (
    (JsPath \ "date").write[DateTime] and
      (JsPath \ "hour").write[DateTime] and
      (JsPath \ "rain").writeNullable[Double] and
      (JsPath \ "effectiveRain").writeNullable[Double] and
      (JsPath \ "etp").writeNullable[Double] and
      (JsPath \ "value1").writeNullable[Double] and
      (JsPath \ "value2").writeNullable[Double] and
      (JsPath \ "value3").writeNullable[Double] and
      (JsPath \ "continuity").writeNullable[Int] and
      (JsPath \ "obtainningMode").writeNullable[String] and
      (JsPath \ "precision").writeNullable[Double] and
      (JsPath \ "validity").writeNullable[String]
    )(unlift(PluvioMeasure.unapply))

  /**
   * date and hour must be present; any other key may be absent or null and then reads as None.
   */
  implicit val pluviometerReads: Reads[PluvioMeasure] = (
    (JsPath \ "date").read[DateTime] and
      (JsPath \ "hour").read[DateTime] and
      (JsPath \ "rain").readNullable[Double] and
      (JsPath \ "effectiveRain").readNullable[Double] and
      (JsPath \ "etp").readNullable[Double] and
      (JsPath \ "value1").readNullable[Double] and
      (JsPath \ "value2").readNullable[Double] and
      (JsPath \ "value3").readNullable[Double] and
      (JsPath \ "continuity").readNullable[Int] and
      (JsPath \ "obtainningMode").readNullable[String] and
      (JsPath \ "precision").readNullable[Double] and
      (JsPath \ "validity").readNullable[String]
    )(PluvioMeasure.apply _)
}
