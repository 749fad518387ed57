/*
 * Describes one report column for HtmlReportBuilder: the header key that places it, the cursor
 * column that feeds it, its title, value type, alignment, and whether it renders as a record link.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.view.Gravity;

final class ReportColumn {
	/**
	 * A value of 1 writes plain text; 2 makes the builder wrap the value in a record link.
	 */
	Integer displayType;
	Integer gravity;
	String title;
	Integer type;
	String dataKey;
	String headerKey;
	String recordIdKey;
	String recordTypeKey;
	final HtmlReportBuilder owner;

	public ReportColumn(HtmlReportBuilder htmlreportbuilder, String header_key,
			String columnTitle, Integer columnType) {
		// The short form reuses the header key as the data column and uses left alignment with
		// plain display.
		this(htmlreportbuilder, header_key, header_key, columnTitle, columnType,
				Integer.valueOf(Gravity.LEFT), 1, null, null);
	}

	public ReportColumn(HtmlReportBuilder htmlreportbuilder, String header_key,
			String column, String columnTitle, Integer columnType, Integer format,
			int display, String recordType, String recordId) {
		owner = htmlreportbuilder;
		// These defaults are overwritten further down by the format and display arguments.
		displayType = Integer.valueOf(1);
		gravity = Integer.valueOf(Gravity.LEFT);
		headerKey = header_key;
		dataKey = column;
		title = columnTitle;
		type = columnType;
		gravity = format;
		recordIdKey = recordId;
		recordTypeKey = recordType;
		displayType = Integer.valueOf(display);
	}

	@Override
	public final String toString() {
		String s = "headerKey(" + headerKey
				+ ") dataKey(" + dataKey + ")";
		s = s + " title(" + title + ")";
		s = s + " type(" + type + ")";
		s = s + " gravity(" + gravity + ")";
		s = s + " recordId(" + recordIdKey + ")";
		s = s + " recordType(" + recordTypeKey + ")";
		s = s + " displayType(" + displayType + ") ";
		return s;
	}

}
