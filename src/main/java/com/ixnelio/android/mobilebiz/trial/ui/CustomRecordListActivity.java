/*
 * Shows all custom records as a searchable list of name and name id with a count header. Tapping a
 * row opens that record's field list. The adapter binds the inherited cursor field, and the query
 * methods supply the rows for the full list and for searches.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseSearchableListActivity;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

public class CustomRecordListActivity extends BaseSearchableListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_taxcode_list);
        addCountBoxHeader();
        setCustomTitle();

        registerForContextMenu(getListView());
        initSearchBox();
    }

    /**
     * Opens the list home and then finishes, so this screen is not left on the back stack.
     */
    public void onListClick(View view) {
        AppUtils.openListHome(this);
        finish();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // The row id is passed as the custom record's id.
        AppUtils.openCustomRecordFields(this, id);
    }

    @Override
    public void onAddClick(View view) {
        AppUtils.openAddCustomRecord(this);
    }

    @Override
    protected final Cursor queryCursor(String filter) {
        // The records whose name or name id hold the filter text.
        return session.searchCustomRecords(filter);
    }

    @Override
    protected final CursorAdapter createAdapter() {
        String[] from = {"cr_name", "cr_nameid"};
        int[] to = {R.id.text1, R.id.text2};
        return new SimpleCursorAdapter(this, R.layout.row_2col, cursor, from, to);
    }

    @Override
    protected final Cursor queryAll() {
        return session.getAllCustomRecords();
    }
}
