package fr.belrabex.daeau.station.model

import anorm.SqlParser.get
import anorm._
import org.joda.time.DateTime

case class MeasureDate(value: Double, date: DateTime)

object MeasureDate {
  implicit val parser: RowParser[MeasureDate] = {
    // The query must return columns named valeur and date.
    get[Double]("valeur") ~
      get[DateTime]("date") map {
      case value ~ date => MeasureDate(value, date)
    }
  }
}
