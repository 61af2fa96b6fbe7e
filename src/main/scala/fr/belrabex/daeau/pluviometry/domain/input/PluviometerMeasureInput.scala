/*
 * Maps pluviometer measure JSON to a case class and reads a payload that pairs an integer "id"
 * with its "measures" array.
 */
package fr.belrabex.daeau.pluviometry.domain.input

import ai.x.play.json.Jsonx
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json.{JsPath, Reads}
import play.api.libs.json.JodaReads._
import play.api.libs.json.JodaWrites._

case class PluviometerMeasureInput(date: DateTime, hour: DateTime, rain: Option[Double],
                                   measureMode: Option[String], status: Option[String],
                                   initialPoint: Option[Int], precision: Option[Double])

object PluviometerMeasureInput {
  /**
   * Implicit so the Seq reader below can find it; the Joda imports supply the DateTime formats for
   * date and hour.
   */
  implicit val pluviometerMeasureInputFormat = Jsonx.formatCaseClass[PluviometerMeasureInput]
  /**
   * Fails unless both "id" and "measures" are present; tupled yields the pair (id, measures).
   */
  val pluviometerMeasureInputRead
  : Reads[(Int, Seq[PluviometerMeasureInput])] = (
    (JsPath \ "id").read[Int] and
      (JsPath \ "measures").read[Seq[PluviometerMeasureInput]]
    ).tupled
}
