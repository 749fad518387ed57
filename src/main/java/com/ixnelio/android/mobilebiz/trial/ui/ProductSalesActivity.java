/*
 * Shows one item's sales as an HTML grid report. onCreate takes the item's record id from the
 * intent, sets up a one-row in-memory report description, then loads the filter and report.
 * buildReport queries header and row cursors for that item and company and passes them to
 * HtmlReportBuilder as link, data, row-total and footer-total columns. Filtering, the subtitle,
 * custom column widths and the options menu are switched off.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import com.ixnelio.android.mobilebiz.trial.R;

import java.util.Map;

public class ProductSalesActivity extends ReportBaseGridActivity {
	
	/**
	 * Item whose sales are shown; stays 0 when the intent carries no extras.
	 */
	private long recordId;	

	@Override
	public final void setColumnTitles(String groupByColTitle, Map<Integer, String> mapColumnTitles) {
		super.setColumnTitles(groupByColTitle, mapColumnTitles);
	}

	@Override
	protected final boolean isFiltered(String headerFullTitle, String reportSubTitle) {
		// Always false, so the report is never treated as filtered.
		return false;
	}
	
	@Override
	protected final String buildReport(String headerFullTitle) {
		SalesSearchFilter filter = (SalesSearchFilter)reportFilter;
		// Header and row cursors use the same filter, record id and company, so their rows
		// describe the same sales.
		Cursor headerCursor = ReportCursors.getHeaderCursor(filter, recordId, appSettings.getCompanyId());
		Cursor rowCursor = ReportCursors.getRowCursor(filter, recordId, appSettings.getCompanyId());
		
		// Columns are added in display order: the sale id as a link column that also names
		// trantype and tnxid, then quantity, tax, sold, cost and profit. The header uses the
		// filter's first sort field.
		HtmlReportBuilder reportBuilder = new HtmlReportBuilder(this, appSettings, headerCursor, displayOptions, headerFullTitle)
			.setRowCursor(rowCursor)
			.addLinkColumn("tranid", "Sale", 1, "trantype", "tnxid")
			.addDataColumn("qty", "Quantity", 1, 5)
			.addDataColumn("taxamt", "Tax", 1, 5)
			.addDataColumn("amount", "Sold", 1, 5)
			.addDataColumn("cost", "Cost", 7, 5)
			.addDataColumn("profit", "Profit", 7, 5)
			.appendHeader(reportFilter.getSort1());
		
		int iRowCount = headerCursor.getCount();
		// Row totals are added only when the header cursor has more than 10 rows: with 10 rows
		// none are added, and with 11 all five totals are appended to the body.
		if(iRowCount > 10) {
			reportBuilder.addRowColumn("tranid")
				.addRowTotalColumn("qty", "totalqty", 7, 5)
				.addRowTotalColumn("taxamt", "totaltaxamt", 7, 5)
				.addRowTotalColumn("amount", "totalamount", 7, 5)
				.addRowTotalColumn("cost", "totalcost", 7, 5)
				.addRowTotalColumn("profit", "totalprofit", 7, 5)
				.appendBodyRows();
		}
		reportBuilder.buildRows();
		
		// Footer totals are added whatever the row count.
		reportBuilder
			.addFooterColumn("tranid")
			.addFooterTotalColumn("qty", "totalqty", 7, 5)
			.addFooterTotalColumn("taxamt", "totaltaxamt", 7, 5)
			.addFooterTotalColumn("amount", "totalamount", 7, 5)
			.addFooterTotalColumn("cost", "totalcost", 7, 5)
			.addFooterTotalColumn("profit", "totalprofit", 7, 5)
			.appendFooter();
		
		String reportHTML = reportBuilder.toHtml();
		
		// Both cursors are closed only after toHtml returns, so every builder call above runs on
		// open cursors.
		headerCursor.close();
		rowCursor.close();
		
		return reportHTML;
	}

	@Override
	protected final String getReportSubtitle() {
		return null;
	}	

	@Override
	protected final Integer getSortOptionsRes() {
		return R.array.sort_rpt_itemssold_oneitem_fields;
	}
	
	@Override
	protected final Integer getFieldNamesRes() {
		return R.array.sort_rpt_itemssold_oneitem_fields;
	}
	
	@Override
	protected final int[] getColumnWidths() {
		return null;
	}
	
	@Override
	public void onFilterClick(View v) {
		// Does nothing, so the report keeps the filter loaded in onCreate.
		return;		// Disabled Filter
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_sales);
		
		Bundle extras = getIntent().getExtras();
		if(extras != null) {
			recordId = extras.getLong("recordid");
		}
		
		// Its report row: an items sold report (type 4) of no saved criteria, so the filter is a
		// SalesSearchFilter of all the item's sales.
		MatrixCursor reportRow = new MatrixCursor(new String[] { "rpt_title", "rpt_type" });
		reportRow.addRow(new Object[] { getString(R.string.item_tab_sales), Integer.valueOf(4) });
		reportCursor = reportRow;
		// Moves onto its only row before loadFilter and loadReport run.
		reportCursor.moveToFirst();
		loadFilter();
		loadReport(false);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding any items.
		return true;
	}

}
