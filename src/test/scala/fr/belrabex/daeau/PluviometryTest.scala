/*
 * Tests the pluviometer measure DAO against the database of a Guice-built Play application, which
 * all tests share through lazy values in the companion and which is stopped once after the class.
 * Each test starts from an empty table for pluviometer 1. Measures are written as JSON bodies and
 * stored through the same reader the program uses. They are then read back through the DAO's get,
 * last-measure, update and export methods. JSON round trips of indicator map values and
 * declaration links are checked too.
 */
package fr.belrabex.daeau

import anorm._
import fr.belrabex.daeau.agri_mobile.survey.domain.DeclarationLinkUGE
import fr.belrabex.daeau.iaeau.constants.IndicatorConstants
import fr.belrabex.daeau.iaeau.model.{GenericIndicator, MapSituationValue}
import fr.belrabex.daeau.pluviometry.domain.input.PluviometerMeasureInput
import fr.belrabex.daeau.pluviometry.itf.PluviometerMeasureDao
import fr.belrabex.daeau.pluviometry.model.{PluvioMeasure, PluviometerSituation}
import fr.belrabex.utils.DateUtil
import org.joda.time.DateTime
import org.junit.Assert._
import org.junit.{AfterClass, Before, Test}
import play.api.db.Database
import play.api.inject.guice.GuiceApplicationBuilder
import play.api.libs.json.Json
import play.api.{Application, Play}

object PluviometryTest {
  lazy val app: Application = new GuiceApplicationBuilder().build()
  lazy val dao: PluviometerMeasureDao = app.injector.instanceOf[PluviometerMeasureDao]
  lazy val database: Database = app.injector.instanceOf[Database]

  /**
   * Stops the shared application once, after every test of the class has run.
   */
  @AfterClass def stop(): Unit = Play.stop(app)
}

class PluviometryTest {
  import PluviometryTest._

  /**
   * Emptying the table before each test makes counts and last-measure results depend only on what
   * that test stores.
   */
  @Before def clear(): Unit = database.withConnection { implicit c => SQL"delete from pluvio_1".executeUpdate() }

  /**
   * The rain text goes into the JSON unquoted, so passing "null" gives a measure without rain.
   */
  private def measure(day: Int, hour: Int, rain: String) =
    s"""{"date": "2020-05-${day}T00:00:00", "hour": "1970-01-01T$hour:30:00", "rain": $rain}"""

  // Stores the body's measures as the program does: read with pluviometerMeasureInputRead, then inserted.
  private def store(measures: String*): Int =
    // Every body uses pluviometer id 1. The call returns the DAO's count of stored measures, so
    // two measures give 2.
    Json.parse(s"""{"id": 1, "measures": [${measures.mkString(",")}]}""")
      .as(PluviometerMeasureInput.pluviometerMeasureInputRead) match {
      case (id, inputs) => dao.updatePluviometerTypedMeasures(id, inputs)
    }

  /**
   * The date-time a stored measure should have once its date and hour are joined, e.g. at(3, 8) is
   * 3 May 2020 08:30.
   */
  private def at(day: Int, hour: Int) = new DateTime(2020, 5, day, hour, 30)

  /**
   * Each measure's day and time of day are joined through getFullDate, then sorted so the DAO's
   * row order does not matter.
   */
  private def times(measures: Seq[PluvioMeasure]) =
    measures.flatMap(m => DateUtil.getFullDate(Some(m.date), Some(m.hour))).sortBy(_.getMillis)

  /**
   * The body fields map onto the stored ones: measureMode onto obtainningMode, status onto
   * validity, initialPoint onto continuity, and precision onto precision.
   */
  @Test def storesTheMeasuresOfABody(): Unit = {
    val full = """{"date": "2020-05-03T00:00:00", "hour": "1970-01-01T08:30:00", "rain": 2.5,
                 |"measureMode": "auto", "status": "valid", "initialPoint": 1, "precision": 0.1}""".stripMargin
    assertEquals(2, store(full, measure(4, 9, "null")))
    val stored = dao.get(1).sortBy(_.date.getMillis)
    assertEquals(Seq(Some(2.5), None), stored.map(_.rain))
    assertEquals((Some(1), Some("auto"), Some(0.1), Some("valid")),
      (stored.head.continuity, stored.head.obtainningMode, stored.head.precision, stored.head.validity))
  }

  @Test def aBodyWithoutIdIsRefused(): Unit =
    assertTrue(Json.parse("""{"measures": []}""").validate(PluviometerMeasureInput.pluviometerMeasureInputRead).isError)

  /**
   * The bounds compare whole days. An end bound of day 5 at midnight still keeps the measure of 5
   * May 10:30, and an end of day 3 keeps 3 May 08:30.
   */
  @Test def getReadsTheMeasuresWithinInclusiveDayBounds(): Unit = {
    store(measure(3, 8, "1.0"), measure(4, 9, "2.0"), measure(5, 10, "3.0"))
    val day = (d: Int) => Some(new DateTime(2020, 5, d, 0, 0))
    assertEquals(Seq(at(3, 8), at(4, 9), at(5, 10)), times(dao.get(1)))
    assertEquals(Seq(at(4, 9), at(5, 10)), times(dao.get(1, day(4), day(5))))
    assertEquals(Seq(at(5, 10)), times(dao.get(1, day(5))))
    assertEquals(Seq(at(3, 8)), times(dao.get(1, endDate = day(3))))
    val measures = dao.get(1)
    // The stored measures must survive a write to JSON and a read back unchanged.
    assertEquals(measures, Json.toJson(measures).as[Seq[PluvioMeasure]])
  }

