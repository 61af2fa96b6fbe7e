/*
 * Holds one indicator result of a station at a date, where every field except station, type and
 * date is optional, including the category id.
 */
package fr.belrabex.daeau.iaeau.model

import org.joda.time.DateTime

case class GenericIndicator(idStation: Int,
                            typeId: Int,
                            date: DateTime,
                            value: Option[Double],
                            resultClass: Option[Int],
                            trend: Option[Int],
                            creationDate: Option[DateTime],
                            categoryId: Option[Int])
