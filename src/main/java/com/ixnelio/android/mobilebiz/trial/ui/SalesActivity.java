/*
 * Lists sales and purchase transactions that match a serialized criteria object, and sends the
 * user on to view, add, convert, mark as processed or delete them. onCreate takes the criteria
 * from a saved preference for the launch type or from the launching intent, and saved instance
 * state overrides both; after that, the filter and sort screen replaces them through
 * onActivityResult. Both query methods run the current criteria against the database and keep its
 * query text for the list adapter. transactionType drives the title and what the add action opens,
 * while originalType stays the launch type and keys the saved preference. After each change to the
 * criteria or the data, the title, the list and the options menu are refreshed together.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseSearchableListActivity_;
import com.ixnelio.android.mobilebiz.trial.ui.adapter.ItemListAdapter;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.util.ReportDatabase2;
import com.ixnelio.android.mobilebiz.trial.util.ReportField;

import java.util.ArrayList;

public class SalesActivity extends BaseSearchableListActivity_ {

	ReportDatabase2 db;

	private String[] typeLabels;
	private String[] addTypeLabels;
	/**
	 * The type shown now: updateTitle sets it to the single type in the criteria, or to empty when
	 * there are several types or none, and an empty value makes the add action ask for a type.
	 */
	String transactionType;
	/**
	 * Fixed at launch; resetFilter returns to it, and it completes the preference key, e.g.
	 * "listsales_invoice" for a screen opened with "invoice".
	 */
	private String originalType;
	/**
	 * Comes from the launching intent; when false, onCreate loads no saved criteria and a save
	 * request from the filter screen writes nothing, though resetFilter still writes through
	 * saveFilterPreference.
	 */
	private boolean usePreferenceFilter;
	private SalesFilterParams criteria;
	private ItemListAdapter loadingIndicator;
	/**
	 * Taken from the criteria at every query and handed to the adapter when the adapter is
	 * created.
	 */
	private String lastQuery;
	private String preferenceKeyPrefix = "listsales_";
	/**
	 * The first visible row, stored on pause, restored on resume and carried across recreation in
	 * the instance state.
	 */
	private int scrollPosition = 0;
	private java.io.File pdfFile;

	/*
	 * Update sale's status
	 */
	private void updateTransactionStatus(boolean processed, long id) {
		// The boolean result only picks the toast text; the list is requeried so the row shows its
		// new status, and the menu is rebuilt.
		boolean result = db.setTransactionProcessed(processed, id);
		AppUtils.showToast(SalesActivity.this, (result) ? "Transaction was updated." : "Failed to update the transaction.");
		refreshList(true);
		invalidateOptionsMenu();
	}

	/*
	 * Update title of sale screen
	 */
	private void updateTitle() {
		// This cast requires the criteria to be a SalesSearchFilter. One type selects that type,
		// null or several types clear it, and an empty array leaves transactionType as it was.
		String[] types = ((SalesSearchFilter) criteria).getTypes();

		if (types == null || types.length > 1) {
			transactionType = "";
		}
		if (types != null && types.length == 1) {
			transactionType = types[0];
		}
		// An empty type gives the general sales title; a type not named below calls no setTitle,
		// so the previous title stays.
		if (AppUtils.isEmpty(transactionType)) {
			setTitle(R.string.title_sales);
		} else {
			if ("estimate".equals(transactionType)) {
				setTitle(R.string.title_quotes);
			}
			if ("cashsale".equals(transactionType)) {
				setTitle(R.string.title_cashsales);
			}
			if ("invoice".equals(transactionType)) {
				setTitle(R.string.title_invoices);
			}
			if ("salesorder".equals(transactionType)) {
				setTitle(R.string.title_salesorders);
			}
			if ("purchaseorder".equals(transactionType)) {
				setTitle(R.string.title_purchaseorders);
			}
			if ("itemreceipt".equals(transactionType)) {
				setTitle(R.string.title_itemreceipts);
			}
			if ("vendorbill".equals(transactionType)) {
				setTitle(R.string.title_bills);
			}
		}
	}

	/*
	 * Open the screen to add a transaction of the selected type, or ask for the type
	 */
	private void openAddTransaction() {
		// Sales types are matched by exact string, and purchase, receipt and bill types through
		// AppUtils checks; a non-empty type that matches none of them opens nothing.
		if (AppUtils.isNotEmpty(transactionType)) {
			if ("estimate".equals(transactionType)) {
				AppUtils.newQuote(this);
			}
			if ("salesorder".equals(transactionType)) {
				AppUtils.newSalesOrder(this);
			}
			if ("cashsale".equals(transactionType)) {
				AppUtils.newCashSale(this);
			}
			if ("invoice".equals(transactionType)) {
				AppUtils.newInvoice(this);
			}
			if (AppUtils.isPurchaseOrder(transactionType)) {
				AppUtils.newPurchaseOrder(this);
			}
			if (AppUtils.isItemReceipt(transactionType)) {
				AppUtils.newItemReceipt(this);
			}
			if (AppUtils.isVendorBill(transactionType)) {
				AppUtils.newVendorBill(this);
			}
		} else {
			// With no single type known, dialog 2 lets the user pick from addTypeLabels.
			showDialog(2);
		}
	}

	@Override
	public void onAddClick(View v) {
		openAddTransaction();
	}

	/*
	 * Save the criteria to the preferences
	 */
	final void saveFilterPreference() {
		// Each launch type keeps its own entry, and commit writes it before returning.
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(preferenceKeyPrefix + originalType, criteria.toJson());
		editor.commit();
	}

	/*
	 * Keep only the type picked in the filter dialog
	 */
	final void applyTranType() {
		((SalesSearchFilter) criteria).setType(transactionType);
		updateTitle();
	}

	final void reloadList() {
		refreshList(true);
	}

	final void refreshMenu() {
		invalidateOptionsMenu();
	}

	final void resetFilters() {
		resetFilter();
	}

	final void onListFiltered() {
		updateCountBox();
	}

	/*
	 * Reset criteria
	 */
	final void resetFilter() {
		// The defaults for the launch type replace the criteria; they are saved before the title
		// and list are refreshed, so the stored preference matches what is shown.
		String reset = AppUtils.defaultCriteria(originalType);
		criteria = new SalesSearchFilter(reset);
		transactionType = originalType;
		this.saveFilterPreference();
		updateTitle();
		this.refreshList(true);
	}

	/*
	 * Open the filter and sort screen
	 */
	final void showSortDialog() {
		// Request code 1 brings the result back to onActivityResult; the field list is built
		// twice, once for each of the two option lists the filter screen takes.
		AppUtils.showFilterSort(this, criteria.toJson(), Integer.valueOf(R.array.sort_sale_fields), Integer.valueOf(R.array.sort_sale_cols), buildSortOptions(), buildSortOptions(), null, null,
				Integer.valueOf(1));
	}

	/**
	 * Builds a column and label pair for each transaction field of the user, with the column
	 * prefixed by the table, e.g. column "total" labelled "Total" becomes "transactions.total"; no
	 * fields give an empty list.
	 */
	private ArrayList<CheckableItem> buildSortOptions() {
		ArrayList<CheckableItem> checkItemList = new ArrayList<CheckableItem>();
		ArrayList<ReportField> fields = db.getTransactionFields(sessionState.getCompanyId());
		if (fields.size() > 0) {
			for (int j = 0; j < fields.size(); j++) {
				ReportField field = fields.get(j);
				String fieldColumn = "transactions." + field.getColumn();
				String fieldName = field.getLabel();
				checkItemList.add(new CheckableItem(fieldColumn, fieldName));
			}
			return checkItemList;
		} else {
			return checkItemList;
		}
	}

	/*
	 * Filter sales in database with criteria and constraint
	 */
	@Override
	protected final Cursor queryCursor(String constraint) {
		// The constraint is the search text; lastQuery is captured before the query so an adapter
		// created afterwards gets the matching query.
		lastQuery = criteria.getCols();
		return db.queryTransactions(criteria, constraint, sessionState.getCompanyId());
	}

	/*
	 * Catch the click item in sale list to view details
	 */
	@Override
	protected final void onItemClick(ListView lv, View v, int p, long id) {
		super.onItemClick(lv, v, p, id);
		// The adapter item at position p is the cursor moved to that row; item receipts open their
		// own viewer and every other type opens the general viewer, both by row id.
		Cursor c = (Cursor) lv.getAdapter().getItem(p);
		if ("itemreceipt".equals(AppUtils.getString(c, "trantype"))) {
			AppUtils.viewItemReceipt(this, id);
		} else {
			AppUtils.viewTransaction(this, id);
		}
	}

	@Override
	protected final CursorAdapter createAdapter() {
		// lastQuery is passed only when the adapter is built, so this depends on a query having
		// run first.
		return new SalesListAdapter(this, cursor, db, sessionState, numberFormat, lastQuery);
	}

	/*
	 * Call query transaction by using criteria
	 */
	@Override
	protected final Cursor queryAll() {
		// Same as queryCursor but with no search text, so only the criteria filter the rows.
		lastQuery = criteria.getCols();
		return db.queryTransactions(criteria, null, sessionState.getCompanyId());
	}

	/*
	 * Apply the criteria returned from the filter and sort screen
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1, the filter and sort screen, is handled, and only on RESULT_OK with
		// extras present.
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1: {
			if (resultCode == RESULT_OK) {

				// return from the filter and sort screen
				Bundle b = data.getExtras();
				if (b != null) {
					// The returned criteria replace the current ones before the save and reset
					// checks, so a reset then overrides them with the defaults.
					criteria = (SalesFilterParams) b.getSerializable("criteria");
					boolean save = b.getBoolean("save");
					boolean reset = b.getBoolean("reset");

					// save the criteria if requested
					if (save && criteria != null) {
						String key = criteria.toJson();
						// Without a preference filter the save request is dropped silently and no
						// toast is shown.
						if (usePreferenceFilter) {
							preferences.edit().putString(preferenceKeyPrefix + originalType, key).commit();
							AppUtils.showToast(SalesActivity.this, "Filters and sorting are saved.");
						}
					}
					// reset the criteria if requested
					if (reset) {
						resetFilter();
					}
					updateTitle();
					refreshList(true);
					invalidateOptionsMenu();
				}
			}
		}
			break;
		}
	}

	/*
	 * Listeners for the filter and add transaction type dialogs
	 */
	private DialogInterface.OnClickListener filterTypeListener = new SalesTypeSelectListener(this);
	/**
	 * Used by dialog 2, which lists addTypeLabels; filterTypeListener above serves dialog 1 with
	 * typeLabels.
	 */
	private DialogInterface.OnClickListener addTypeListener = new SalesTypeActionListener(this);

	/*
	 * Handle the actions of the context menu
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean handled = true;
		// ctx.id is the row id of the long-pressed transaction and is the target of every action
		// below.
		AdapterView.AdapterContextMenuInfo ctx = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		switch (item.getItemId()) {
		case R.id.menu_view: {
			AppUtils.viewTransaction(SalesActivity.this, ctx.id);
		}
			break;
		case R.id.menu_tnx_converttoinvoice: {
			// convertToInvoice returns the id of the resulting invoice, and that invoice is opened
			// rather than the original row.
			AppUtils.viewTransaction(SalesActivity.this, db.convertToInvoice(sessionState.getCompanyId(), ctx.id));
		}
			break;

		case R.id.menu_tnx_processed: {
			updateTransactionStatus(true, ctx.id);
		}
			break;
		case R.id.menu_tnx_notprocessed: {
			updateTransactionStatus(false, ctx.id);
		}
			break;
		case R.id.menu_goto_customer: {
			// The customer id is read from the "entity" column of the transaction row.
			long entityId = AppUtils.getLong(db.getTransaction(ctx.id), "entity");
			AppUtils.viewCustomer(this, entityId);
		}
			break;
		case R.id.menu_delete: {
			db.deleteTransaction(ctx.id);
			Toast.makeText(SalesActivity.this, "The transaction was deleted.", Toast.LENGTH_SHORT).show();
			// The full refresh after deleting drops the removed row, and the menu is rebuilt to
			// match.
			this.refresh();
			invalidateOptionsMenu();
		}
			break;
		default:
			// Menu ids not handled here fall through to the base class, whose result is returned.
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	/*
	 * Set up SalesActivity and the type of transaction (invoice, quote)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// get user's theme and load it
		Screens.applyTheme(this);
		// The theme is applied before super.onCreate so it is in place before any view is
		// inflated.
		super.onCreate(savedInstanceState);
		db = session;

		// re-configure the actionbar
		ActionBar ab = getSupportActionBar();
		ab.setDisplayShowTitleEnabled(false);
		ab.setDisplayShowHomeEnabled(Screens.isLogoShown(this));

		// set the screen layout
		setContentView(R.layout.activity_transaction_list);

		// typeLabels fill dialog 1 and addTypeLabels fill dialog 2.
		typeLabels = getResources().getStringArray(R.array.entries_list_transactiontypes);
		addTypeLabels = getResources().getStringArray(R.array.entries_list_transactiontypes_add);

		// get info to create filter criteria for the list
		Bundle b = getIntent().getExtras();
		if (b != null) {
			transactionType = b.getString("transactiontype");
			usePreferenceFilter = b.getBoolean("usefilterpreference");
			originalType = transactionType;

			SalesSearchFilter ff = null;
			if (usePreferenceFilter) {
				// For example, an "invoice" screen reads "listsales_invoice"; an empty string
				// means nothing is saved.
				String fstr = preferences.getString(preferenceKeyPrefix + originalType, "");
				if (AppUtils.isNotEmpty(fstr)) {
					ff = new SalesSearchFilter(fstr);
				}
			}
			// ff stays null when the preference is off or empty, and then the "criteria" string
			// from the intent is used.
			criteria = ff;
			if (criteria == null) {
				String cr = b.getString("criteria");
				criteria = new SalesSearchFilter(cr);
			}
		}

		// load the instances of the previous state
		if (savedInstanceState != null) {
			// Saved state wins over the intent values read above, so a recreated screen keeps the
			// user's last type, criteria and scroll row.
			transactionType = savedInstanceState.getString("selectedTransactionType");
			criteria = (SalesFilterParams) savedInstanceState.getSerializable("filterCriteria");
			scrollPosition = savedInstanceState.getInt("currentPostion");
		}

		registerForContextMenu(getListView());
		this.addCountBoxHeader();
		// The query reads the criteria, so the intent or the saved state must have supplied them
		// by this point.
		this.requery();

		this.updateTitle();

		// for the list to be able to scrolled using fastscroll method
		getListView().setFastScrollEnabled(true);

		// On every creation this removes the key made of the class name plus "_preferedfilters",
		// e.g. "SalesActivity_preferedfilters".
		String FILTER_PREFS = this.getClass().getSimpleName() + "_preferedfilters";
		preferences.edit().remove(FILTER_PREFS).commit();

		// get user to the upgrade page if they are not pro users
		if (!AppUtils.isPro(SalesActivity.this) && db.isProOnlyType(transactionType)) {
			// A user without pro who opens a pro-only type is sent to GetPro with that type, and
			// this screen closes.
			Intent j = new Intent(SalesActivity.this, GetPro.class);
			j.putExtra("trantype", transactionType);
			startActivity(j);
			finish();
		} else {
			// Only reached when the screen stays open.
			loadingIndicator = this.createItemPicker(SalesActivity.this, Integer.valueOf(11));
			// The rating prompt (com.d.a, an unidentified library that is not available) is left out.
		}
	}

	/*
	 * Create a context menu on a long click
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Every row gets the header title; only the four sales types inflate action items, so
		// other types show no actions from here.
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle("Actions");

		// check the selected position to task depend on the selected type of transaction
		AdapterView.AdapterContextMenuInfo ctx = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Menu positions run one ahead of getAdapter positions, in line with the header added in
		// onCreate; position 0 gets nothing, and position 3 reads adapter row 2.
		if (ctx.position <= 0) {
			return;
		}

		Cursor c = (Cursor) getUnwrappedAdapter().getItem(ctx.position - 1);
		String tranType = c.getString(c.getColumnIndex("trantype"));
		if ("estimate".equals(tranType)) {
			getMenuInflater().inflate(R.menu.ctx_list_quotes, menu);
		}
		if ("invoice".equals(tranType)) {
			getMenuInflater().inflate(R.menu.ctx_list_invoices, menu);
		}
		if ("cashsale".equals(tranType)) {
			getMenuInflater().inflate(R.menu.ctx_list_cashsales, menu);
		}
		if ("salesorder".equals(tranType)) {
			getMenuInflater().inflate(R.menu.ctx_list_salesorders, menu);
		}
		// Only the action that changes the current state is offered: a processed row shows "not
		// processed", and an unprocessed row shows "processed".
		if (AppUtils.getBoolean(c, "tranprocessed")) {
			AppUtils.setMenuItemVisible(menu, R.id.menu_tnx_processed, false);
			AppUtils.setMenuItemVisible(menu, R.id.menu_tnx_notprocessed, true);
		} else {
			AppUtils.setMenuItemVisible(menu, R.id.menu_tnx_processed, true);
			AppUtils.setMenuItemVisible(menu, R.id.menu_tnx_notprocessed, false);
		}
	}

	/*
	 * Check case and create dialog for each menu item
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Ids: 1 filters by type, 2 adds by type, 3 opens the options list, and 231 is a progress
		// dialog; other ids go to the base class.
		switch (id) {
		case 1: {
			return new AlertDialog.Builder(this).setItems(typeLabels, filterTypeListener).setTitle("Filter by transaction type").create();
		}
		case 231: {
			return AppUtils.createProgressDialog(this);
		}
		case 2: {
			return new AlertDialog.Builder(this).setItems(addTypeLabels, addTypeListener).setTitle("Add a transaction").create();
		}
		case 3: {
			return new AlertDialog.Builder(this).setItems(R.array.list_sales_dropmenu, new SalesDropMenuListener(this)).setTitle("Options").create();
		}

		default:
			return super.onCreateDialog(id);

		}
	}

	/*
	 * Create the options menu with a search view
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The search view is added in code as an always-shown action, ahead of the items inflated
		// from option_list_transaction.
		SearchView sv = new SearchView(getSupportActionBar().getThemedContext());
		sv.setQueryHint("Type to search ..");

		sv.setOnQueryTextListener(new SalesSearchQueryListener(this));

		MenuItem searchItem = menu.add("Search").setIcon(R.drawable.actbar_action_search);
		MenuItemCompat.setActionView(searchItem, sv);
		MenuItemCompat.setShowAsAction(searchItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
		getMenuInflater().inflate(R.menu.option_list_transaction, menu);
		return true;
	}

	public void onCustomerFilterClick(View v) {
	}

	public void onDropClick(View v) {
		// Dialog 3 shows the list_sales_dropmenu options.
		showDialog(3);
	}

	public void onNewInvoiceClick(View v) {
		// Opens a new invoice whatever type is being listed.
		AppUtils.newInvoice(SalesActivity.this);
	}

	public void onNewQuoteClick(View v) {
		AppUtils.newQuote(SalesActivity.this);
	}

	/*
	 * Handles menu item click event actions
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each handled item returns true; other ids are passed to the base class.
		boolean handled = true;
		switch (item.getItemId()) {
		case R.id.menu_add: {
			openAddTransaction();
		}
			break;
		case R.id.menu_filter_sort: {
			showSortDialog();
		}
			break;
		case android.R.id.home: {
			AppUtils.goHome(SalesActivity.this);
		}
			break;
		case R.id.menu_export: {
			// Exports by the current transactionType, which is empty when several types are
			// listed.
			AppUtils.exportTransactions(this, transactionType, pdfFile);
		}
			break;
		default:
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stored here so onResume can scroll back after its refresh.
		scrollPosition = getListView().getFirstVisiblePosition();
	}

	@Override
	protected void onResume() {
		try {
			super.onResume();
			refresh();
			// The selection is restored after the refresh so it applies to the new rows.
			getListView().setSelection(scrollPosition);
		} catch (Exception e) {

		}
	}

	/*
	 * Keep instance value
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// These keys must match the ones onCreate reads, including the spelling "currentPostion".
		outState.putString("selectedTransactionType", transactionType);
		outState.putSerializable("filterCriteria", criteria);
		outState.putInt("currentPostion", scrollPosition);
	}

}
