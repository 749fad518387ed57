/*
 * Builds an HTML table page for a report from database cursors. The caller registers columns, then
 * appends the header, summary rows, data rows and footer into one shared buffer, and toHtml wraps
 * that buffer in a page. columnKeys fixes the order of cells, and a cell is written only where a
 * registered column's header key matches, ignoring case. appendHeader should run first, since it
 * sets the sort column and the column count used later. appendRows closes the data cursor and
 * appendFooter closes the row cursor.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TableLayout;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.util.CompanySettings;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public final class HtmlReportBuilder {
	/**
	 * Keys come one per comma-separated entry from the constructor; a repeated key makes its
	 * matched column appear twice in each row.
	 */
	ArrayList<String> columnKeys;
	private List<ReportColumn> footerColumns;
	private List<ReportColumn> rowColumns;
	private List<ReportColumn> dataColumns;
	private DecimalFormat decimalFormat;
	private CompanySettings settings;
	String scheme;
	private Cursor rowCursor;
	private Cursor dataCursor;
	/**
	 * Set by appendHeader to the first word of the order string; appendRows highlights the data
	 * cells whose data key equals it.
	 */
	private String sortColumn;
	/**
	 * Goes up once per header cell written; if appendHeader never runs it stays 0 in the
	 * empty-table message.
	 */
	private int columnCount;
	StringBuffer html;
	/**
	 * Set once appendBodyRows has written a tbody tag, so appendRows does not open its own.
	 */
	private boolean bodyOpened;
	private Context context;

	public HtmlReportBuilder(Context context, CompanySettings settings,
			Cursor cursor, DecimalFormat f, String columns) {
		dataColumns = new ArrayList<ReportColumn>();
		rowColumns = new ArrayList<ReportColumn>();
		footerColumns = new ArrayList<ReportColumn>();
		columnKeys = new ArrayList<String>();
		html = new StringBuffer();
		dataCursor = cursor;
		this.context = context;
		decimalFormat = f;
		this.settings = settings;
		// Keys are kept as split, without trimming: "date, amount" gives "date" and " amount", and
		// the second would then not match a column keyed "amount".
		String[] column = columns.split(",");
		for (int i = 0; column != null && i < column.length; i++) {
			String head = column[i];
			columnKeys.add(head);
		}

		scheme = context.getString(R.string.app_scheme);
	}

	/**
	 * Returns one cursor value as HTML-escaped text. A null type, an empty column name, a null
	 * date or any exception while reading gives an empty string, so one bad column does not stop
	 * the table.
	 */
	private String formatValue(Cursor c, String column, Integer type) {
		Object value = null;
		try {
			if (type != null && AppUtils.isNotEmpty(column)) {

				// trim prefixes from column names

				if (column.startsWith("t."))
					column = column.replaceFirst("t.", "");
				else if (column.startsWith("c."))
					column = column.replaceFirst("c.", "");
				else if (column.startsWith("i."))
					column = column.replaceFirst("i.", "");
				else if (column.startsWith("pr."))
					column = column.replaceFirst("pr.", "");
				else if (column.startsWith("tl."))
					column = column.replaceFirst("tl.", "");

				// The prefix is given to replaceFirst as a regex where the dot matches any
				// character, but startsWith already confirmed it, so the first match is the prefix
				// itself: "t.amount" becomes "amount". Type 7 goes through the DecimalFormat, 2 is
				// a date in the company settings format, 3 is the localized yes or no, 5 is an
				// integer, and anything else is a cleaned string.
				switch (type.intValue()) {
				case 1:
				case 6:
					value = AppUtils.clean(AppUtils
							.getString(c, column));
					break;

				case 7:
					value = decimalFormat.format(AppUtils.getDouble(c,
							column));
					break;

				case 2:
					Calendar date = AppUtils.getCalendar(c, column);
					String strDate = null;
					if (date != null)
						strDate = AppUtils.formatDate(settings, date.getTime());

					value = strDate;
					break;

				case 3:
					if (AppUtils.getBoolean(c, column))
						value = this.context.getString(R.string.yes);
					else
						value = this.context.getString(R.string.no);
					break;

				case 5:
					value = String.valueOf(AppUtils.getInt(c, column));
					break;

				default:
					value = AppUtils.clean(AppUtils
							.getString(c, column));
					break;
				}

			}
		} catch (Exception ex) {

		}
		if (value == null)
			value = "";
		// values are written into the page as text, so markup in them is escaped
		return TextUtils.htmlEncode((String) value);
	}

	/**
	 * Same as appendRows with no module name, so record links end in the text null.
	 */
	public final HtmlReportBuilder buildRows() {
		return appendRows(null);
	}

	public final HtmlReportBuilder setRowCursor(Cursor c) {
		rowCursor = c;

		return this;
	}

	/**
	 * A blank spacer cell: the data key is null but the type is 1, so appendBodyRows routes it
	 * through formatValue, and every path there yields an empty string.
	 */
	public final HtmlReportBuilder addRowColumn(String header_key) {
		ReportColumn column = new ReportColumn(this, header_key, null, "",
				Integer.valueOf(1),
				Integer.valueOf(Gravity.LEFT), 1, null, null);
		rowColumns.add(column);
		return this;
	}

	public final HtmlReportBuilder addDataColumn(String header_key,
			String title, int type) {
		dataColumns.add(new ReportColumn(this, header_key, title, Integer
				.valueOf(type)));

		return this;
	}

	/**
	 * The fourth argument is the Gravity value: 17 centres the cells, 5 right-aligns them, and any
	 * other value adds no alignment style.
	 */
	public final HtmlReportBuilder addDataColumn(String header_key,
			String title, int type, int format) {
		dataColumns.add(new ReportColumn(this, header_key, header_key, title,
				Integer.valueOf(type), Integer.valueOf(format), 1, null, null));

		return this;
	}

	public final HtmlReportBuilder addRowColumn(String header_key,
			String column, Integer type, Integer gravity) {
		ReportColumn reportCol = new ReportColumn(this, header_key, column,
				null, type, gravity, 1, null, null);
		rowColumns.add(reportCol);
		return this;
	}

	/**
	 * Display type 2 makes appendRows wrap the formatted value in a link carrying that row's
	 * values from the recordType and recordId columns.
	 */
	public final HtmlReportBuilder addLinkColumn(String header_key,
			String title, Integer type, String recordType, String recordId) {
		dataColumns.add(new ReportColumn(this, header_key, header_key, title,
				type, Integer.valueOf(Gravity.LEFT), 2, recordType, recordId));

		return this;
	}

	/**
	 * Writes one summary row per row-cursor entry, but only when the data cursor has more than 10
	 * rows; with 10 or fewer, or with an absent or empty row cursor, it writes nothing. This
	 * method does not close the row cursor.
	 */
	public final HtmlReportBuilder appendBodyRows() {
		if (dataCursor == null || dataCursor.getCount() <= 10) {
			return this;
		}

		if (rowCursor == null || !rowCursor.moveToFirst()) {
			return this;
		}

		for (int i = 0; i < rowCursor.getCount(); i++) {
			rowCursor.moveToPosition(i);
			html.append("<tbody><tr>");
			bodyOpened = true;
			for (Iterator iterator = columnKeys.iterator(); iterator.hasNext();) {
				String colName = (String) iterator.next();
				ReportColumn column = null;
				for (Iterator iterator1 = rowColumns.iterator(); iterator1
						.hasNext();) {
					ReportColumn c = (ReportColumn) iterator1.next();
					// The first match wins, so a later column with the same header key is never
					// used.
					if (!colName.equalsIgnoreCase(c.headerKey))
						continue;
					column = c;
					break;
				}

				if (column != null) {
					html.append("<td class='total' ");
					// 17 is Gravity.CENTER and 5 is Gravity.RIGHT; LEFT or any other value adds no
					// style.
					switch (column.gravity.intValue()) {
					case 17:
						html.append(" style='text-align:center' ");
						break;

					case 5:
						html.append(" style='text-align:right' ");
						break;
					}
					html.append("> ");
					// A column with neither data key nor type prints its title as given, without
					// escaping.
					if (column.dataKey == null && column.type == null) {
						html.append(column.title);
					} else {
						String val = formatValue(rowCursor, column.dataKey,
								column.type);
						html.append(val);
					}
					html.append("</td>");
				}
			}

			html.append("</tr>");
		}

		return this;
	}

	public final HtmlReportBuilder addFooterColumn(String header_key) {
		ReportColumn column = new ReportColumn(this, header_key, null, "",
				Integer.valueOf(1),
				Integer.valueOf(Gravity.LEFT), 1, null, null);
		footerColumns.add(column);
		return this;
	}

	public final HtmlReportBuilder addFooterColumn(String header_key,
			String column, Integer type, Integer gravity) {
		ReportColumn reportCol = new ReportColumn(this, header_key, column,
				null, type, gravity, 1, null, null);
		footerColumns.add(reportCol);
		return this;
	}

	/**
	 * With an absent or empty data cursor no footer is written, yet the row cursor is still
	 * closed. Otherwise each row of the row cursor becomes a tfoot group of total cells.
	 */
	public final HtmlReportBuilder appendFooter() {
		if (dataCursor == null || dataCursor.getCount() <= 0) {
			if (rowCursor != null)
				rowCursor.close();
			return this;
		}

		if (rowCursor != null && rowCursor.moveToFirst()) {

			for (int i = 0; i < rowCursor.getCount(); i++) {
				rowCursor.moveToPosition(i);
				html.append("<tfoot>");
				for (Iterator iterator = columnKeys.iterator(); iterator
						.hasNext();) {
					String colName = (String) iterator.next();
					ReportColumn column = null;
					for (Iterator iterator1 = footerColumns.iterator(); iterator1
							.hasNext();) {
						ReportColumn c = (ReportColumn) iterator1.next();
						if (!colName.equalsIgnoreCase(c.headerKey))
							continue;
						column = c;
						break;
					}

					if (column != null) {
						html.append("<td class='total' ");
						switch (column.gravity.intValue()) {
						case 17:
							html.append(" style='text-align:center' ");
							break;

						case 5:
							html.append(" style='text-align:right' ");
							break;
						}
						html.append("> ");
						if (column.dataKey == null && column.type == null) {
							html.append(column.title);
						} else {
							String val = formatValue(rowCursor, column.dataKey,
									column.type);
							html.append(val);
						}
						html.append("</td>");
					}
				}

				html.append("</tfoot>");
			}

		}
		// The row cursor is closed on both paths, so any summary rows must already be written
		// before this call.
		if (rowCursor != null) {
			rowCursor.close();
		}
		return this;
	}

	/**
	 * Writes one tr per data-cursor row, with cells in columnKeys order. If the cursor is absent
	 * or empty, it writes a single message row spanning columnCount cells instead. The data cursor
	 * is closed at the end either way.
	 */
	public final HtmlReportBuilder appendRows(String modName) {
		if (dataCursor != null && dataCursor.moveToFirst()) {

			TableLayout.LayoutParams rowLayoutParams = new TableLayout.LayoutParams(
					-2, -2);
			rowLayoutParams.setMargins(10, 2, 10, 2);

			// When appendBodyRows has already opened a body, the data rows follow the summary rows
			// inside it.
			if (!bodyOpened)
				html.append("<tbody>");

			for (int i = 0; i < dataCursor.getCount(); i++) {
				dataCursor.moveToPosition(i);
				html.append("<tr ");
				html.append(">");
				for (Iterator iterator = columnKeys.iterator(); iterator
						.hasNext();) {
					String colName = (String) iterator.next();
					ReportColumn column = null;
					for (Iterator iterator1 = dataColumns.iterator(); iterator1
							.hasNext();) {
						ReportColumn c = (ReportColumn) iterator1.next();
						if (!colName.equalsIgnoreCase(c.headerKey))
							continue;
						column = c;
						break;
					}

					if (column != null) {
						html.append("<td ");
						// Matching here is exact and case-sensitive, unlike the header-key lookup.
						if (column.dataKey.equals(sortColumn))
							html.append(" class='highlight' ");
						html.append(" style='");
						switch (column.gravity.intValue()) {
						case 17:
							html.append("text-align:center;");
							break;

						case 5:
							html.append("text-align:right;");
							break;
						}
						// Type 2 is the date type in formatValue, and a date is kept on one line.
						if (column.type.intValue() == 2)
							html.append("white-space:nowrap;");
						html.append("' > ");
						String val = formatValue(dataCursor, column.dataKey,
								column.type);
						if (column.displayType.intValue() == 2) {
							String recordId = AppUtils
									.getString(dataCursor, column.recordIdKey);
							String recordType = AppUtils.getString(dataCursor,
									column.recordTypeKey);
							html.append("<a href=\"" + scheme
									+ "://reportLinks?TO_RECORD"
									+ "|")
									.append(recordType)
									.append("|")
									.append(recordId)
									.append("|")
									.append(modName)
									.append("\" >")
									.append(val)
									.append("</a>");
						} else {
							html.append(val);
						}
						html.append("</td>");
					}
				}

				html.append("</tr>");
			}

			html.append("</tbody>");
		} else {
			html.append("<tbody><tr><td colspan='" + columnCount
					+ "'>No records found</td></tr></tbody>");
		}
		if (dataCursor != null)
			dataCursor.close();
		return this;
	}

	/**
	 * Splits orderBy into a sort column and a direction, then writes one th per matched data
	 * column with a SORTCOLUMN link for its data key. For example, "amount desc" sets sortColumn
	 * to amount and gives every header link desc; "date" alone keeps asc.
	 */
	public final HtmlReportBuilder appendHeader(String orderBy) {
		String order = "asc";
		String c[] = AppUtils.clean(orderBy).split(" ");
		if (c != null) {
			sortColumn = AppUtils.clean(c[0]);
			if (c.length > 1)
				order = AppUtils.clean(c[1]);
		}
		html.append("<thead>");
		html.append("<tr>");
		for (Iterator iterator = columnKeys.iterator(); iterator.hasNext();) {
			String colName = (String) iterator.next();
			ReportColumn column = null;
			for (Iterator iterator1 = dataColumns.iterator(); iterator1
					.hasNext();) {
				ReportColumn c2 = (ReportColumn) iterator1.next();
				if (!colName.equalsIgnoreCase(c2.headerKey))
					continue;
				column = c2;
				break;
			}

			if (column != null) {
				String linkTitle = column.title;
				html.append("<th ");
				switch (column.gravity.intValue()) {
				case 17:
					html.append(" style='text-align:center'");
					break;

				case 5:
					html.append(" style='text-align:right'");
					break;
				}
				// Only matched columns are counted, so the empty-table message spans exactly the
				// header cells.
				columnCount++;

				html.append(">");

				html.append("<a href='"
						+ scheme
						+ "://reportLinks?SORTCOLUMN|" + column.dataKey + "|"
						+ order + "'>");
				html.append(linkTitle);
				html.append("</a>");
				html.append("</th>");
			}
		}

		html.append("</tr>");
		html.append("</thead>");
		return this;
	}

	/**
	 * Wraps the buffer in a page with a stylesheet, a showRecord script that calls
	 * Android.showRecord, and a bordered full-width table. The buffer is not cleared, so each call
	 * returns everything built so far.
	 */
	public final String toHtml() {
		String str = " <html> "
								+ " <head> "
								+ " <link rel='stylesheet' type='text/css' href='css/style.css' /> "
								+ " <script type='text/javascript'> "
								+ " function showRecord(recordType, recordId, tabName) { "
								+ " \tAndroid.showRecord(recordType, recordId, tabName); "
								+ " } " + " </script> " + " </head> " + "  "
								+ " <body> " + " <table "
								+ "border='1' width='100%' cellpadding='0' cellspacing='0' "
								+ "class='sortable'> " + html.toString();
		str = str + "</table></body></html>";
		return str;
	}

	// The grid reports build their pages through these names.

	public final HtmlReportBuilder addColumn(String header_key, String title, Integer type) {
		dataColumns.add(new ReportColumn(this, header_key, title, type));
		return this;
	}

	/**
	 * gravity is the Gravity value, 17 to centre or 5 to right-align.
	 */
	public final HtmlReportBuilder addFormattedColumn(String header_key, String title, int type, int gravity) {
		return addDataColumn(header_key, title, type, gravity);
	}

	public final HtmlReportBuilder writeHeader(String orderBy) {
		return appendHeader(orderBy);
	}

	public final HtmlReportBuilder addRowCell(String header_key) {
		return addRowColumn(header_key);
	}

	public final HtmlReportBuilder addRowValueCell(String header_key, String column, int type, int gravity) {
		return addRowColumn(header_key, column, Integer.valueOf(type), Integer.valueOf(gravity));
	}

	/**
	 * Total and value cells register the same way, and both read from the row cursor.
	 */
	public final HtmlReportBuilder addRowTotalColumn(String header_key, String column, int type, int gravity) {
		return addRowValueCell(header_key, column, type, gravity);
	}

	/** The summary rows (when more than 10 records), then the records. */
	public final HtmlReportBuilder writeRows() {
		// Summary rows go first so that bodyOpened is set before appendRows decides whether to
		// open a tbody.
		return appendBodyRows().appendRows(null);
	}

	/**
	 * Writes nothing; the tfoot tags come from appendFooter.
	 */
	public final HtmlReportBuilder startFooter() {
		return this;
	}

	public final HtmlReportBuilder addFooterCell(String header_key) {
		return addFooterColumn(header_key);
	}

	public final HtmlReportBuilder addFooterValueCell(String header_key, String column, int type, int gravity) {
		return addFooterColumn(header_key, column, Integer.valueOf(type), Integer.valueOf(gravity));
	}

	public final HtmlReportBuilder addFooterTotalColumn(String header_key, String column, int type, int gravity) {
		return addFooterValueCell(header_key, column, type, gravity);
	}

	/**
	 * This closes the row cursor, so call it after writeRows.
	 */
	public final HtmlReportBuilder writeFooter() {
		return appendFooter();
	}

	public final String getHtml() {
		return toHtml();
	}
}
