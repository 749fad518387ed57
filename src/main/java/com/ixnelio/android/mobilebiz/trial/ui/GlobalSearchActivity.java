/*
 * Shows the results of a platform search request in a two-line list. Only ACTION_SEARCH intents
 * are handled. The query text and the "context" value in the search's app data decide which store
 * query runs, and the resulting cursor feeds a SimpleCursorAdapter.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.ListActivity;
import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.SimpleCursorAdapter;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.MyApplication;
import com.ixnelio.android.mobilebiz.trial.util.ReportDatabase2;

public class GlobalSearchActivity extends ListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_global_search);

        Intent incomingIntent = getIntent();
        if (Intent.ACTION_SEARCH.equals(incomingIntent.getAction())) {
            MyApplication app = (MyApplication)getApplication();
            ReportDatabase2 store = app.getDataStore();
            Cursor cursor = null;

            String query = incomingIntent.getStringExtra(SearchManager.QUERY);

            Bundle appData = incomingIntent.getBundleExtra(SearchManager.APP_DATA);
            if (appData != null) {
                String indexType = appData.getString("context");

                if ("contacts".equals(indexType)) {
                    cursor = store.searchContacts(query);
                }
                if ("items".equals(indexType)) {
                    cursor = store.searchItems(query);
                }
                // With an unknown context, or with no app data, the cursor stays null and the
                // list shows no rows.
                if ("sales".equals(indexType)) {
                    cursor = store.searchSales(query);
                }
            }

            // Typing on this screen starts a new local search.
            setDefaultKeyMode(DEFAULT_KEYS_SEARCH_LOCAL);
            // Maps the cursor's entityid and email columns onto the two text views of each row.
            setListAdapter(new SimpleCursorAdapter(this, // The Activity context
                    R.layout.simple_list_item_1, // A layout for the list item
                    cursor, // The cursor
                    new String[] { "entityid", "email" }, // A list of columns
                    new int[] { R.id.text1, R.id.text2 } // Layout items
            ));
        }
    }

}
