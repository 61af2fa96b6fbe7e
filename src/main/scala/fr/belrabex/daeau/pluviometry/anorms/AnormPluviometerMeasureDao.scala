/*
 * Reads and writes rain gauge measures, with one table per gauge named pluvio_ followed by the
 * gauge id, through the injected Play Database and Anorm SQL. Reads build a measure timestamp from
 * the date part of datecreation and the time part of heure. get sends its date bounds to
 * getPluviometerMeasures, which chooses one of four queries. updatePluviometerTypedMeasures runs
 * insertPluviometerTypedMeasure for each input on one transaction connection. getAll reads the ids
 * in pluviometres and loads the full history of each.
 */
package fr.belrabex.daeau.pluviometry.anorms

import java.sql.Connection
import javax.inject.Inject

import anorm.SqlParser.scalar
import anorm._
import fr.belrabex.daeau.pluviometry.domain.input.PluviometerMeasureInput
import fr.belrabex.daeau.pluviometry.itf.PluviometerMeasureDao
import fr.belrabex.daeau.pluviometry.model.{PluvioMeasure, PluvioSituationMeasure, PluviometerSituation}
import fr.belrabex.daeau.station.model.MeasureDate
import fr.belrabex.rabbitmq.util.LogUtil
import org.joda.time.DateTime
import play.api.db.Database

class AnormPluviometerMeasureDao @Inject()(implicit database: Database,
                                           logUtil: LogUtil) extends PluviometerMeasureDao {
  // The hour column is moved onto a fixed day so that only its time part is kept
  val columnName = "datecreation, to_timestamp('1970-12-31 ' || substr(heure::text, 12), 'YYYY-mm-DD HH24:mi:ss') as heure, pluie, pluieefficace, etp, valeur1, valeur2, valeur3, continuite, modeobtention, precision, validite"

  /**
   * If the table has no row with rain, maxdate is null, no date equals it, and headOption gives
   * None.
   */
  override def getLastMeasureDate(id: Int): Option[MeasureDate] = {
    database.withConnection { implicit c =>
      // The measure timestamp joins the date part of datecreation with the time part of heure.
      // substr from 0 for 12 keeps 11 characters, so '2020-05-03 00:00:00' and '1970-12-31
      // 08:30:00' give '2020-05-03 08:30:00'. Rows without rain are ignored on both sides, and the
      // first of the rows that share the latest date is taken.
      SQL"""
        select valeur, date
        from (select to_timestamp(substr(datecreation::text, 0, 12) || substr(heure::text, 12),
                                  'YYYY-mm-DD HH24:mi:ss') as date,
                     pluie                                 as valeur
              from pluvio_#$id
              where pluie notnull) as dv,
             (select max(to_timestamp(substr(datecreation::text, 0, 12) || substr(heure::text, 12),
                                      'YYYY-mm-DD HH24:mi:ss')) as maxdate
              from pluvio_#$id
              where pluie notnull) as max where date = maxdate
      """.as(MeasureDate.parser.*).headOption
    }
  }

  /**
   * With both bounds left as None, the whole table of the gauge is read.
   */
  override def get(id: Int, startDate: Option[DateTime] = None, endDate: Option[DateTime] = None): Seq[PluvioMeasure] = {
    database.withConnection({ implicit connection =>
      getPluviometerMeasures(id, startDate, endDate).as(PluvioMeasure.parser.*)
    })
  }

  /**
   * Unlike getLastMeasureDate, rows whose pluie is null are kept here, so the newest row may carry
   * no value. singleOpt gives None on an empty table.
   */
  def getLastMeasure(id: Int): Option[PluvioSituationMeasure] = {
    database.withConnection({ implicit connection =>
      SQL"select to_timestamp(substr(datecreation::text, 0, 12) || substr(heure::text, 12), 'YYYY-mm-DD HH24:mi:ss') as measureDate, pluie as value from pluvio_#$id order by measureDate desc limit 1".as(PluvioSituationMeasure.parser.singleOpt)
    })
  }

  /**
   * The result counts inputs whose insert changed a row. Three inputs that each insert one row
   * give 3. If any insert throws, withTransaction rolls back the earlier inserts of the same call.
   */
  override def updatePluviometerTypedMeasures(id: Int, measures: Seq[PluviometerMeasureInput]): Int =
    database.withTransaction{ implicit c =>
      val tableName = "pluvio_" + id
      measures.map(insertPluviometerTypedMeasure(_, tableName)).count(_ != 0)
    }

  /**
   * The caller supplies the connection, so this runs inside the caller's transaction. Only seven
   * columns are written, and the others get the table's defaults. The result is the row count from
   * executeUpdate.
   */
  override def insertPluviometerTypedMeasure(measure : PluviometerMeasureInput, tableName: String)(implicit c: Connection) : Int = {
    SQL"""INSERT INTO #$tableName (datecreation,heure,pluie,continuite,modeobtention,precision,validite)
            VALUES (
             ${measure.date.toDate},
             ${measure.hour.toDate},
             ${measure.rain},
             ${measure.initialPoint},
             ${measure.measureMode},
             ${measure.precision},
             ${measure.status}
            )""".executeUpdate()
  }

  /**
   * The result is the number of rows changed, so 0 means no row matched that date and time.
   */
  override def update(id: Int, measure: PluvioMeasure): Int = {
    database.withConnection { implicit c =>
      // The row is found by its date and by the time of day of heure, the only part that get reads.
      SQL"""UPDATE pluvio_#$id SET pluie = ${measure.rain}, pluieefficace = ${measure.effectiveRain},
             etp = ${measure.etp}, valeur1 = ${measure.value1}, valeur2 = ${measure.value2},
             valeur3 = ${measure.value3}, continuite = ${measure.continuity},
             modeobtention = ${measure.obtainningMode}, precision = ${measure.precision},
             validite = ${measure.validity}
            WHERE datecreation = ${measure.date.toDate} AND heure::time = cast(${measure.hour.toDate} as time)""".executeUpdate()
    }
  }

  override def getAll(): Seq[PluviometerSituation] = {
    val listOfIds = database.withConnection { implicit c =>
      SQL"select codepluviometre from pluviometres".as(scalar[Int].*)
    }
    // Each id is read with its own connection and no date bounds.
    listOfIds.map(id =>
      PluviometerSituation(id, get(id))
    )
  }

  /**
   * Bounds are inclusive and are checked against datecreation only, so heure plays no part in
   * them. Start alone selects datecreation >= start, and end alone selects datecreation <= end.
   */
  def getPluviometerMeasures(id: Long, startDate: Option[DateTime] = None, endDate: Option[DateTime] = None) : SimpleSql[Row] = (startDate, endDate) match {
    case (Some(start), Some(end)) =>
      SQL"select #$columnName from pluvio_#$id where datecreation >= ${start.toDate} and datecreation <= ${end.toDate}"
    case (Some(start), None) =>
      SQL"select #$columnName from pluvio_#$id where datecreation >= ${start.toDate}"
    case (None, Some(end)) =>
      SQL"select #$columnName from pluvio_#$id where datecreation <= ${end.toDate}"
    case (None, None) =>
      SQL"select #$columnName from pluvio_#$id"
  }
}
