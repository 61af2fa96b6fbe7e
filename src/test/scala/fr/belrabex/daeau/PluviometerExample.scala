package fr.belrabex.daeau

import java.nio.file.{Files, Paths}

import fr.belrabex.daeau.pluviometry.domain.input.PluviometerMeasureInput
import fr.belrabex.daeau.pluviometry.itf.PluviometerMeasureDao
import play.api.Play
import play.api.inject.guice.GuiceApplicationBuilder
import play.api.libs.json.{JsError, JsSuccess, Json}

/**
 * Stores the measures of the {"id": N, "measures": [...]} body in the file named by the argument,
 * then prints what the DAO reads back, as the Play host would.
 */
object PluviometerExample {
  def main(args: Array[String]): Unit = {
    val app = new GuiceApplicationBuilder().build()
    try {
      val dao = app.injector.instanceOf[PluviometerMeasureDao]
      Json.parse(Files.readAllBytes(Paths.get(args(0)))).validate(PluviometerMeasureInput.pluviometerMeasureInputRead) match {
        case errors: JsError => println("Invalid body, nothing stored: " + JsError.toJson(errors))
        case JsSuccess((id, measures), _) =>
          println("Stored measures: " + dao.updatePluviometerTypedMeasures(id, measures))
          val stored = dao.get(id)
          println(Json.prettyPrint(Json.toJson(stored)))
          println("Last measure: " + dao.getLastMeasure(id))
          println("Last measure date: " + dao.getLastMeasureDate(id))
          stored.flatMap(_.toExportData(id.toString, "Pluviometer " + id, 1, "rain"))
            .foreach(row => println(row.map(_.value.getOrElse("")).mkString(";")))
      }
    } finally Play.stop(app)
  }
}
