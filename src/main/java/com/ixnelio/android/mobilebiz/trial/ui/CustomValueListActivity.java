/*
 * Lists the custom field definitions of one custom type for the current company. Menus filter the
 * list by active state, and a context menu reorders a field, scopes it to the company or changes
 * its active state. queryCursor and queryAll both assign the shared cursor field, which
 * createAdapter, the context menu and the empty check in onCreate then read. filterActive selects
 * the query's active filter (1 all, 2 active only, 3 inactive only) and is kept across recreation.
 * A row click opens the value editor when the list was opened for a record, and the field editor
 * otherwise.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseSearchableListActivity_;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

public class CustomValueListActivity extends BaseSearchableListActivity_ {

	/**
	 * Taken from the "customtype" extra. It selects the fields and the subtitle: 1 body, 2 column,
	 * 3 entity, 4 item, 6 project, 7 company. Any other value leaves the subtitle empty.
	 */
	private int customType;

	String recordType;

	/**
	 * This is positive only when the list was opened for a record, and it switches row clicks to
	 * editing that record's value.
	 */
	private long recordId;

	/**
	 * 1 shows all fields, 2 active fields only, 3 inactive fields only.
	 */
	private int filterActive = 1;

	private void launchAddEditor() {
		// The new field is created for this custom type, and the record type is passed in a
		// one-element array.
		AppUtils.openAddEditor(this, this.customType, 0, new String[]{this.recordType}, 1);
	}

	@Override
	protected final Cursor queryCursor(String constraint) {
		// activeOnly stays null, meaning no active filter, for 1 or any value other than 2 and 3.
		Boolean activeOnly = null;
		if (this.filterActive == 2) {
			activeOnly = Boolean.TRUE;
		}
		if (this.filterActive == 3) {
			activeOnly = Boolean.FALSE;
		}
		cursor = this.session.getFieldCursor(this.customType, sessionState.getCompanyId(), activeOnly);
		return cursor;
	}

	@Override
	protected final void onItemClick(ListView l, View v, int position, long id) {
		super.onItemClick(l, v, position, id);
		// Item ids come from the cursor's _id column: opened from a record, the record's value of
		// the field is edited, otherwise the field itself.
		if (this.recordId > 0) {
			AppUtils.openCustomValue(this, id, this.recordId, this.recordType);
		} else {
			AppUtils.openEditor(this, id, this.customType, 0);
		}
	}

	@Override
	protected final CursorAdapter createAdapter() {
		// Each row shows the field's name, description and cac_position in text1 to text3.
		String[] from = { "cf_name", "cf_desc", "cac_position" };
		int[] to = { R.id.text1, R.id.text2, R.id.text3 };

		CustomValueListAdapter adapter = new CustomValueListAdapter(
				this, this, cursor, from, to);
		
		return adapter;
	}
	
	@Override
	protected final Cursor queryAll() {
		Boolean activeOnly = null;
		if (this.filterActive == 2) {
			activeOnly = Boolean.TRUE;
		}
		if (this.filterActive == 3) {
			activeOnly = Boolean.FALSE;
		}
		cursor = this.session.getFieldCursor(this.customType, this.sessionState.getCompanyId(), activeOnly);
		return cursor;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
	    super.onActivityResult(requestCode, resultCode, intent);
	}


	
	public void onAddMoreClick(View view) {
		this.launchAddEditor();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		boolean handled = true;
		switch (item.getItemId()) {
		case R.id.menu_edit:
			cursor.moveToPosition(menuInfo.position);
			AppUtils.openEditor(this, menuInfo.id, this.customType, 0);
			break;
		case R.id.menu_moveup:
			// Moving a field changes its order for this company and type; refresh re-queries so
			// the list shows the new order.
			session.moveField(menuInfo.id, this.customType, true, this.sessionState.getCompanyId());
			this.refresh();
			break;
		case R.id.menu_movedown:
			session.moveField(menuInfo.id, this.customType, false, this.sessionState.getCompanyId());
			this.refresh();
			break;
		case R.id.menu_applytocompany:
			// The apply and don't-apply items set the same company flag to true or false;
			// onCreateContextMenu shows only the one that applies.
			session.setFieldApplyToCompany(menuInfo.id, this.sessionState.getCompanyId(), true);
			this.refresh();
			break;
		case R.id.menu_dont_applytocompany:
			session.setFieldApplyToCompany(menuInfo.id, this.sessionState.getCompanyId(), false);
			this.refresh();
			break;
		case R.id.menu_deactivate:
			// Activate and deactivate act on the field for the current company; the list is
			// refreshed so the active filter applies again.
			session.deactivateField(this.sessionState.getCompanyId(), menuInfo.id);
			this.refresh();
			break;
		case R.id.menu_activate:
			session.activateField(this.sessionState.getCompanyId(), menuInfo.id);
			this.refresh();
			break;
		default:
			handled = super.onContextItemSelected(item);
			break;
		}
		return handled;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate so that the views created afterwards use it.
		Screens.applyTheme(this);
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			this.customType = extras.getInt("customtype");
			this.recordId = extras.getLong("recordid");
			this.recordType = extras.getString("recordtype");
		}

		if (savedInstanceState != null) {
			// The filter is restored before requery, so the first query already uses it.
			this.filterActive = savedInstanceState.getInt("filter_active");
		}

		setContentView(R.layout.activity_customvalue_list);
		registerForContextMenu(getListView());
		
		ActionBar bar = getSupportActionBar();

		bar.setDisplayShowHomeEnabled(false);
		bar.setDisplayHomeAsUpEnabled(true);

        // requery must run before the empty check below, which reads cursor.
        this.requery();

        String header = "";
        switch (this.customType) {
        case 1:
        	header = getString(R.string.list_custom_body_fields);
        	break;
        case 2:
        	header = getString(R.string.list_custom_column_fields);
        	break;
        case 3:
        	header = getString(R.string.list_custom_entity_fields);
        	break;
        case 4:
        	header = getString(R.string.list_custom_item_fields);
        	break;
        case 6:
        	header = getString(R.string.list_custom_project_fields);
        	break;
        case 7:
        	header = getString(R.string.list_custom_company_fields);
        	break;
        }

        // The title is fixed, and the subtitle names the type chosen above.
        setTitle("Custom");
        
        bar.setSubtitle(header);

		LinearLayout subheader = (LinearLayout) findViewById(R.id.subheader);
		// The subheader is hidden only when the first query is empty. Later refreshes do not show
		// it again.
		if (cursor.getCount() == 0) {
			subheader.setVisibility(View.GONE);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		menu.setHeaderTitle("Actions");

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.ctx_list_customvalues, menu);

		// The unwrapped adapter's item is the cursor at the long-pressed row, from which
		// isinactive is read.
		Cursor cCursor = (Cursor) getUnwrappedAdapter().getItem(info.position);

		boolean isInactive = AppUtils.getBoolean(cCursor, "isinactive");
		
        // Only one of the activate and deactivate items is shown: activate for an inactive field,
        // deactivate for an active one.
        if (isInactive) {
        	AppUtils.setMenuItemVisible(menu, R.id.menu_deactivate, false);
        	AppUtils.setMenuItemVisible(menu, R.id.menu_activate, true);
        } else {
        	AppUtils.setMenuItemVisible(menu, R.id.menu_deactivate, true);
        	AppUtils.setMenuItemVisible(menu, R.id.menu_activate, false);
        }
		// The company check uses the row id from the menu info, which is the field's _id.
		if (session.isAppliedToCompany(info.id,
				this.sessionState.getCompanyId())) {
			AppUtils.setMenuItemVisible(menu, R.id.menu_dont_applytocompany,
					true);
			AppUtils.setMenuItemVisible(menu, R.id.menu_applytocompany, false);
		} else {
			AppUtils.setMenuItemVisible(menu, R.id.menu_dont_applytocompany,
					false);
			AppUtils.setMenuItemVisible(menu, R.id.menu_applytocompany, true);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.option_list_customvalues, menu);
		// Returning true always shows the menu with the customvalues options.
		return true;
	}

	public void onHelpClick(View view) {
		AppUtils.showHelp(this, "customization");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.menu_cancel:
			this.onCancelClick(null);
			break;
		case R.id.menu_add:
			this.launchAddEditor();
			break;
		case R.id.menu_filter_all:
			// Each filter item stores its mode and refreshes; the mode is saved in
			// onSaveInstanceState.
			this.filterActive = 1;
			this.refresh();
			break;
		case R.id.menu_filter_activated:
			this.filterActive = 2;
			this.refresh();
			break;
		case R.id.menu_filter_inactivated:
			this.filterActive = 3;
			this.refresh();
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// This key is read in onCreate before the first query.
		outState.putInt("filter_active", this.filterActive);
	}

}
