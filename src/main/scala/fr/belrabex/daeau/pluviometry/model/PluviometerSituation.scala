/*
 * Pairs a pluviometer id with its measures, as getAll returns them.
 */
package fr.belrabex.daeau.pluviometry.model

case class PluviometerSituation(id: Int, measures: Seq[PluvioMeasure])
