/*
 * Declares the data-access contract for pluviometer measures, covering the latest date or measure,
 * listing, date-bounded fetches and writes. When no other binding is given, Guice injects the
 * Anorm class named in the annotation.
 */
package fr.belrabex.daeau.pluviometry.itf

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.pluviometry.anorms.AnormPluviometerMeasureDao
import fr.belrabex.daeau.pluviometry.domain.input.PluviometerMeasureInput
import fr.belrabex.daeau.pluviometry.model.{PluvioMeasure, PluvioSituationMeasure, PluviometerSituation}
import fr.belrabex.daeau.station.model.MeasureDate
import org.joda.time.DateTime

@ImplementedBy(classOf[AnormPluviometerMeasureDao])
trait PluviometerMeasureDao {
  def getLastMeasureDate(id: Int): Option[MeasureDate]

  def getAll(): Seq[PluviometerSituation]
  /**
   * Both bounds default to None, so get(id) passes no date limits.
   */
  def get(id: Int, startDate: Option[DateTime] = None, endDate: Option[DateTime] = None): Seq[PluvioMeasure]
  def getLastMeasure(id: Int): Option[PluvioSituationMeasure]
  def updatePluviometerTypedMeasures(id: Int, measures: Seq[PluviometerMeasureInput]): Int
  /**
   * This is the only method here that takes a connection, given implicitly by the caller; the
   * caller also names the target table.
   */
  def insertPluviometerTypedMeasure(measure: PluviometerMeasureInput, tableName: String)
                                   (implicit c: Connection): Int
  def update(id: Int, measure: PluvioMeasure): Int
}
