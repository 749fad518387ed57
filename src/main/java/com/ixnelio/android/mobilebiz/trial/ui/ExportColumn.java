/*
 * Holds one column definition for the CSV exporter: a name matched against header names, the
 * cursor field to read, a constant or caption, and a format code.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

/**
 * A column definition used by CsvExporter.
 */
final class ExportColumn {
	final CsvExporter owner;

	/**
	 * In this form the name also serves as the cursor field, and constant holds the header
	 * caption.
	 */
	public ExportColumn(CsvExporter owner, String name, String constant, Integer format) {

		this.owner = owner;

		sourceType = 1;
		sourceMode = 3;

		this.name = name;
		this.field = name;
		this.constant = constant;
		this.format = format;
	}

	/**
	 * In this form the field is given separately from the name, and clause is stored as constant.
	 */
	public ExportColumn(CsvExporter owner, String name, String field,
					String clause, Integer format) {

		this.owner = owner;

		sourceType = 1;
		
		sourceMode = 3;
		this.name = name;
		this.field = field;
		this.constant = clause;
		this.format = format;
	}

	String name;
	String constant;
	Integer format;
	String field;
	Integer sourceType;
	Integer sourceMode;
}
