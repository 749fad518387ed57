package com.ixnelio.android.mobilebiz.trial.util;

import java.io.IOException;
import java.io.Writer;

/**
 * Writes rows of comma separated values, each value in quotes with its quotes doubled (a report's
 * PDF reads the cells back as Cell, which takes off the first and last character).
 */
public final class CsvWriter {
	private final Writer writer;
	private final String separator;

	public CsvWriter(Writer writer, String separator) {
		this.writer = writer;
		this.separator = separator;
	}

	/**
	 * A failed write surfaces as an unchecked exception.
	 */
	public void writeRow(String[] values) {
		StringBuilder line = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			if (i > 0) {
				line.append(separator);
			}
			String value = values[i] == null ? "" : values[i];
			line.append("\"").append(value.replace("\"", "\"\"")).append("\"");
		}
		try {
			writer.write(line.toString());
			writer.write("\r\n");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
