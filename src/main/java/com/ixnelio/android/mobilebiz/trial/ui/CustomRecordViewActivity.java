/*
 * Shows one custom record type in three tabs: its fields, the records entered with those fields,
 * and an info panel filled from the type's own row. onCreate reads the id, action and optional tab
 * tag from the intent. The first two tabs host child activities that each receive the id as the
 * "customrecord" extra, while the info tab uses a view from this activity's layout. The activity
 * then loads the row to fill the info view and, if a tab tag was passed, selects that tab. The
 * options menu adds an edit item that opens the record editor for the same id.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseTabActivity;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

import java.util.Calendar;

public class CustomRecordViewActivity extends BaseTabActivity {

	/**
	 * Taken from the "id" extra and left 0 without extras. It is passed to both child tabs, used
	 * to load the info row, and used to open the editor.
	 */
	private long recordId;

	private int action;
	
	/**
	 * An optional tag of the tab to open first, from the "tab" extra.
	 */
	private String tabName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout is set before the tabs are added, because the info tab's content is the
		// customrecord_details view inside this layout.
		setContentView(R.layout.activity_customrecord_view);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			action = extras.getInt("action");
			recordId = extras.getLong("id");
			tabName = extras.getString("tab");
		}

		TabHost tabHost = getTabHost();
        
        Intent fieldsTab = new Intent(this, CustomRecordFieldsActivity.class);
        // Only the fields tab's intent carries FLAG_ACTIVITY_CLEAR_TOP; the records tab's intent
        // has no flags.
        fieldsTab.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        
        fieldsTab.putExtra("customrecord", recordId);
        tabHost.addTab(tabHost.newTabSpec("fields")
                .setIndicator(createTabIndicator(R.string.customrecord_tab_fields))
                .setContent(fieldsTab));
        
        // The records of this type, entered with the type's fields.
        tabHost.addTab(tabHost.newTabSpec("records").setIndicator(createTabIndicator(R.string.customrecord_tab_records))
                .setContent(new Intent(this, CustomRecordValueListActivity.class).putExtra("customrecord", recordId)));

        // getTabHost returns the same host, so this tab is added after "fields" and "records" and has index 2.
        TabHost tabHost3 = getTabHost();
        tabHost3.addTab(tabHost3.newTabSpec("info")
                .setIndicator(createTabIndicator(R.string.customrecord_tab_info))
                .setContent(R.id.customrecord_details));
        
        // When no row matches, the info tab keeps its layout defaults.
        Cursor recordCursor = dataStore.getCustomRecord(recordId);
        if (recordCursor.moveToFirst()) {
    		String desc = AppUtils.getString(recordCursor, "cr_desc");
    		String extId = AppUtils.getString(recordCursor, "cr_extid");
    		String nameId = AppUtils.getString(recordCursor, "cr_nameid");
    		String name = AppUtils.getString(recordCursor, "cr_name");
    		
    		TextView recordName = (TextView) findViewById(R.id.cr_name);
    		TextView recordNameId = (TextView) findViewById(R.id.cr_nameid);
    		TextView recordDesc = (TextView) findViewById(R.id.cr_description);
    		recordName.setText(name);
    		recordDesc.setText(desc);
    		recordNameId.setText(nameId);
    		
    		// Either date may be null, and that date's text is then left empty.
    		Calendar lastupdated = AppUtils.getDate(recordCursor, "lastupdated");
    		Calendar datecreated = AppUtils.getDate(recordCursor, "datecreated");

    		String sLastupdated = "";
    		String sDateCreated = "";
    		if (lastupdated != null) {
    			sLastupdated = AppUtils.formatDateTime(repository, lastupdated.getTime());
    		}
    		if (datecreated != null) {
    			sDateCreated = AppUtils.formatDateTime(repository, datecreated.getTime());
    		}
    		
    		TextView sysInternalId = (TextView) findViewById(R.id.system_internalid);
    		TextView sysExternalId = (TextView) findViewById(R.id.system_externalid);
    		TextView sysLastUpdated = (TextView) findViewById(R.id.system_lastupdated);
    		TextView sysDateCreated = (TextView) findViewById(R.id.system_datecreated);
    		
    		// The internal id shown is the id from the intent, not a column of the row.
    		sysInternalId.setText(String.valueOf(recordId));
    		sysExternalId.setText(extId);
    		sysLastUpdated.setText(sLastupdated);
    		sysDateCreated.setText(sDateCreated);
        }
        recordCursor.close();
        
        // The tag must match a spec tag added above ("fields", "records" or "info"); any other value leaves
        // the first tab selected.
        if (AppUtils.isNotEmpty(tabName)) {
        	getTabHost().setCurrentTabByTag(tabName);
        }
	}

	public void onListClick(View view) {
		// finish() removes this view, so going back from the list does not return to it.
		AppUtils.openList(this);
		finish();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    boolean result = super.onCreateOptionsMenu(menu);
	    MenuInflater inflater = getMenuInflater();
	    // This adds the option_view_customer items to whatever the base class put in the menu; the
	    // base class's result decides whether the menu shows.
	    inflater.inflate(R.menu.option_view_customer, menu);
	    return result;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.menu_edit:
			// Edit opens the editor for the same id this view was opened with; other items go to
			// the base class.
			AppUtils.openRecordEditor(this, recordId);
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}
	@Override
	protected void onResume() {
		// This only defers to the base class.
		super.onResume();
	}

}
