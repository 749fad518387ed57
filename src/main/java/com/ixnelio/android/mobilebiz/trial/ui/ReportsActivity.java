/*
 * Lists a company's saved reports in a searchable list and runs per-report actions from a
 * long-press context menu. queryAll and queryCursor supply the rows, and createAdapter binds
 * rpt_title and rpt_dboard through ReportsViewBinder. onCreateContextMenu reads the pressed row
 * from cursor to show only the dashboard and result-count toggles that apply, and to hide delete
 * and filter for system reports. Delete and filter store the row id in selectedId first, because
 * the confirmation dialog and the filter result arrive later. selectedId is kept across recreation
 * through the saved instance state.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseSearchableListActivity;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.util.ReportField;

import java.util.ArrayList;

public class ReportsActivity extends BaseSearchableListActivity {
	/**
	 * Row id of the report chosen for delete or filter; 0 means none.
	 */
	long selectedId;
	
	// Called from the delete confirmation dialog
	static void deleteReport(ReportsActivity activity, long reportId) {
		AppUtils.showMessage(activity,
				activity.session.deleteReport(reportId) ? "Report was deleted" : "Failed to delete report");
		activity.refresh();
	}
	
	/**
	 * Turns each table field into a pair of "t."-prefixed column and label, e.g. column total with
	 * label Total becomes ("t.total", "Total"); an empty field list gives an empty result.
	 */
	private ArrayList<CheckableItem> getTableColumns(){
		ArrayList<CheckableItem> usedTblColumn = new ArrayList<CheckableItem>(); 
		
		final ArrayList<ReportField> tblColumns =
				session.getTableFields(sessionState.getCompanyId());
		if(tblColumns.size()> 0){
			
			for (int indRF = 0; indRF < tblColumns.size(); indRF++) {
				ReportField rf = tblColumns.get(indRF);
				
				String fkDbFd =  "t." + rf.getColumn();
				String fVale = rf.getLabel();
				
				usedTblColumn.add(new CheckableItem(fkDbFd, fVale));
			}
		}
		return usedTblColumn;
	}
	
	/**
	 * Same as getTableColumns but with the "i." prefix, for the item fields.
	 */
	private ArrayList<CheckableItem> getItemColumns(){
		
		ArrayList<CheckableItem> usedItmColumn = new ArrayList<CheckableItem>(); 
		
		final ArrayList<ReportField> itmColumns = 
				session.getItemFields(sessionState.getCompanyId());
		if(itmColumns.size()>0){
			for (int iFld = 0; iFld < itmColumns.size(); iFld++) {
				ReportField rf = itmColumns.get(iFld);
				
				
				String fkDbFd = "i." + rf.getColumn();
				String fVale = rf.getLabel();
				
				usedItmColumn.add(new CheckableItem(fkDbFd, fVale));
				
			}
		}
		return usedItmColumn;
		
	}
	/**
	 * Product fields, prefixed "pr.".
	 */
	private ArrayList<CheckableItem> getProductColumns(){
		
		ArrayList<CheckableItem> usedProductColumn = new ArrayList<CheckableItem>(); 

		final ArrayList<ReportField> productColumns = 
				session.getProductFields(sessionState.getCompanyId());
		if(productColumns.size()>0) 
			for (int iPrF = 0; iPrF < productColumns.size(); iPrF++) {
				ReportField prF = productColumns.get(iPrF);
						
				String fKey =  "pr." + prF.getColumn();
				String fValue = prF.getLabel();
				
				usedProductColumn.add( new CheckableItem(fKey, fValue));
				
			}
				return usedProductColumn;
	}
	/**
	 * Tax fields, prefixed "tl.".
	 */
	private ArrayList<CheckableItem> getTaxColumns(){
		
		ArrayList<CheckableItem> usedTaxColumn = new ArrayList<CheckableItem>(); 
		
		final ArrayList<ReportField> taxColumns = 
				session.getTaxFields(sessionState.getCompanyId());
		if(taxColumns.size()>0) 
			for (int iTF = 0; iTF < taxColumns.size(); iTF++) {
				ReportField tf = taxColumns.get(iTF);
						
				String fKey =  "tl." + tf.getColumn();
				String fValue = tf.getLabel();
				
				usedTaxColumn.add( new CheckableItem(fKey, fValue));
				
			}
				return usedTaxColumn;
	}

	/**
	 * Customer fields, prefixed "c.".
	 */
	private ArrayList<CheckableItem> getCustomerColumns(){

		ArrayList<CheckableItem> usedCustomerColumn = new ArrayList<CheckableItem>(); 

		final ArrayList<ReportField> customerColumns = 
				session.getCustomerFields(sessionState.getCompanyId());
		if(customerColumns.size()>0)
			for (int indCF = 0; indCF < customerColumns.size(); indCF++) {
				ReportField cf = customerColumns.get(indCF);
				
				String cKey = "c." + cf.getColumn();
				String cValue = cf.getLabel();
				
				usedCustomerColumn.add(new CheckableItem(cKey,cValue));	
			}
				
		return usedCustomerColumn;
	}
	
	@Override
	protected Cursor queryCursor(String constraint){
		// Search results are limited to the current company, like queryAll.
		return session.searchReports(sessionState.getCompanyId(), constraint);
	}

	@Override
	protected CursorAdapter createAdapter(){				
		// rpt_title fills text1 and rpt_dboard fills text2; ReportsViewBinder decides how each
		// value is displayed.
		String[] from = new String[] {"rpt_title", "rpt_dboard"};
		int[] to = new int[] { R.id.text1, R.id.text2 };

		SimpleCursorAdapter adapter = new SimpleCursorAdapter(this, 
				R.layout.simple_list_item_2,
				cursor, from, to);		
		adapter.setViewBinder(new ReportsViewBinder(this));

		return adapter;
	}

	@Override
	protected Cursor queryAll() {
		return session.getReports(sessionState.getCompanyId());
	}
	
	@Override
	public void setCustomTitle() {
		TextView title = (TextView) findViewById(R.id.title_text);
		title.setText(R.string.title_custom_records);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
		// Result of the report filter dialog
		case 1:			
			if (resultCode == RESULT_OK && data != null) {
				
				SalesFilterParams params = (SalesFilterParams) data.getSerializableExtra("criteria");
				
				// With no selected report nothing is written; only rpt_criteria is replaced, and
				// the report's other columns stay as they were.
				if (params != null && selectedId != 0) {
					ContentValues dataupdate = new ContentValues();
					dataupdate.put("_id", selectedId);
					dataupdate.put("rpt_criteria", params.toJson());				
					boolean result = session.updateReport(dataupdate);				
					// The doubled semicolon is an empty statement and has no effect.
					AppUtils.showMessage(this, result ? "Report was updated" : "Failed to update the report");;
				}
			}
		
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

		boolean rc = false;
		switch (item.getItemId()) {
			case R.id.menu_delete:
				// The id must be stored before showDialog(1), because onCreateDialog builds the
				// confirmation and its listeners act after this method returns.
				selectedId = menuInfo.id;
				showDialog(1);				
				rc = true;
			break;			
			case R.id.menu_edit:
				AppUtils.openReportEditor(this, menuInfo.id);
				rc = true;
			break;
			case R.id.menu_filter: 
				selectedId = menuInfo.id;
				// The -1 values mark "no filter arrays"; report types 0 and 5, or any unlisted
				// type, keep them, so no filter screen opens, but the cursor is still closed and
				// the item still counts as handled.
				int rptType = 0, filterResId = -1, orderByResId = -1;
				
				Cursor cursor = session.getReport(selectedId);
				if(cursor.moveToFirst())
				{
					// Table columns are the default filter fields; types 4 and 7 replace them with
					// item columns, and type 8 with a combined list.
					ArrayList<CheckableItem> filterValues = getTableColumns();
					rptType = AppUtils.getInt(cursor, "rpt_type");
					
					// Filter and sort fields depend on the report type
					switch(rptType){
						// For every listed type the filter and sort fields come from the same
						// array resource.
						case 1:
							orderByResId = R.array.sort_rpt_customersales_fields;				
							filterResId = R.array.sort_rpt_customersales_fields;
							break;
						case 2:
							orderByResId = R.array.sort_rpt_monthlytaxes_fields;				
							filterResId = R.array.sort_rpt_monthlytaxes_fields;
							break;
						case 3:
							orderByResId = R.array.sort_rpt_customerprofit_fields;				
							filterResId = R.array.sort_rpt_customerprofit_fields;
							break;
						case 4:
							filterValues = getItemColumns();
							orderByResId = R.array.sort_rpt_itemssold_fields;				
							filterResId = R.array.sort_rpt_itemssold_fields;						
							break;
						case 6:
							orderByResId = R.array.sort_rpt_customerpayment_fields;				
							filterResId = R.array.sort_rpt_customerpayment_fields;
							break;
						case 7:
							filterValues = getItemColumns();
							
							orderByResId = R.array.sort_rpt_iteminventory_fields;
							filterResId = R.array.sort_rpt_iteminventory_fields;
							break;						
						// Placing default before case 8 does not change matching: type 8 still
						// reaches case 8, and default breaks on its own.
						default: 
							break;
						case 8:	
							
							filterValues = new ArrayList<CheckableItem>();
							
							
							orderByResId = R.array.sort_rpt_itemssold_details_fields;				
							filterResId = R.array.sort_rpt_itemssold_details_fields;
							
								
							 // The combined list is in this order: customer, table, tax, item,
							 // product.
							 filterValues.addAll(getCustomerColumns());
							 filterValues.addAll(getTableColumns());
							 filterValues.addAll(getTaxColumns());
							 filterValues.addAll(getItemColumns());
							 filterValues.addAll(getProductColumns());
							
							 
					}
					
					if (filterResId >= 0 && orderByResId >= 0 ) {
						
						String criteria = AppUtils.getString(cursor, "rpt_criteria");
						// The stored criteria string is parsed into a SalesSearchFilter and
						// re-serialized before the filter screen gets it; the same field list is
						// passed for both of its list arguments.
						SalesSearchFilter filter = new SalesSearchFilter(criteria);
						
						int[] whichButton = new int[] {R.id.btn_applyandsave};
						AppUtils.showFilterSort(this, filter.toJson(), filterResId, orderByResId, filterValues, filterValues, null, whichButton, 1);
						
					}
				}
				
				cursor.close();
				rc = true;
			break;
			case R.id.menu_dashboard_add:
				// Add and remove call the same toggle; onCreateContextMenu shows only the one that
				// matches the current flag, so the toggle does what the label says.
				session.toggleReportDashboard(menuInfo.id);
				rc = true;
				refresh();
			break;
			case R.id.menu_dashboard_remove:
				session.toggleReportDashboard(menuInfo.id);
				rc = true;
				refresh();
			break;
			case R.id.menu_dashboard_showresults:
				// Show and hide results share one toggle, chosen the same way as the dashboard
				// items.
				session.toggleReportSummaryCount(menuInfo.id);
				rc = true;
				refresh();
			break;
			case R.id.menu_dashboard_hideresults:
				session.toggleReportSummaryCount(menuInfo.id);
				rc = true;
				refresh();
			break;
			case R.id.menu_copy:
				
				// copyReport returns the new id, and a positive id counts as success.
				long id = session.copyReport(menuInfo.id, sessionState.getCompanyId());
				boolean result = id > 0;
				AppUtils.showMessage(this, result ? "Report was copied." : "Failed to copy the report.");
				rc = true;
				refresh();
			break;
		default:
			// Items not handled here go to the base class.
			rc = super.onContextItemSelected(item);
			break;
		}
		return rc;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (savedInstanceState != null) {
			// Restoring selectedId lets a filter result that arrives after the activity is
			// recreated update the right report.
			selectedId = savedInstanceState.getLong("selectedId");
		}
		
		setContentView(R.layout.activity_menu_lists);		
		final TextView title = (TextView) findViewById(R.id.title_text);
		title.setText("Reports");
		
		registerForContextMenu(getListView());
		initSearchBox();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		menu.setHeaderTitle("Actions");
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.ctx_list_reports, menu);
		
		int position = info.position;
		// This assumes the list position equals the cursor row position, so the flags read below
		// belong to the pressed report.
		cursor.moveToPosition(position);
		
		boolean dboard = AppUtils.getBoolean(cursor, "rpt_dboard");		
		if (dboard) {
			AppUtils.setMenuItemVisible(menu, R.id.menu_dashboard_add, false);
			AppUtils.setMenuItemVisible(menu, R.id.menu_dashboard_remove, true);
		} else {
			AppUtils.setMenuItemVisible(menu, R.id.menu_dashboard_add, true);
			AppUtils.setMenuItemVisible(menu, R.id.menu_dashboard_remove, false);	
		}	
		
		boolean showResults = AppUtils.getBoolean(cursor, "rpt_summarycount");
		if (showResults) {
			AppUtils.setMenuItemVisible(menu, R.id.menu_dashboard_showresults, false);
			AppUtils.setMenuItemVisible(menu, R.id.menu_dashboard_hideresults, true);
		} else {
			AppUtils.setMenuItemVisible(menu, R.id.menu_dashboard_showresults, true);
			AppUtils.setMenuItemVisible(menu, R.id.menu_dashboard_hideresults, false);	
		}	
		
		// System reports cannot be deleted or filtered, but edit, copy and the toggles stay
		// available.
		boolean isSystem = AppUtils.getBoolean(cursor, "issystem");
		
		if (isSystem) {
			AppUtils.setMenuItemVisible(menu, R.id.menu_delete, false);
			AppUtils.setMenuItemVisible(menu, R.id.menu_filter, false);
		} 
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		
		switch (id) {			
			// Delete confirmation
			case 1:
				// Yes and Cancel are handled by separate listener classes that hold this activity.
				dialog = new AlertDialog.Builder(this)
				.setTitle("Confirm")
				.setMessage("Really delete this report?")
				.setPositiveButton(R.string.yes, new ReportsConfirmClickListener(this))
				.setNegativeButton(R.string.cancel, new ReportsCancelClickListener(this))
				.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	@Override
	public void onHomeClick(View view) {
		AppUtils.goHome(this);
		finish();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		// The report type read from the clicked row picks which report screen openReport uses; id
		// is the row id.
		cursor.moveToPosition(position);		
		int rptType = AppUtils.getInt(cursor, "rpt_type");
		
		AppUtils.openReport(this, id, rptType);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the list each time the activity returns to the foreground.
		refresh();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with the restore in onCreate.
		outState.putLong("selectedId", selectedId);
	}
}
