/*
 * Holds a title and value for display, with a font size and bold and read-only flags. It also
 * derives an alignment code for each text from an optional suffix: _L gives 1, _C gives 2 and _R
 * gives 3, and the suffix is stripped. With no suffix the title keeps 2 and the value keeps 1.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import java.io.Serializable;

public final class AlignedTitleValue implements Serializable {
	public AlignedTitleValue(String title, String value, int fontSize, boolean bold, boolean readOnly) {
		titleAlign = 2;
		valueAlign = 1;
		this.title = title;
		this.value = value;
		this.fontSize = fontSize;
		this.bold = bold;
		this.readOnly = readOnly;
		// Each test reads the title parameter, not the field, so at most one suffix can match and
		// only that one is stripped. For example "Total_R" gives title "Total" with titleAlign 3,
		// while "Total_R_L" gives "Total_R" with titleAlign 1. A null title or value throws here.
		if (title.endsWith("_L")) {
			titleAlign = 1;
			this.title = title.substring(0, title.lastIndexOf("_L"));
		}
		if (title.endsWith("_C")) {
			titleAlign = 2;
			this.title = title.substring(0, title.lastIndexOf("_C"));
		}
		if (title.endsWith("_R")) {
			titleAlign = 3;
			this.title = title.substring(0, title.lastIndexOf("_R"));
		}
		// The value follows the same rule: "12.50_R" becomes "12.50" with valueAlign 3.
		if (value.endsWith("_L")) {
			valueAlign = 1;
			this.value = value.substring(0, value.lastIndexOf("_L"));
		}
		if (value.endsWith("_C")) {
			valueAlign = 2;
			this.value = value.substring(0, value.lastIndexOf("_C"));
		}
		if (value.endsWith("_R")) {
			valueAlign = 3;
			this.value = value.substring(0, value.lastIndexOf("_R"));
		}
	}

	/**
	 * Passes bold as false.
	 */
	public AlignedTitleValue(String title, String value, int fontSize, boolean readOnly) {
		this(title, value, fontSize, false, readOnly);
	}

	@Override
	public final String toString() {
		StringBuilder s = new StringBuilder("title=").append(title);
		s.append("\nvalue=").append(value);
		s.append("\ntitleAlign=").append(titleAlign);
		s.append("\nvalueAlign=").append(valueAlign);
		return s.toString();
	}

	int titleAlign;
	String title;
	int valueAlign;
	int fontSize;
	boolean bold;
	String value;
	boolean readOnly;
}
