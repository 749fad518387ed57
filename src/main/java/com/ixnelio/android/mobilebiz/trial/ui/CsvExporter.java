package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.Context;
import android.database.Cursor;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.util.CompanySettings;
import com.ixnelio.android.mobilebiz.trial.util.CsvWriter;

import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public final class CsvExporter {
    private Cursor cursor;
    private List<ExportColumn> columns = new ArrayList<ExportColumn>();
    private List<ExportColumn> unusedColumns = new ArrayList<ExportColumn>();
    private BufferedWriter writer = null;
    private List<ExportColumn> constantColumns = new ArrayList<ExportColumn>();
    private ArrayList<String> headers = new ArrayList<String>();
    private Cursor detailCursor;
    private String filePath;
    private CompanySettings dbHelper;
    private Context context;

	/**
	 * The output file is opened here as UTF-8, so either writeDetailRows or closeWriter must run
	 * to close it. headers is the comma-separated, ordered list of column names that decides which
	 * columns are written and in what order.
	 */
	public CsvExporter(Context context, CompanySettings dbHelper, Cursor cursor,
			Cursor detailCursor, String filePath, String headers)
			throws FileNotFoundException, UnsupportedEncodingException {
		this.context = context;
		this.cursor = cursor;
		this.detailCursor = detailCursor;

        writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(
                filePath), "UTF-8"));
        this.filePath = filePath;

        this.dbHelper = dbHelper;

        this.csvWriter = new CsvWriter(this.writer, ",");

		String[] columnNames = headers.split(",");

		for (int i = 0; columnNames != null && i < columnNames.length; i++) {
			this.headers.add(columnNames[i]);
		}
	}

	/**
	 * to get the formatted value.
	 * 
	 * @param cursor
	 *            accessor
	 * @param field
	 *            the name of the field
	 * @param format
	 *            the format
	 * @return the formatted string value
	 */
	private String formatValue(Cursor cursor, String field, Integer format) {
		if (null == format || !AppUtils.isNotEmpty(field))
			return "";

		try {
			switch (format) {
			case 2:
				return AppUtils.formatDate(dbHelper,
						AppUtils.getDate(cursor, field).getTime());
			case 3:
				return AppUtils.getBoolean(cursor, field) ? context
						.getString(R.string.yes) : context
						.getString(R.string.no);
			case 1:
				return AppUtils.toDisplayText(AppUtils.getString(cursor, field));
			case 7:
				return AppUtils.formatDecimal(AppUtils.getDecimal(
						cursor, field));
			case 5:
				return "" + AppUtils.getNumber(cursor, field);
			default:
				return AppUtils.toDisplayText(AppUtils.getString(cursor, field));
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return "";
	}

	/**
	 * Takes out quotes, commas and line breaks so that splitting the joined row on "," keeps the
	 * column count. The line separator is used as a regex.
	 */
	private static String sanitize(String value) {
		return null != value ? value
				.replaceAll("\"", "'")
				.replaceAll(",", " ")
				.replaceAll(System.getProperty("line.separator"), " ") : value;
	}

	/**
	 * Writes one row per main-cursor record, in header order. A header with no matching column
	 * adds a blank cell. The cursor is always closed afterwards, even when it is empty.
	 */
	public CsvExporter writeRows() {
        if (cursor != null && cursor.moveToFirst()) {
			final StringBuffer stringBuffer = new StringBuffer();
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                stringBuffer.delete(0, stringBuffer.length());

				for (String header : headers) {
					ExportColumn column = null;

                    for (ExportColumn candidate : columns) {
                        if (header.equalsIgnoreCase(candidate.name)) {
                            column = candidate;
							break;
						}
					}

					if (null != column) {
                        String value = formatValue(cursor, column.field,
                                column.format);

						// An empty value becomes " " so that split(",") keeps the cell rather than
						// dropping a trailing empty string.
						if (AppUtils.isEmpty(value))
							value = " ";

						stringBuffer.append(sanitize(value));
						stringBuffer.append(",");
					} else {
						// Writes " " followed by a comma, so the cell still exists after the
						// split.
						stringBuffer.append(" ,");
					}
				}

				csvWriter.writeRow(stringBuffer.toString().split(","));
			}
		}

        if (cursor != null) {
            cursor.close();
        }

		return this;
	}

	CsvWriter csvWriter;

	/**
	 * Set the detail cursor instance, should be done before invoking
	 * writeDetailRows method
	 * 
	 * @param detailCursor
	 *            details cursor
	 * @return CsvExporter instance
	 */
	public CsvExporter setDetailCursor(Cursor detailCursor) {
		this.detailCursor = detailCursor;
		return this;
	}

	/**
	 * Adds a detail column with the given name that is written with an empty
	 * value.
	 * 
	 * @param constant
	 *            column name
	 * @return CsvExporter instance
	 */
	public CsvExporter addConstantColumn(String constant) {
        ExportColumn column = new ExportColumn(this, constant, null, "",
                1);

		constantColumns.add(column);

		return this;
	}

	/**
	 * Adds a column read from the main cursor. The column name is also used as
	 * the cursor field, and the caption is written by writeHeader. Only
	 * columns whose name is among the headers are exported.
	 * 
	 * @param columnName
	 *            column name
	 * @param columnClause
	 *            header caption
	 * @param format
	 *            column format
	 * @return CsvExporter instance
	 */
	public CsvExporter addColumn(String columnName, String columnClause,
			Integer format) {
		ExportColumn column = new ExportColumn(this, columnName, columnClause,
				format);
		columns.add(column);

		return this;
	}

	/**
	 * Writes the header row with the captions of the matching columns.
	 * 
	 * @return CsvExporter instance
	 */
	public CsvExporter writeHeader() {
		// Headers with no matching column get a blank caption here, as writeRows writes a blank
		// cell for them. Header captions therefore stay aligned with the data cells.
		StringWriter header = new StringWriter();
		for (String value : headers) {
			ExportColumn c = null;

            for (ExportColumn col : columns) {
                if (value.equalsIgnoreCase(col.name)) {
                    c = col;
					break;
				}
			}

			if (null != c) {
				header.append(sanitize(c.constant));
				header.append(",");
			} else {
				header.append(" ,");
			}
		}

		csvWriter.writeRow(header.toString().split(","));
		return this;
	}

	/**
	 * Add a detail column to be exported; name is the detail column name,
	 * field is the field to be fetched from the detail cursor, and format is
	 * the format to be applied on the field.
	 * 
	 * These columns are used when writeDetailRows is called.
	 * 
	 * @param name
	 *            column name
	 * @param field
	 *            field from the detail cursor to be fetched
	 * @param format
	 *            column format
	 * @return CsvExporter instance
	 */
	public CsvExporter addDetailColumn(String name, String field, Integer format) {
        ExportColumn column = new ExportColumn(this, name, field, "", format);
		constantColumns.add(column);

		return this;
	}

	/**
	 * Writes the detail cursor rows using the columns added via
	 * addDetailColumn and addConstantColumn, then closes the cursor and the
	 * output file.
	 * 
	 * @throws IOException
	 *             exception
	 * @return CsvExporter instance
	 */
	public CsvExporter writeDetailRows() throws IOException {

        // Headers that match no detail or constant column get a blank cell, as in writeRows.
        if (detailCursor != null && detailCursor.moveToFirst()) {
            // read the values from the cursor and write accordingly
            final StringBuffer stringBuffer = new StringBuffer();
            for (int i = 0; i < detailCursor.getCount(); i++) {
                detailCursor.moveToPosition(i);
                stringBuffer.delete(0, stringBuffer.length());

				for (String colName : headers) {
					ExportColumn column = null;

                    for (ExportColumn c : constantColumns) {
                        if (colName.equalsIgnoreCase(c.name)) {
                            column = c;
							break;
						}
					}

					if (null != column) {
						String value;
						// A column with a field and a format reads from the detail cursor.
						// Otherwise it writes its constant, which is "" for detail columns, so the
						// cell comes out as " ".
						if (AppUtils.isNotEmpty(column.field)
								&& null != column.format) {
                            value = sanitize(formatValue(detailCursor,
                                    column.field, column.format));
						} else {
							value = sanitize(column.constant);
						}

						if (AppUtils.isEmpty(value))
							value = " ";

						stringBuffer.append(value);
						stringBuffer.append(",");
					} else {
						stringBuffer.append(" ,");
					}
				}

				csvWriter.writeRow(stringBuffer.toString().split(","));
			}
		}

        if (detailCursor != null) {
            detailCursor.close();
        }

        // Closes the file, so writing anything after this will fail.
        writer.close();

		return this;
	}

	public void closeWriter() {
		try {
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
