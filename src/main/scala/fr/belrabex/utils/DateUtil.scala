package fr.belrabex.utils

import org.joda.time.DateTime

object DateUtil {
  /**
   * The day of date with the time of day of hour, or None if either is absent.
   */
  def getFullDate(date: Option[DateTime], hour: Option[DateTime]): Option[DateTime] =
    for (d <- date; h <- hour) yield d.withMillisOfDay(h.getMillisOfDay)

  /**
   * The date-time as dd/MM/yyyy HH:mm:ss, or an empty text if absent.
   */
  def getDateWithHour(date: Option[DateTime]): String =
    date.map(_.toString("dd/MM/yyyy HH:mm:ss")).getOrElse("")
}
