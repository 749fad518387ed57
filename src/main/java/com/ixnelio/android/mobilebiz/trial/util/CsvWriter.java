package com.ixnelio.android.mobilebiz.trial.util;

import java.io.IOException;
import java.io.Writer;

/**
 * Writes rows of comma separated values; a value holding the separator, a quote or a line break is
 * quoted, with its quotes doubled.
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
			if (value.contains(separator) || value.contains("\"") || value.contains("\n") || value.contains("\r")) {
				value = "\"" + value.replace("\"", "\"\"") + "\"";
			}
			line.append(value);
		}
		try {
			writer.write(line.toString());
			writer.write("\r\n");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
