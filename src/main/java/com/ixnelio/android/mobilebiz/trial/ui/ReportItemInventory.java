/*
 * Builds an item stock report in two forms: an HTML page for on-screen display and a CSV export.
 * Both forms draw on the same two queries, filtered by the ItemFilter held in reportFilter. The
 * summary cursor supplies each item's fixed fields, and the row cursor supplies the quantity and
 * stock total columns. Each form then appends one column per item attribute field defined for the
 * account. Columns are declared in a fixed order: header list first, then row list, then footer
 * list for HTML, with attribute columns appended after the fixed ones each time. Lifecycle work is
 * handed to ReportBaseGridActivity, and onCreate also saves the current criteria text into this
 * report's settings row before loading.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.util.ReportField;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

public class ReportItemInventory extends
		ReportBaseGridActivity {
	
	private static final String tag = "ReportItemInventory";
	
	/**
	 * getSortLabelsId and getSortFieldsId both return this same array resource.
	 */
	private static final Integer SORT_LABELS_ID = R.array.sort_rpt_iteminventory_fields;
	private static final Integer SORT_FIELDS_ID = R.array.sort_rpt_iteminventory_fields;
	
	/** {@inheritDoc} */
	@Override
	public final void applyFilters(String target, Map<Integer, String> value){
		super.applyFilters(target, value);
	}
	
	/**
	 * Returns true only if every write step finishes without an IOException. On an IOException it
	 * logs the error and returns false. The exporter's writer is closed in the finally block
	 * either way, and the cursors are closed afterwards.
	 */
	@Override
    protected final boolean exportCsv(String title, String criteria){
		boolean success = false;
		Cursor cursor = null,
				rowCursor = null;
		CsvExporter csv = null;
		// The cast requires reportFilter to be an ItemFilter here, or a ClassCastException is
		// thrown before any query runs.
		ItemFilter filter = (ItemFilter) reportFilter;
		
		try {
			// Both queries take the same filter and account id, so the summary and row cursors
			// describe the same set of items.
			cursor = db.queryItemInventory(filter, account.getId());
			rowCursor = db.queryItemInventoryRows(filter, account.getId());
				
			//Prepare the csv exporter
			csv = new CsvExporter(this, account, cursor, null, title, criteria);
			// The exporter is built with no detail cursor, so the row cursor is attached here,
			// before writeDetailRows reads from it.
			csv.setDetailCursor(rowCursor);
			
			//Assign columns
			csv.addColumn("itemid", "Item Name", 1)
				.addColumn("description", "Description", 1)
				.addColumn("barcode", "Barcode", 1)
				.addColumn("categoryname", "Category", 1)
				.addColumn("onhand", "Stock Qty", 6)
				.addColumn("availableqty", "Available Qty", 6)
				.addColumn("purchaseprice", "Cost", 7)
				.addColumn("stocks_totalcost", "Stocks (Total Cost)", 7)
				.addColumn("retailprice", "Sale Price", 7)
				.addColumn("stocks_totalprice", "Stocks (Total Value)", 7)
				.addColumn("pricingunit", "Price Unit", 1)
				.addColumn("istaxable", "Taxable", 3)
				.addColumn("taxcodename", "Tax Code", 1)
				;
			
			// Read once and reused for the header loop and the row loop, so both get the same
			// attribute fields in the same order. An empty list leaves only the fixed columns.
			ArrayList<ReportField> detailFields = db.getItemAttributeFields(account.getId());
			//Assign fields from item attributes
			for(ReportField field : detailFields){
				// Attribute columns are keyed with an "i." prefix, so a field named "color"
				// becomes the column "i.color".
				csv.addColumn("i."+field.getName(), field.getLabel(), field.getType());
			}
				
			//Write the header
			csv.writeHeader();
			
			//Prepare the row columns
			csv.writeRows()
				.addConstantColumn("itemid")
				.addConstantColumn("description") //Item Description
				.addConstantColumn("barcode")
				.addConstantColumn("categoryname")
				.addDetailColumn("onhand", "onhand", 6)
				.addDetailColumn("availableqty", "availableqty", 6)
				.addConstantColumn("purchaseprice")
				.addDetailColumn("stocks_totalcost", "stocks_totalcost", 7)
				.addConstantColumn("retailprice")
				.addDetailColumn("stocks_totalprice", "stocks_totalprice", 7)
				.addConstantColumn("pricingunit")
				.addConstantColumn("istaxable")
				.addConstantColumn("taxcodename")
				;
			
			//Assign fields from item attributes
			for(ReportField field : detailFields){
				// Added in the same order as the header loop, after the fixed row columns,
				// matching the header layout column for column.
				csv.addConstantColumn("i."+field.getName());
			}
			
			//Write the rows
			csv.writeDetailRows();
			
			// Reached only after writeDetailRows returns without throwing.
			success = true;
		} catch (IOException e) {
			success = false;
			e.printStackTrace();
			Log.e(tag, "Failed to create the csv file. Reason: "+e.getMessage());
		} finally{
			// The null check covers an IOException thrown before the exporter was created.
			if(csv != null)
				csv.closeWriter();
		}
		
		// Null checks cover a failure before a query assigned its cursor. The cursors are closed
		// only after the writer has been released.
		if(cursor != null){
			cursor.close();
		}
		if(rowCursor != null){
			rowCursor.close();
		}
		
		return success;
	}

	/** {@inheritDoc} */
	@Override
	protected final String buildReport(String companyName){
		//Get the cursor
		ItemFilter filter = (ItemFilter) this.reportFilter;
		// Same query pair as exportCsv, so the on-screen report and the CSV export cover the same
		// rows.
		Cursor cursor = db.queryItemInventory(filter, account.getId()),
				rowCursor = db.queryItemInventoryRows(filter, account.getId());
		
		//Prepare the report builder
		HtmlReportBuilder reportBuilder = new HtmlReportBuilder(this, account, cursor, displayOptions, companyName);
		// Attached before appendBodyRows, which reads the per-row values named in the addRowColumn
		// calls below.
		reportBuilder.setRowCursor(rowCursor);
		
		//Assign columns
		reportBuilder
			.addLinkColumn("itemid", "Item Name", 1,
					"itemtypename", "item_id")
			.addDataColumn("description", "Description", 1)
			.addDataColumn("barcode", "Barcode", 1)
			.addDataColumn("categoryname", "Category", 1)
			.addDataColumn("onhand", "Stock Qty", 6, 5)
			.addDataColumn("availableqty", "Available Qty", 6, 5)
			.addDataColumn("purchaseprice", "Cost", 7, 5)
			.addDataColumn("stocks_totalcost", "Stocks (Total Cost)", 7, 5)
			.addDataColumn("retailprice", "Sale Price", 7, 5)
			.addDataColumn("stocks_totalprice", "Stocks (Total Value)", 7, 5)
			.addDataColumn("pricingunit", "Price Unit", 1)
			.addDataColumn("istaxable", "Taxable", 3)
			.addDataColumn("taxcodename", "Tax Code", 1)
			;
		
		// Loaded once and reused for the header, row and footer lists, so all three get the same
		// attribute columns in the same order.
		ArrayList<ReportField> detailFields = db.getItemAttributeFields(account.getId());
		//Assign fields from item attributes
		for(ReportField field : detailFields){
			// Each attribute becomes a data column keyed "i." plus its name, with its own label
			// and type.
			reportBuilder.addDataColumn("i."+field.getName(), field.getLabel(), field.getType());
		}
		
		//Build report header
		reportBuilder.appendHeader(this.reportFilter.getSort1());
		
		//Prepare the row columns
		reportBuilder.addRowColumn("itemid")
			.addRowColumn("description") //Item Description
			.addRowColumn("barcode")
			.addRowColumn("categoryname")
			.addRowColumn("onhand", "onhand", 6, 5)
			.addRowColumn("availableqty", "availableqty", 6, 5)
			.addRowColumn("purchaseprice")
			.addRowColumn("stocks_totalcost", "stocks_totalcost", 7, 5)
			.addRowColumn("retailprice")
			.addRowColumn("stocks_totalprice", "stocks_totalprice", 7, 5)
			.addRowColumn("pricingunit")
			.addRowColumn("istaxable")
			.addRowColumn("taxcodename")
			;
		
		//Assign fields from item attributes
		for(ReportField field : detailFields){
			reportBuilder.addRowColumn("i."+field.getName());
		}
		
		//Build the body rows
		reportBuilder.appendBodyRows();
		// Footer columns repeat the row layout, including the detail keys for the quantity and
		// stock total columns, and are followed by the same attribute columns.
		reportBuilder.buildRows()
			.addFooterColumn("itemid")
			.addFooterColumn("description") //Item Description
			.addFooterColumn("barcode")
			.addFooterColumn("categoryname")
			.addFooterColumn("onhand", "onhand", 6, 5)
			.addFooterColumn("availableqty", "availableqty", 6, 5)
			.addFooterColumn("purchaseprice")
			.addFooterColumn("stocks_totalcost", "stocks_totalcost", 7, 5)
			.addFooterColumn("retailprice")
			.addFooterColumn("stocks_totalprice", "stocks_totalprice", 7, 5)
			.addFooterColumn("pricingunit")
			.addFooterColumn("istaxable")
			.addFooterColumn("taxcodename")
			;
		
		//Assign fields from item attributes
		for(ReportField field : detailFields){
			reportBuilder.addFooterColumn("i."+field.getName());
		}
		
		//Build the report footer
		reportBuilder.appendFooter();
		
		// Closed once every append step has run, just before toHtml assembles the result.
		if(cursor != null){
			cursor.close();
		}
		if(rowCursor != null){
			rowCursor.close();
		}
			
		//Build to html
		return reportBuilder.toHtml();
	}

	/** {@inheritDoc} */
	@Override
	protected final String buildCriteria() {
		// The criteria text comes from the account's saved settings, not from reportFilter.
		return AppUtils.formatInventoryCriteria(AppUtils.loadSettings(db, account.getId()));
	}

	/** {@inheritDoc} */
	@Override
	protected final Integer getSortFieldsId() {
		return SORT_FIELDS_ID;
	}

	/** {@inheritDoc} */
	@Override
	protected final Integer getSortLabelsId() {
		return SORT_LABELS_ID;
	}
	
	/** {@inheritDoc} */
	@Override
	protected final int[] getFilterViewIds() {
		// The filter_type_block view is the only filter view listed for this report.
		return new int[]{
			R.id.filter_type_block
		};
	}

	/** {@inheritDoc} */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate and setContentView so that it applies when the
		// layout is inflated.
		Screens.applyTheme(this);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_report);
		
		// Runs before the settings update and loadReport below.
		initReport(savedInstanceState);
		
		//Store the current criteria in the report settings
		Cursor nCursor = db.getReportSettings(account.getId(), 7);
		// Writes the criteria only if a settings row exists for this account and report. If none
		// exists, nothing is written.
		if(nCursor.moveToFirst()){
			ContentValues values = new ContentValues();
			
			// The existing row's _ID goes into the values along with the new criteria text.
			values.put(BaseColumns._ID, AppUtils.getColumnValue(nCursor, BaseColumns._ID));
			values.put("rpt_criteria", buildCriteria());
			
			db.updateReportSettings(values);
		}
		// Closed whether or not a row was found.
		nCursor.close();
			
		//Load the report
		loadReport();
	}
	
	/** {@inheritDoc} */
	@Override
	protected void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		// The report's own state is added after the superclass has saved its state.
		saveReportState(outState);
	}

	/** {@inheritDoc} */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	/** {@inheritDoc} */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	/** {@inheritDoc} */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Report-specific result handling runs after the superclass has handled the result.
		handleActivityResult(requestCode, resultCode, data);
	}

	/** {@inheritDoc} */
	@Override
	public void onMoreClick(View view) {
		// Dialog id 0x02 is built by onCreateDialog through createReportDialog.
		showDialog(0x02);
	}
	
	/** {@inheritDoc} */
	@Override
	protected Dialog onCreateDialog(int id){
		return createReportDialog(this, id);
	}

}
