/*
 * Holds one reading: a date, an hour, an optional value and an integer type.
 */
package fr.belrabex.daeau.job.model

import org.joda.time.DateTime

case class PluviometryData(
    date: DateTime,
  hour: DateTime,
    value: Option[Double],
    dataType: Int
  )
