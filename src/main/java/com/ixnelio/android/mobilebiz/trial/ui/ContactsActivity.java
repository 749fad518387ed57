/*
 * Lists customers or vendors in a searchable list, and either opens a tapped contact or, in pick
 * mode, returns it to the caller. The "type" extra picks vendor queries for 1 and customer queries
 * otherwise, for both the full list and filtered searches. The "action" extra 5 turns on pick
 * mode. That mode swaps the layout, drops the context menu, count header and search item, and
 * changes how taps and results are handled. The first visible row is saved in onPause and instance
 * state and restored in onResume.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseSearchableListActivity_;
import com.ixnelio.android.mobilebiz.trial.ui.adapter.ItemListAdapter;
import com.ixnelio.android.mobilebiz.trial.util.AppException;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

public class ContactsActivity extends BaseSearchableListActivity_ {

	/**
	 * Launch action; 5 means pick mode, as isPickMode checks.
	 */
	private int action;
	/**
	 * 1 selects vendor cursors; any other value selects customer cursors; it is also passed on to
	 * the contact screens this list opens.
	 */
	private int type;
	/**
	 * First visible row, kept across pause and resume and saved under "currentPostion".
	 */
	private int listPosition = 0;

	@Override
	protected final Cursor queryCursor(String filterText) {
		// Vendors are searched only when type is exactly 1, so type 0 and type 2 both search
		// customers.
		return (type == 1) ? ReportCursors.searchVendors(sessionState, filterText) : ReportCursors.searchCustomers(sessionState, filterText);
	}

	@Override
	protected final Cursor queryAll() {
		return (type == 1) ? ReportCursors.listVendors(sessionState) : ReportCursors.listCustomers(sessionState);
	}

	public void onListClick(View v) {
		AppUtils.openContactList(this);
		finish();
	}

	public void onNewClick(View v) {
		// Same action as the menu_add_search options item.
		AppUtils.openContactForm(this, type, Integer.valueOf(1));
	}

	@Override
	public void onAddClick(View v) {
		// add new contact
		addContact();
	}

	private void addContact() {
		AppUtils.openNewContact(this, type);
	}

	@Override
	protected final void onItemClick(ListView l, View v, int position, long id) {
		super.onItemClick(l, v, position, id);

		// In pick mode the row id goes back as the "customer" extra with RESULT_OK and the list
		// closes instead of opening the contact.
		if (isPickMode()) {

			Intent intent = new Intent();
			intent.putExtra("customer", id);
			setResult(RESULT_OK, intent);
			finish();
		} else {
			AppUtils.openContact(this, id, type);
		}
	}

	private boolean isPickMode() {
		return action == 5;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1 with a positive "contact" id forwards that id to this screen's caller as
		// "customer" and finishes. With no data or an id of 0 or less it falls through to default
		// and refreshes, as every other request code does. resultCode is not checked.
		switch (requestCode) {
		case 1:
			if (data != null) {
				long contactId = data.getLongExtra("contact", 0);
				if (contactId > 0) {
					Intent intent = new Intent();
					intent.putExtra("customer", contactId);
					setResult(RESULT_OK, intent);
					finish();
					return;
				}
			}
		default:
			// call refresh to update lists
			refresh();
		}
	}

	@Override
	protected final void onListReady() {
		// This hook opens the new-contact form for the current type.
		addContact();
	}

	@Override
	protected final CursorAdapter createAdapter() {
		// entityid fills text1 and iscompany fills text2, with ContactRowBinder set as the view
		// binder for these columns.
		String[] from = new String[] { "entityid", "iscompany" };
		int[] to = new int[] { R.id.text1, R.id.text2 };
		SimpleCursorAdapter adapter = new SimpleCursorAdapter(this, R.layout.list_item_contacts, cursor, from, to);
		adapter.setViewBinder(new ContactRowBinder(this));
		return adapter;
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// info.id is the row id of the long-pressed contact, used by every action below.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

		boolean result = true;
		switch (item.getItemId()) {
		case R.id.menu_delete:
			try {
				// A failed delete shows the exception message as a toast; the list refreshes and
				// the options menu is rebuilt either way.
				ReportCursors.deleteContact(info.id);
			} catch (AppException e) {
				AppUtils.showToast(this, e.getMessage());
			}
			refresh();
			invalidateOptionsMenu();
			break;
		case R.id.menu_edit:
			AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			AppUtils.editContact(this, menuInfo.id, type);
			break;
		case R.id.menu_add_quote:
			AppUtils.addQuote(this, info.id);
			break;
		case R.id.menu_add_salesorder:
			AppUtils.addSalesOrder(this, info.id);
			break;
		case R.id.menu_add_cashsale:
			AppUtils.addCashSale(this, info.id);
			break;
		case R.id.menu_add_invoice:
			AppUtils.addInvoice(this, info.id);
			break;
		default:
			result = super.onContextItemSelected(item);
			break;
		}
		return result;
	}

	private ItemListAdapter actionHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Screens.applyTheme(this);
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// Restores the row saved in onSaveInstanceState; onResume scrolls to it.
			listPosition = savedInstanceState.getInt("currentPostion");
		}

		// read action and contact type
		Bundle extras = getIntent().getExtras();
		// Without extras, action becomes 0 (not pick mode) and type keeps its default 0, which
		// lists customers.
		action = (extras != null) ? extras.getInt("action") : 0;
		type = (extras != null) ? extras.getInt("type") : type;

		if (isPickMode()) {
			setContentView(R.layout.activity_contact_pick);

			ActionBar bar = getSupportActionBar();
			bar.setDisplayShowHomeEnabled(false);
			bar.setDisplayHomeAsUpEnabled(true);
			setTitle("Select customer");

		} else {
			ActionBar bar = getSupportActionBar();
			bar.setDisplayShowTitleEnabled(false);
			bar.setDisplayShowHomeEnabled(Screens.isLogoShown(this));

			setContentView(R.layout.activity_contact_list);
			setTitle(R.string.title_contacts);
			// add context menu
			registerForContextMenu(getListView());

			// add count box
			addCountBoxHeader();
		}

		initSearchBox();
		// add fast scroll
		getListView().setFastScrollEnabled(true);

		// add action menu listener
		actionHelper = createItemPicker(this, Integer.valueOf(12));

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// No context menu opens for position 0 or in pick mode.
		if (info.position > 0 && !isPickMode()) {
			menu.setHeaderTitle("Actions");
			getMenuInflater().inflate(R.menu.ctx_list_customers, menu);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Pick mode gets no search action view and inflates a different options menu resource.
		if (!isPickMode()) {

			SearchView searchView = new SearchView(getSupportActionBar().getThemedContext());

			searchView.setQueryHint("Type to search ..");
			searchView.setOnQueryTextListener(new ContactSearchListener(this));
			MenuItem searchItem = menu.add("Search");
			searchItem.setIcon(R.drawable.actbar_action_search);
			MenuItemCompat.setActionView(searchItem, searchView);
			MenuItemCompat.setShowAsAction(searchItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		MenuInflater inflater = getMenuInflater();
		if (isPickMode())
			inflater.inflate(R.menu.option_list_customer_search, menu);
		else
			inflater.inflate(R.menu.option_list_customer, menu);

		return true;
	}

	@Override
	public boolean onSearchRequested() {
		Bundle bundle = new Bundle();
		bundle.putString("context", "contacts");

		// Starts the system search with a bundle whose "context" is "contacts"; returning true
		// reports the request as handled.
		startSearch(null, false, bundle, false);
		return true;

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {
		case R.id.menu_add:
			AppUtils.openNewContact(this, type);
			break;
		case android.R.id.home:
			// In pick mode home just finishes without calling setResult, so the caller receives
			// the default canceled result.
			if (isPickMode()) {
				finish();
			} else {
				AppUtils.navigateUp(this);
			}
			break;
		case R.id.menu_import:
			AppUtils.importContacts(this);

			break;
		case R.id.menu_export:
			// Export passes the "customer" record type and the current filterText.
			AppUtils.exportRecords(this, "customer", filterText);

			break;
		case R.id.menu_add_search:
			AppUtils.openContactForm(this, type, Integer.valueOf(1));

			break;

		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Records the first visible row so onResume can scroll back to it.
		listPosition = getListView().getFirstVisiblePosition();
	}

	@Override
	protected void onResume() {
		// Any exception from super.onResume or the selection is swallowed, leaving the list where
		// it is.
		try {
			super.onResume();
			getListView().setSelection(listPosition);

		} catch (Exception e) {
			// ignored
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// This key must match the one read in onCreate.
		outState.putInt("currentPostion", listPosition);
	}
}
