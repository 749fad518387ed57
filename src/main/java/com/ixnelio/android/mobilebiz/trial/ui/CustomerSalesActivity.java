/*
 * Shows one customer's sales transactions as a read-only list under a fixed header row. onCreate
 * reads the customer id from the intent extras, loads the sales cursor from ListDataStore, and
 * binds four columns to each row through a SimpleCursorAdapter and CustomerSalesViewBinder.
 * Tapping a row opens that transaction by its adapter row id; no context menu is registered.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseSimpleListActivity;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

/**
 * The Class CustomerSalesActivity.
 */
public class CustomerSalesActivity extends BaseSimpleListActivity {
    
    /** The action. */
    private int action;

    /** The customer id. */
    private long customerId;

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before addHeaderRow fills in the header labels.
        setContentView(R.layout.list_transactionlines);

        Bundle extras = getIntent().getExtras();
        // Without extras, action and customerId keep their default 0.
        if (extras != null) {
            action = extras.getInt("action");
            customerId = extras.getLong("entity");
        }
        // add header row view
        View headerRow = addHeaderRow(R.layout.row_header_simple);
        ((TextView)headerRow.findViewById(R.id.text1)).setText("Transaction");
        ((TextView)headerRow.findViewById(R.id.text2)).setText("Total");
        ((TextView)headerRow.findViewById(R.id.text3)).setText("Date");

        Cursor c = ListDataStore.getSalesCursor(sessionState, customerId);
        // The activity takes over the cursor's lifecycle, so it is not closed by hand here.
        startManagingCursor(c);

        // Columns and fields pair by index (tranid to text1, tranamount to text2, trandate to
        // text3, STATUS_NAME to text4); both arrays must stay the same length and in the same
        // order.
        String[] columns = new String[] {
                "tranid", "tranamount",
                "trandate", "STATUS_NAME"
        };
        int[] fields = new int[] {
                R.id.text1,
                R.id.text2, R.id.text3,
                R.id.text4
        };
        SimpleCursorAdapter adapter = new SimpleCursorAdapter(this, R.layout.list_item_simple, c,
                columns, fields);
        // The binder is offered each column before the adapter's default text binding.
        adapter.setViewBinder(new CustomerSalesViewBinder(this));
        setListAdapter(adapter);
    }

    /**
     * Item clicked. Shows the sale.
     *
     * @param l the list view
     * @param v the clicked view
     * @param index the index
     * @param rowDbId the row db id
     */
    protected void onListItemClick(ListView l, View v, int index, long rowDbId) {
        super.onListItemClick(l, v, index, rowDbId);
        // The row id is passed directly, so, unlike position-based lookups, the header row needs
        // no offset here.
        AppUtils.showTransaction(this, rowDbId);
    }

}
