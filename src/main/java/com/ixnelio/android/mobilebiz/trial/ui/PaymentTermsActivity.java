/*
 * Lists the current company's payment terms as hooks for the searchable list base class: a full
 * query, a search query and a two-line adapter over the inherited cursor. A row tap or the context
 * Edit opens the edit screen. The delete branch calls session; on AppException it shows a warning
 * for selectedId. selectedId is kept in saved state so a dialog rebuilt after recreation still
 * targets the same term.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseSearchableListActivity_;
import com.ixnelio.android.mobilebiz.trial.util.AppException;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

public class PaymentTermsActivity extends BaseSearchableListActivity_ {
	/**
	 * Term picked for deletion; read by dialog 1 and kept in saved state.
	 */
	private long selectedId;

	@Override
	protected final Cursor queryCursor(String searchString) {
		return session.searchPaymentTerms(sessionState.getCompanyId(), searchString);
	}

	@Override
	protected final void onItemClick(ListView l, View v, int position, long id) {
		super.onItemClick(l, v, position, id);
		AppUtils.editPaymentTerm(this, id);
	}

	@Override
	protected final CursorAdapter createAdapter() {
		// Binds name and description to text1 and text2 of each row, reading the inherited cursor
		// field.
		String[] from = new String[] { "t_name", "t_desc" };
		int[] to = new int[] { R.id.text1, R.id.text2 };
		SimpleCursorAdapter adapter = new SimpleCursorAdapter(this, R.layout.simple_list_item_1, cursor, from, to);
		return adapter;
	}

	@Override
	protected final Cursor queryAll() {
		return session.getPaymentTerms(sessionState.getCompanyId());
	}

	@Override
	public void onAddClick(View v) {
		AppUtils.addPaymentTerm(this);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		boolean result = true;
		switch (item.getItemId()) {
		// Id 1 edits the pressed row. Id 2 stores its id before trying the delete, so the warning
		// dialog shows for the right term, and refreshes the list only after a delete that
		// succeeds.
		case 1:
			cursor.moveToPosition(menuInfo.position);
			AppUtils.editPaymentTerm(this, menuInfo.id);
			break;
		case 2:
			selectedId = menuInfo.id;
			try {
				session.deletePaymentTerm(menuInfo.id, false);
				refresh();
			} catch (AppException e) {
				showDialog(1);
			}
			break;
		default:
			result = super.onContextItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Screens.applyTheme(this);
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowHomeEnabled(Screens.isLogoShown(this));

		// Restored before the UI is built, so dialog 1 can use it if it is recreated.
		if (savedInstanceState != null)
			selectedId = savedInstanceState.getLong("selectedId");

		setContentView(R.layout.activity_payterm_list);
		setTitle(R.string.title_payterms);
		// The count header and search box are set up after setContentView, because both work on
		// its views.
		addCountBoxHeader();

		registerForContextMenu(getListView());
		initSearchBox();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Only rows at position 1 and later get the header and the Edit and Delete items; a press
		// at position 0 adds nothing.
		if (((AdapterView.AdapterContextMenuInfo) menuInfo).position > 0) {
			menu.setHeaderTitle("Actions");
			menu.add(0, 1, 0, "Edit").setIcon(R.drawable.ic_menu_edit);
			menu.add(0, 2, 0, "Delete").setIcon(R.drawable.ic_menu_delete);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 1:
			// Copied into a final local so the listener gets the id chosen before the dialog was
			// built.
			final long idToDelete = selectedId;
			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.warning)
				.setMessage(R.string.dialog_cannot_delete_payterm)
				.setPositiveButton(R.string.yes, new PaymentTermsDeleteListener(this, idToDelete))
				.setNegativeButton(R.string.no, new PaymentTermsNoopListener(this))
				.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Menu id 1 is Lists, handled in onOptionsItemSelected.
		MenuItem listsItem = menu.add(0, 1, 0, "Lists").setIcon(R.drawable.actbar_list);
		MenuItemCompat.setShowAsAction(listsItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	public void onListClick(View v) {
		// Unlike the Lists menu item, this also finishes the activity, so it is removed from the
		// back stack.
		AppUtils.openLists(this);
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Home opens the home screen, id 1 opens the lists screen, and every item returns true.
		case android.R.id.home:
			AppUtils.openHome(this);
			break;
		case 1:
			AppUtils.openLists(this);
			break;
		default:
		}
		return true;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The term id is saved so a warning dialog shown after recreation still refers to it.
		outState.putLong("selectedId", selectedId);
	}
}
