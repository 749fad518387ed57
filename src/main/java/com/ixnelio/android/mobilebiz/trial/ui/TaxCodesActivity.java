/*
 * Lists the tax codes with their name and rate, with a search box, Edit and Delete in the context
 * menu, and action-bar items for adding a code or going to the lists screen. queryAll supplies the
 * cursor for the full list and queryCursor the one for a search pattern, both scoped by
 * sessionState. createAdapter binds that cursor to two-column rows. onResume refreshes the list,
 * so changes made in the tax code editor show on return.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.database.Cursor;
import android.os.Bundle;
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
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class TaxCodesActivity extends BaseSearchableListActivity_ {
	DecimalFormat rateFormat = (DecimalFormat)NumberFormat.getInstance();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Screens.applyTheme(this);
		super.onCreate(savedInstanceState);
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowHomeEnabled(Screens.isLogoShown(this));
		setContentView(R.layout.activity_taxcode_list);
		setTitle(R.string.title_taxcodes);
		addCountBoxHeader();
		registerForContextMenu(getListView());
		initSearchBox();
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean processed;
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		switch(item.getItemId()) {
		case 2:
			// The cursor is moved to the chosen row, and the editor is opened by that row's id.
			cursor.moveToPosition(info.position);
			AppUtils.openTaxCode(this, info.id);
			processed = true;
			break;
		case 3:
			// Deletes at once, without the confirmation dialog the editor uses, and then refresh
			// reruns the query.
			session.deleteTaxCode(info.id);
			refresh();
			processed = true;
			break;
		default:
			processed = super.onContextItemSelected(item);
			break;
		}
		return processed;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshing on every resume picks up creates, edits and deletes made in the editor.
		refresh();
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,	ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle("Actions");
		// Ids 2 and 3 match onContextItemSelected; any other id goes to the superclass.
		menu.add(0, 2, 0, "Edit").setIcon(R.drawable.ic_menu_edit);
		menu.add(1, 3, 1, "Delete").setIcon(R.drawable.ic_menu_delete);
	}

	@Override
	public void onAddClick(View v) {
		AppUtils.openNewTaxCode(this);
	}

	@Override
	protected final CursorAdapter createAdapter() {
		String[] from = new String[] { "name", "rate" };
		int[] to = new int[] { R.id.text1, R.id.text2 };
		// Name and rate go to text1 and text2; TaxCodesRateBinder decides how they are displayed.
		final SimpleCursorAdapter sca = new SimpleCursorAdapter(this, R.layout.row_2col, cursor, from, to);
		sca.setViewBinder(new TaxCodesRateBinder(this));
		return sca;
	}

	@Override
	protected final Cursor queryCursor(String pattern) {
		// The search pattern and sessionState are passed straight to the session query.
		return session.searchTaxCodes(sessionState, pattern);
	}

	@Override
	protected final Cursor queryAll() {
		return session.getTaxCodes(sessionState);
	}

	@Override
	protected final void onItemClick(ListView l, View v, int position, long id) {
		super.onItemClick(l, v, position, id);
		AppUtils.openTaxCode(this, id);
	}
	
	public void onListClick(View v){
		// Finishing removes this screen, so going back from the lists screen does not return here.
		AppUtils.openLists(this);
		finish();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		// Ids 1 and 4 match the Add and Lists items added in onCreateOptionsMenu; home goes to the
		// home screen.
		case android.R.id.home: AppUtils.goHome(this); break;
		case 1: AppUtils.openNewTaxCode(this); break;
		case 4: AppUtils.openLists(this); break;
		default: break;
		}
		return true;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		android.support.v4.view.MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, 1, Menu.NONE, "Add").setIcon(R.drawable.actbar_content_new),
			android.support.v4.view.MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		android.support.v4.view.MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, 4, Menu.NONE, "Lists").setIcon(R.drawable.actbar_list),
			android.support.v4.view.MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		return true;
	}
}
