/*
 * Builds an item sales and profit report as an HTML page and as a CSV export. Both come from
 * queryItemProfitability and queryItemProfitabilityRows, filtered by the SalesSearchFilter held in
 * reportFilter. The summary cursor supplies item descriptors such as barcode, type and category.
 * The row cursor supplies totals, which are mapped onto display keys, so "qty" reads "totalqty"
 * and "profit" reads "totalprofit". Attribute columns for the account's item fields follow the
 * fixed columns in each list. Unlike the inventory report, it lists no filter views, and onCreate
 * goes straight to loading without touching report settings.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.util.ReportField;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

public class ReportItemProfitability extends
		ReportBaseGridActivity {
	
	private static final String tag = "ReportItemProfitability";
	
	/**
	 * getSortLabelsId and getSortFieldsId both return this same items-sold array resource.
	 */
	private static final Integer SORT_LABELS_ID = R.array.sort_rpt_itemssold_fields;
	private static final Integer SORT_FIELDS_ID = R.array.sort_rpt_itemssold_fields;
	
	/** {@inheritDoc} */
	@Override
	public final void applyFilters(String target, Map<Integer, String> value){
		super.applyFilters(target, value);
	}
	
	/**
	 * Returns true only if every write step finishes without an IOException, which is logged. The
	 * writer is closed in the finally block, and both cursors are closed after it.
	 */
	@Override
    protected final boolean exportCsv(String title, String criteria){
		boolean success = false;
		Cursor cursor = null,
				rowCursor = null;
		CsvExporter csv = null;
		// The cast requires reportFilter to be a SalesSearchFilter for this report.
		SalesSearchFilter filter = (SalesSearchFilter) reportFilter;
		
		try {
			cursor = db.queryItemProfitability(filter, account.getId());
			rowCursor = db.queryItemProfitabilityRows(filter, account.getId());
				
			//Prepare the csv exporter
			csv = new CsvExporter(this, account, cursor, rowCursor, title, criteria);
			csv.setDetailCursor(rowCursor);
			
			//Assign columns
			csv.addColumn("item", "Item", 1)
				.addColumn("qty", "Quantity", 7)
				.addColumn("taxamt", "Tax", 7)
				.addColumn("amount", "Sold", 7)
				.addColumn("cost", "Cost", 7)
				.addColumn("profit", "Profit", 7)
				.addColumn("onhand", "Onhand Qty", 1)
				.addColumn("availableqty", "Available Qty", 1)
				.addColumn("barcode", "Barcode", 1)
				.addColumn("typename", "Type", 1)
				.addColumn("categoryname", "Category", 1)
				.addColumn("taxable", "Taxable", 1)
				.addColumn("description", "Description", 1)
				;
			
			// Read once, so the header and row loops add the same attribute fields in the same
			// order.
			ArrayList<ReportField> detailFields = db.getItemAttributeFields(account.getId());
			//Assign fields from item attributes
			for(ReportField field : detailFields){
				// For example, a field named "size" becomes the column "i.size".
				csv.addColumn("i."+field.getName(), field.getLabel(), field.getType());
			}
				
			//Write the header
			csv.writeHeader();
			
			//Prepare the row columns
			csv.writeRows()
				.addConstantColumn("item")
				.addDetailColumn("qty", "totalqty", 7)
				.addDetailColumn("taxamt", "totaltaxamt", 7)
				.addDetailColumn("amount", "totalamount", 7)
				.addDetailColumn("cost", "totalcost", 7)
				.addDetailColumn("profit", "totalprofit", 7)
				.addDetailColumn("onhand", "totalonhand", 7)
				.addDetailColumn("availableqty", "totalavailable", 7)
				.addConstantColumn("barcode")
				.addConstantColumn("typename")
				.addConstantColumn("categoryname")
				.addConstantColumn("taxable")
				.addConstantColumn("description")
				;
			
			//Assign fields from item attributes
			for(ReportField field : detailFields){
				// Attribute values are constant columns after the detail mappings above, in which
				// each display key reads a differently named total.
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
			if(csv != null)
				csv.closeWriter();
		}
		
		cursor.close();
		rowCursor.close();
		return success;
	}

	/** {@inheritDoc} */
	@Override
	protected final String buildReport(String companyName){
		//Get the cursor
		SalesSearchFilter filter = (SalesSearchFilter) this.reportFilter;
		// Same filter and account for both queries, so the summary and total rows describe the
		// same sales.
		Cursor cursor = db.queryItemProfitability(filter, account.getId()),
				rowCursor = db.queryItemProfitabilityRows(filter, account.getId());
		
		//Prepare the report builder
		HtmlReportBuilder reportBuilder = new HtmlReportBuilder(this, account, cursor, displayOptions, companyName);
		// Attached before appendBodyRows reads the total columns mapped in the addRowColumn calls
		// below.
		reportBuilder.setRowCursor(rowCursor);
		
		//Assign columns
		reportBuilder
			.addLinkColumn("item", "Item", 1,
					"itemtype", "itemid")
			.addDataColumn("qty", "Quantity", 7, 5)
			.addDataColumn("taxamt", "Tax", 7, 5)
			.addDataColumn("amount", "Sold", 7, 5)
			.addDataColumn("cost", "Cost", 7, 5)
			.addDataColumn("profit", "Profit", 7, 5)
			.addDataColumn("onhand", "Stock Qty", 1, 5)
			.addDataColumn("availableqty", "Available Qty", 1, 5)
			.addDataColumn("barcode", "Barcode", 1)
			.addDataColumn("typename", "Type", 1)
			.addDataColumn("categoryname", "Category", 1)
			.addDataColumn("taxable", "Taxable", 1)
			.addDataColumn("description", "Description", 1)
			;
		
		// One list serves the header, row and footer loops.
		ArrayList<ReportField> detailFields = db.getItemAttributeFields(account.getId());
		//Assign fields from item attributes
		for(ReportField field : detailFields){
			// The data column key is "i." plus the field name, with the field's own label and
			// type.
			reportBuilder.addDataColumn("i."+field.getName(), field.getLabel(), field.getType());
		}
		
		//Build report header
		reportBuilder.appendHeader(this.reportFilter.getSort1());
		
		//Prepare the row columns
		reportBuilder.addRowColumn("item")
			.addRowColumn("qty", "totalqty", 7, 5)
			.addRowColumn("taxamt", "totaltaxamt", 7, 5)
			.addRowColumn("amount", "totalamount", 7, 5)
			.addRowColumn("cost", "totalcost", 7, 5)
			.addRowColumn("profit", "totalprofit", 7, 5)
			.addRowColumn("onhand", "totalonhand", 1, 5)
			.addRowColumn("availableqty", "totalavailable", 1, 5)
			.addRowColumn("barcode")
			.addRowColumn("typename")
			.addRowColumn("categoryname")
			.addRowColumn("taxable")
			.addRowColumn("description")
			;
		
		//Build the body rows
		reportBuilder.appendBodyRows();
		
		//Assign fields from item attributes
		for(ReportField field : detailFields){
			reportBuilder.addRowColumn("i."+field.getName());
		}
		
		// appendRows("sales") returns the builder, which then takes footer columns that repeat the
		// row mappings, such as "qty" reading "totalqty".
		reportBuilder.appendRows("sales")
			.addFooterColumn("item")
			.addFooterColumn("qty", "totalqty", 7, 5)
			.addFooterColumn("taxamt", "totaltaxamt", 7, 5)
			.addFooterColumn("amount", "totalamount", 7, 5)
			.addFooterColumn("cost", "totalcost", 7, 5)
			.addFooterColumn("profit", "totalprofit", 7, 5)
			.addFooterColumn("onhand", "totalonhand", 1, 5)
			.addFooterColumn("availableqty", "totalavailable", 1, 5)
			.addFooterColumn("barcode")
			.addFooterColumn("typename")
			.addFooterColumn("categoryname")
			.addFooterColumn("taxable")
			.addFooterColumn("description")
			;
		
		//Assign fields from item attributes
		for(ReportField field : detailFields){
			reportBuilder.addFooterColumn("i."+field.getName());
		}
		
		//Build the report footer
		reportBuilder.appendFooter();
		
		// Closed after appendFooter, once the last append step has run and before toHtml builds
		// the string.
		cursor.close();
		rowCursor.close();
			
		//Build to html
		return reportBuilder.toHtml();
	}

	/** {@inheritDoc} */
	@Override
	protected final String buildCriteria() {
		// Formats the criteria from the account's saved settings using the items-sold formatter.
		return AppUtils.formatItemsSoldCriteria(AppUtils.loadSettings(db, account.getId()));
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
		// Returns null, so this report supplies no filter view ids.
		return null;
	}

	/** {@inheritDoc} */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate so the inflated layout uses it.
		Screens.applyTheme(this);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_report);
		
		// Sets up the report before loadReport runs.
		initReport(savedInstanceState);
			
		//Load the report
		loadReport();
	}
	
	/** {@inheritDoc} */
	@Override
	protected void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		// The report's own state is saved after the superclass state.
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
		// Report-specific handling runs after the superclass has handled the result.
		handleActivityResult(requestCode, resultCode, data);
	}

	/** {@inheritDoc} */
	@Override
	public void onMoreClick(View view) {
		// Dialog id 0x02 is created by onCreateDialog through createReportDialog.
		showDialog(0x02);
	}
	
	/** {@inheritDoc} */
	@Override
	protected Dialog onCreateDialog(int id){
		return createReportDialog(this, id);
	}

}
