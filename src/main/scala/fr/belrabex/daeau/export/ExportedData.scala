package fr.belrabex.daeau.export

/**
 * One cell of an exported row: its text, and the format and cell type it is written with.
 */
case class ExportedData(value: Option[String], format: Option[String] = None, cellType: Option[String] = None)
