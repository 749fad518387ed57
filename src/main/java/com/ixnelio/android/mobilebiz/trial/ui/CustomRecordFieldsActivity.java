/*
 * Lists the fields of one custom record, showing each field's name and name id, and opens the
 * field editor for a tapped row. The record id comes from the intent extras. The list cursor is
 * managed by the activity. A long press opens a context menu: edit opens the editor, and delete
 * removes the field and then opens the record screen.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseSimpleListActivity;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

public class CustomRecordFieldsActivity extends BaseSimpleListActivity {

    private int fieldListAction;
    private long customRecordId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customrecord_fields);

        Bundle extra = getIntent().getExtras();

        if (extra != null) {
            fieldListAction = extra.getInt("action");
            customRecordId = extra.getLong("customrecord");
        }

        // Long presses on list rows now open the menu built in onCreateContextMenu.
        registerForContextMenu(getListView());

        // Handing the cursor to startManagingCursor ties its lifecycle to this activity, so it is
        // not closed here.
        Cursor cursor = session.getCustomRecordFields(customRecordId);
        startManagingCursor(cursor);

        String[] from = {"cf_name", "cf_nameid"};
        int[] to = {R.id.text1, R.id.text2};
        SimpleCursorAdapter val = new SimpleCursorAdapter(this,
                R.layout.list_item_simple, cursor, from, to);

        setListAdapter(val);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // The row id from the adapter identifies the field, and this record's id goes with it.
        AppUtils.openCustomRecordField(this, id, 5, customRecordId);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.ctx_list_customerpayments, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // info.position picks the adapter row, and info.id is that row's id, which the edit and
        // delete items use.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        Cursor cursor = (Cursor) getListAdapter().getItem(info.position);
        long txnId = AppUtils.getLong(cursor, "TNX_ID");

        switch (item.getItemId()) {
            case R.id.menu_edit:
                AppUtils.editCustomRecordField(this, txnId, info.id, customRecordId);
                return true;
            case R.id.menu_delete:
                session.deleteCustomRecordField(info.id);
                AppUtils.openCustomRecordAction(this, customRecordId, 2, "payments");
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    /**
     * Opens the add screen with this record's id.
     */
    public void onAddFieldClick(View view) {
        AppUtils.openAddCustomField(this, customRecordId);
    }
}
