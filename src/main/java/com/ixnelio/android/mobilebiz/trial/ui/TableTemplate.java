/*
 * Expands an HTML report template whose marked sections hold sub-templates and comma lists,
 * separated by "::". The constructor fills the extra-blocks and header sections first. It then
 * keeps the row section's row and cell templates while swapping that section for an **ALL_ROWS**
 * placeholder. Totals are filled last because their colspan comes from the header count. Rows
 * added with addRow are built and inserted by render. Each stage rewrites html, and only the first
 * section of each kind is expanded.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.Context;

import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

import java.util.ArrayList;
import java.util.Iterator;

public final class TableTemplate {

	/**
	 * Holds the template and is rewritten in place by each expansion stage, ending with render's
	 * output.
	 */
	public String html;
	private Context context;

	/**
	 * Number of non-blank headers emitted; replaceTotals reads it to size the totals colspan.
	 */
	private int headerCount;
	String headerStart = "{FOR_HEADERS}", headerEnd = "{/FOR_HEADERS}";
	String rowStart = "{FOR_ROWS}", rowEnd = "{/FOR_ROWS}";
	String totalsStart = "{FOR_TOTALS}", totalsEnd = "{/FOR_TOTALS}";
	String extraBlocksStart = "{FOR_EXTRA_BLOCKS}", extraBlocksEnd = "{/FOR_EXTRA_BLOCKS}";

	/**
	 * Taken from the row section as "rowTemplate,cellTemplate"; because they are split on a comma,
	 * neither template can contain one.
	 */
	private String rowTemplate, cellTemplate;
	/**
	 * Column names from the second "::" part of the row section, split on commas without trimming.
	 */
	private String[] rowColumns;
	private ArrayList<String> rows = new ArrayList<String>();

	public TableTemplate(Context context, String html) {

		this.html = html;
		this.context = context;

		replaceExtraBlocks();
		replaceHeaders();

		String rowsToTriplicate = null;

		int indexFrom = this.html.indexOf(rowStart);
		int indexTo = this.html.indexOf(rowEnd);

		if (indexFrom >= 0 && indexTo >= 0) {

			String htmlBefore = this.html.substring(0, indexFrom);
			// The row end marker is skipped by rowEnd's own length.
			String htmlAfter = this.html.substring(indexTo + rowEnd.length(), this.html.length());

			String rowsBody = this.html.substring(indexFrom + rowStart.length(), indexTo);

			// The body is expected as "rowTemplate,cellTemplate::col1,col2"; without "::" no
			// templates are kept, though the section is still replaced below.
			String[] rowsTemplates = rowsBody.split("::");
			if (rowsTemplates.length > 1) {

				rowsToTriplicate = rowsTemplates[0];
				String headers = rowsTemplates[1];

				if (rowsToTriplicate != null) {

					String[] rowsToTriplicateArray = rowsToTriplicate.split(",");

					// When the first part has no comma, the cell template read throws and
					// cellTemplate stays unset; the isNotEmpty fallback below then makes it an
					// empty string.
					try {
						this.rowTemplate = rowsToTriplicateArray[0];
						this.cellTemplate = rowsToTriplicateArray[1];
					} catch (ArrayIndexOutOfBoundsException e) {
					}
					this.rowTemplate = AppUtils.isNotEmpty(this.rowTemplate) ? this.rowTemplate
																	: "";
					this.cellTemplate = AppUtils.isNotEmpty(this.cellTemplate) ? this.cellTemplate
																	 : "";

					this.rowColumns = headers.split(",");
				}
			}

			this.html = htmlBefore + "**ALL_ROWS**" + htmlAfter;
		}

		replaceTotals();
	}

	/**
	 * Maps a type letter R, L or C, in any case, to right, left or center and puts it in place of
	 * every ALIGN token; any other type gives an empty string, so "align='ALIGN'" with "r" becomes
	 * "align='right'".
	 */
	private static String replaceAlign(String content, String type) {

		String align = null;

		if (AppUtils.isNotEmpty(type)) {
			if (type.equalsIgnoreCase("R"))
				align = "right";
			else if (type.equalsIgnoreCase("L"))
				align = "left";
			else if (type.equalsIgnoreCase("C"))
				align = "center";
		}

		content = content.replace("ALIGN", null == align ? ""
														: align);

		return content;
	}

	/**
	 * Expects "template::lastTemplate::labels::values" between the markers, each part passed
	 * through AppUtils.clean, and emits one filled template per label and value pair.
	 */
	private void replaceTotals() {

		int indexFrom = this.html.indexOf(totalsStart);
		int indexTo = this.html.indexOf(totalsEnd);

		if (indexFrom >= 0 && indexTo >= 0) {

			String htmlBefore = this.html.substring(0, indexFrom);
			String htmlAfter = this.html.substring(indexTo + totalsEnd.length(), this.html.length());

			String total = this.html.substring(indexFrom + totalsStart.length(), indexTo);

			String totalTemplate = null, totalLastTemplate = null, totalLabels = null, totalValues = null;

			String[] totalRows = total.split("::");
			if (null != totalRows && 4 == totalRows.length) {

				totalTemplate = AppUtils.clean(totalRows[0]);
				totalLastTemplate = AppUtils.clean(totalRows[1]);
				totalLabels = AppUtils.clean(totalRows[2]);
				totalValues = AppUtils.clean(totalRows[3]);
			}

			String[] labelsArray = totalLabels.split(",");
			String[] valuesArray = totalValues.split(",");

			// Pairs are counted by the shorter list, so labels "Subtotal,Tax,Total" with values
			// "100,8" give two totals.
			int limit;
			if (valuesArray.length >= labelsArray.length)
				limit = labelsArray.length;
			else
				limit = valuesArray.length;

			String totalsHtml = "";

			for (int i = 0; i < limit; i++) {

				String oneTotalLabel = labelsArray[i].trim();

				// An empty label list splits into one empty string, so a single label that isEmpty
				// accepts ends the loop and no totals are drawn.
				if (limit == 1 && AppUtils.isEmpty(oneTotalLabel))
					break;

				String oneTotalValue = "";
				try {
					oneTotalValue = valuesArray[i].trim();
				} catch (ArrayIndexOutOfBoundsException e) {
				}

				oneTotalValue = oneTotalValue.trim();

				// The colspan is one less than the header count but never below 1: 4 headers give
				// 3, while 0 or 1 header gives 1.
				int totalsColspan = headerCount > 1 ? headerCount - 1 : 1;

				String oneTotalHtml = "";
				// With three totals only the third takes totalLastTemplate, and a single total
				// uses only the last template.
				oneTotalHtml = i < limit - 1	? totalTemplate
												: totalLastTemplate;
				oneTotalHtml = oneTotalHtml
											.replace("ONE_TOTAL_LABEL", oneTotalLabel)
											.replace("ONE_TOTAL_VALUE", oneTotalValue)
											.replace("TOTALS_COLSPAN", totalsColspan + "");
				totalsHtml += oneTotalHtml;
			}

			this.html = htmlBefore + totalsHtml + htmlAfter;
		}
	}

	/**
	 * Expects "blockTemplate::headerTemplate::valueTemplate::headers::values" and builds one
	 * block: headers fill ONE_EXTRA_HEADER, values fill ONE_EXTRA_VALUE, and the joined lists
	 * replace ALL_EXTRA_BLOCK_HEADERS and ALL_EXTRA_BLOCK_VALUES.
	 */
	private void replaceExtraBlocks() {

		int indexFrom = this.html.indexOf(extraBlocksStart);
		int indexTo = this.html.indexOf(extraBlocksEnd);

		if (indexFrom >= 0 && indexTo >= 0) {

			String htmlBefore = this.html.substring(0, indexFrom);
			String htmlAfter = this.html.substring(indexTo + extraBlocksEnd.length(), this.html.length());

			String extraBlock = this.html.substring(indexFrom + extraBlocksStart.length(), indexTo);

			String extraBlocksHtml = "";

			String extraBlockTemplate = null, oneHeaderTemplate = null, oneValueTemplate = null, extraHeaders = null, extraValues = null;

			String[] extraBlocksRows = extraBlock.split("::");
			if (null != extraBlocksRows && 5 == extraBlocksRows.length) {

				extraBlockTemplate = AppUtils.clean(extraBlocksRows[0]);
				oneHeaderTemplate = AppUtils.clean(extraBlocksRows[1]);
				oneValueTemplate = AppUtils.clean(extraBlocksRows[2]);

				extraHeaders = AppUtils.clean(extraBlocksRows[3]);
				extraValues = AppUtils.clean(extraBlocksRows[4]);
			}

			String[] headersArray = extraHeaders.split(",");
			String extraHeadersHtml = "";
			for (int i = 0; null != headersArray && i < headersArray.length; i++) {
				String oneHeaderHtml = headersArray[i].trim();
				String oneExtraHeaderTemplate = oneHeaderTemplate.replace("ONE_EXTRA_HEADER", oneHeaderHtml);
				extraHeadersHtml += oneExtraHeaderTemplate + "\n";
			}

			// A header list that splits into a single entry accepted by isEmpty, as an empty list
			// does, drops the whole block along with its markers.
			boolean toUse = headersArray != null
							&& headersArray.length == 1
							&& AppUtils.isEmpty(headersArray[0])	? false
															: true;

			String[] valuesArray = extraValues.split(",");
			String extraValuesHtml = "";
			for (int i = 0; null != valuesArray && i < valuesArray.length; i++) {

				String oneValueHtml = valuesArray[i].trim();
				String oneColTemplate = null;

				// Each value is "text_ALIGN", so "12.50_R" yields 12.50 aligned right; only the
				// first two underscore-separated pieces are used.
				String[] split = oneValueHtml.split("_");

				oneColTemplate = split[0];

				oneColTemplate = oneValueTemplate.replace("ONE_EXTRA_VALUE", oneColTemplate);
				oneColTemplate += "\n";
				String align = split.length > 1	? split[1]
												: "";
				oneColTemplate = replaceAlign(oneColTemplate, align);
				extraValuesHtml += oneColTemplate;
			}

			extraBlocksHtml = extraBlockTemplate.replace("ALL_EXTRA_BLOCK_HEADERS", extraHeadersHtml)
												.replace("ALL_EXTRA_BLOCK_VALUES", extraValuesHtml);

			this.html = htmlBefore + (toUse
											? extraBlocksHtml
											: "") + htmlAfter;
		}
	}

	/**
	 * The section is "headerTemplate::Name_ALIGN,Name_ALIGN" or, without "::", just the list; the
	 * filled headers are joined with no separator.
	 */
	private void replaceHeaders() {

		int indexFrom = this.html.indexOf(headerStart);
		int indexTo = this.html.indexOf(headerEnd);

		if (indexFrom >= 0 && indexTo >= 0) {

			String htmlBefore = this.html.substring(0, indexFrom);
			String htmlAfter = this.html.substring(indexTo + headerEnd.length(), this.html.length());

			String headers = this.html.substring(indexFrom + headerStart.length(), indexTo);

			String headerTemplate = null;

			String[] headerRows = headers.split("::");
			String headersHtml = "";
			if (null != headerRows) {

				if (headerRows.length > 1) {

					headerTemplate = headerRows[0];
					headers = headerRows[1];
				} else {

					headers = headerRows[0];
				}

				if (AppUtils.isNotEmpty(headers)) {
					String[] headersArray = headers.split(",");
					for (int i = 0; null != headersArray && i < headersArray.length; i++) {

						String oneHeader = headersArray[i].trim();

						// Entries that fail isNotEmpty are skipped and not counted toward
						// headerCount.
						if (!AppUtils.isNotEmpty(oneHeader))
							continue;

						String[] headerArray = oneHeader.split("_");
						String oneHeaderText = headerArray[0];

						oneHeader = headerTemplate.replace("ONE_HEADER", oneHeaderText);
						String align = headerArray.length > 1	? headerArray[1]
																: "";
						oneHeader = replaceAlign(oneHeader, align);
						headersHtml += oneHeader;
						headerCount++;
					}
				}
			}

			this.html = htmlBefore + headersHtml + htmlAfter;
		}
	}

	/**
	 * Each added row is cells joined by "---", each "text_ALIGN"; a blank cell renders as &nbsp;
	 * so empty cells keep their shape.
	 */
	public final String render() {

		// Each row becomes the row template with ALL_COLS replaced by its cells, in the order
		// addRow received the rows, and each row is followed by a newline.
		String allRowsHtml = "";

		Iterator<String> it = this.rows.iterator();
		while (it.hasNext()) {

			String[] columns = it.next().split("---");

			String allColsHtml = "";

			for (int i = 0; null != columns & i < columns.length; i++) {

				String colHtml = columns[i].trim();

				String oneColHtml = null;
				if (AppUtils.isNotEmpty(colHtml)) {

					// As with headers, "Qty_R" gives the text Qty with right alignment.
					String[] split = colHtml.split("_");

					colHtml = split[0];
					String oneColTemplate = this.cellTemplate.replace("ONE_COL", colHtml);

					String align = split.length > 1	? split[1]
													: "";
					oneColHtml = replaceAlign(oneColTemplate, align);

				} else {
					oneColHtml = this.cellTemplate.replace("ONE_COL", "&nbsp;");
				}

				allColsHtml += oneColHtml;
			}

			String oneRowHtml = this.rowTemplate.replace("ALL_COLS", allColsHtml);
			allRowsHtml += oneRowHtml + "\n";
		}

		// html is overwritten here, so a second call finds no placeholder and returns the first
		// result unchanged, leaving out any rows added later.
		this.html = this.html.replace("**ALL_ROWS**", allRowsHtml);

		return this.html;
	}

	public final void addRow(String row) {
		this.rows.add(row);
	}

	/**
	 * The constructor already replaced the first row section with the placeholder, so this search
	 * finds a section only if html holds another one; otherwise it returns the columns parsed in
	 * the constructor, or null if none were.
	 */
	public final String[] getRowColumns() {

		int indexFrom = this.html.indexOf(rowStart);
		int indexTo = this.html.indexOf(rowEnd);

		if (indexFrom >= 0 && indexTo >= 0) {

			String rowsBody = this.html.substring(indexFrom + rowStart.length(), indexTo);

			String[] rowsTemplates = rowsBody.split("::");

			if (rowsTemplates.length > 1) {

				String headers = rowsTemplates[1];

				if (AppUtils.isNotEmpty(headers)) {
					this.rowColumns = headers.split(",");
				}
			}
		}

		return this.rowColumns;
	}

}
