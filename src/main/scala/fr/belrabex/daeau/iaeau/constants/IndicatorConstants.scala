package fr.belrabex.daeau.iaeau.constants

object IndicatorConstants {
  // Category id of the indicators that hold map situation values
  val MAP_SITUATION = 1
}