  // A failed query is reported, not taken for a pluviometer without measures.
  @Test def readingAPluviometerWithoutTableFails(): Unit = {
    // Pluviometer 999 has no table, so each read must throw rather than return an empty result.
    assertThrows(classOf[java.sql.SQLException], () => dao.get(999))
    assertThrows(classOf[java.sql.SQLException], () => dao.getLastMeasure(999))
  }

  /**
   * 3 May 09:30 beats 2 May 23:30, so days are compared before hours, and its missing rain still
   * makes it the last measure.
   */
  @Test def lastMeasureIsTheLatestEvenWithoutRain(): Unit = {
    store(measure(3, 8, "1.0"), measure(3, 9, "null"), measure(2, 23, "4.0"))
    val last = dao.getLastMeasure(1).get
    assertEquals((Some(at(3, 9).getMillis), None), (last.measureDate.map(_.getMillis), last.value))
  }

  /**
   * The 09:30 measure has no rain, so the answer is 1.0 at 3 May 08:30, and storing that measure
   * again does not change it.
   */
  @Test def lastMeasureDateIsTheLatestWithRain(): Unit = {
    store(measure(3, 8, "1.0"), measure(3, 9, "null"), measure(2, 23, "4.0"))
    store(measure(3, 8, "1.0"))
    val last = dao.getLastMeasureDate(1).get
    assertEquals((1.0, at(3, 8).getMillis), (last.value, last.date.getMillis))
  }

  @Test def getAllGivesEachListedPluviometerItsMeasures(): Unit = {
    store(measure(3, 8, "1.0"))
    assertEquals(Seq(PluviometerSituation(1, dao.get(1))), dao.getAll())
  }

  /**
   * An update finds its row by date and hour. It rewrites only that row and returns 1, and an hour
   * one later matches nothing and returns 0.
   */
  @Test def updateRewritesTheMeasureOfTheSameDateAndHour(): Unit = {
    store(measure(3, 8, "1.0"), measure(4, 8, "2.0"))
    val first = dao.get(1).minBy(_.date.getMillis)
    val changed = first.copy(rain = Some(5.0), etp = Some(0.5), validity = Some("checked"))
    assertEquals(1, dao.update(1, changed))
    assertEquals(Set(changed, first.copy(date = first.date.plusDays(1), rain = Some(2.0))), dao.get(1).toSet)
    assertEquals(0, dao.update(1, changed.copy(hour = changed.hour.plusHours(1))))
  }

  /**
   * Column choice 1 exports the rain as the fourth cell, after the id, the name and the joined
   * date. Choice 2, named effective rain, gives no row for this measure.
   */
  @Test def exportRowHoldsTheFullDateAndTheChosenValue(): Unit = {
    store(measure(3, 8, "2.5"))
    val stored = dao.get(1).head
    val row = stored.toExportData("P1", "North", 1, "rain").get
    assertEquals(Seq(Some("P1"), Some("North"), Some("03/05/2020 08:30:00"), Some("2.5"), Some("rain")), row.map(_.value))
    assertEquals((Some("dd/MM/yyyy HH:mm:ss"), Some("date")), (row(2).format, row(2).cellType))
    assertEquals(None, stored.toExportData("P1", "North", 2, "effective rain"))
  }

  /**
   * Building from an indicator drops its category 99, and toIndicator puts the map situation
   * category back.
   */
  @Test def mapSituationValueConvertsToAndFromIndicators(): Unit = {
    val indicator = GenericIndicator(7, 3, at(3, 8), Some(1.5), Some(2), Some(-1), Some(at(1, 0)), Some(99))
    val value = new MapSituationValue(indicator)
    assertEquals(MapSituationValue(7, 3, at(3, 8), Some(1.5), Some(2), Some(-1), Some(at(1, 0))), value)
    assertEquals(indicator.copy(categoryId = Some(IndicatorConstants.MAP_SITUATION)), value.toIndicator)
    assertEquals(value, Json.toJson(value).as[MapSituationValue])
  }

  /**
   * The column aliases match no field names, so the parser must read by position; null cells
   * become None.
   */
  @Test def declarationLinksAreReadByPosition(): Unit = {
    val links = database.withConnection { implicit c =>
      SQL"select 10 as e, 20 as i, 30 as m, null as s union all select 11, 21, null, 41".as(DeclarationLinkUGE.parser.*)
    }
    assertEquals(Seq(DeclarationLinkUGE(10, 20, Some(30), None), DeclarationLinkUGE(11, 21, None, Some(41))), links)
    assertEquals(links, links.map(l => Json.toJson(l).as[DeclarationLinkUGE]))
  }
}
