/*
 * Shows one customer's payments as a list under a fixed header row, with total due, total paid and
 * balance shown above it. onCreate reads the customer id from the intent extras, loads the
 * payments cursor and totals from ListDataStore, and binds four cursor columns to each row through
 * a SimpleCursorAdapter and CustomerPaymentsViewBinder. A row tap or the Edit context item reads
 * the row's TNX_ID and opens the payment editor with it, the row id and the customer id. Delete
 * removes the payment through ListDataStore and then calls AppUtils.deleteEntity. Two button
 * handlers open a new payment or the customer's statement.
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
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseSimpleListActivity;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

/**
 * The Class CustomerPaymentsActivity.
 */
public class CustomerPaymentsActivity extends BaseSimpleListActivity {
    
    /** The action. */
    private int action;

    /** The customer id. */
    private long customerId;

    /**
     * Starts a new payment for the customer read in onCreate; customerId stays 0 if the activity
     * was started without extras.
     */
    public void onAddPaymentClick(View view) {
        AppUtils.openNewPayment(this, customerId);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onContextItemSelected(android.view.MenuItem)
     */
    public boolean onContextItemSelected(MenuItem item) {
        boolean handled = false;
        // The menu info carries the long-pressed row's list position and its adapter row id.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        // list positions include the header row
        Cursor cursor = (Cursor)getListAdapter().getItem(info.position - 1);
        // The transaction id comes from the TNX_ID column, while info.id is the adapter's row id;
        // the editor is given both.
        long transactionId = AppUtils.getLongColumn(cursor, "TNX_ID");
        switch (item.getItemId()) {
            case R.id.menu_edit:
                AppUtils.openEditPayment(this, transactionId, info.id, customerId);
                handled = true;
                break;
            case R.id.menu_delete:
                // The store delete uses the row id first, then AppUtils.deleteEntity is called
                // with the customer id and the literals 2 and "payments" as they stand.
                ListDataStore.deletePayment(info.id);
                AppUtils.deleteEntity(this, customerId, 2, "payments");
                handled = true;
                break;
            default:
                // Any other item goes to the superclass, and its result is returned.
                handled = super.onContextItemSelected(item);
                break;
        }
        return handled;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be in place before the header row and the total TextViews are looked up
        // below.
        setContentView(R.layout.activity_customerpayments);

        Bundle extras = getIntent().getExtras();
        // Without extras, action and customerId keep their default 0.
        if (extras != null) {
            action = extras.getInt("action");
            customerId = extras.getLong("entity");
        }
        // add table header row
        View headerRow = addHeaderRow(R.layout.row_header_simple);
        ((TextView)headerRow.findViewById(R.id.text1)).setText("Payment");
        ((TextView)headerRow.findViewById(R.id.text2)).setText("Amount");
        ((TextView)headerRow.findViewById(R.id.text3)).setText("Date");

        // Long presses on rows now raise the menu built in onCreateContextMenu.
        registerForContextMenu(getListView());

        Cursor c = ListDataStore.getPaymentsCursor(sessionState, customerId);
        // The activity takes over the cursor's lifecycle, so it is not closed by hand here.
        startManagingCursor(c);

        double totalPaid = ListDataStore.getTotalPaid(sessionState, customerId);
        double totalDue = ListDataStore.getTotalDue(sessionState, customerId);
        // Balance is due minus paid: due 500 and paid 320 show 180; an overpaid customer shows a
        // negative value.
        double pending = totalDue - totalPaid;

        TextView txtDue = (TextView)findViewById(R.id.customerview_totaldue);
        TextView txtPaid = (TextView)findViewById(R.id.customerview_totalpaid);
        TextView txtBalance = (TextView)findViewById(R.id.customerview_balance);
        txtDue.setText(numberFormat.format(totalDue));
        txtPaid.setText(numberFormat.format(totalPaid));
        txtBalance.setText(numberFormat.format(pending));

        // Columns and fields pair by index (name to text1, tranamount to text2, trandate to text3,
        // TNX_TRANID to text4), so both arrays must keep the same length and order.
        String[] columns = new String[] {
                "name", "tranamount",
                "trandate", "TNX_TRANID"
        };
        int[] fields = new int[] {
                R.id.text1,
                R.id.text2, R.id.text3,
                R.id.text4
        };
        SimpleCursorAdapter adapter = new SimpleCursorAdapter(this, R.layout.list_item_simple, c, columns, fields);
        // The binder is offered each column before the adapter's default text binding.
        adapter.setViewBinder(new CustomerPaymentsViewBinder(this));
        setListAdapter(adapter);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onCreateContextMenu(android.view.ContextMenu,
     * android.view.View, android.view.ContextMenu.ContextMenuInfo)
     */
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        MenuInflater inflater = getMenuInflater();
        // The inflated Edit and Delete items are handled in onContextItemSelected.
        inflater.inflate(R.menu.ctx_list_customerpayments, menu);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.ListActivity#onListItemClick(android.widget.ListView,
     * android.view.View, int, long)
     */
    protected void onListItemClick(ListView listView, View view, int indexPosition, long idInDb) {
        super.onListItemClick(listView, view, indexPosition, idInDb);
        // Positions count the header row, so the first payment at position 1 reads adapter item 0.
        Cursor cursor = (Cursor)getListAdapter().getItem(indexPosition - 1);
        long transactionId = AppUtils.getLongColumn(cursor, "TNX_ID");
        // The editor opens only when the cursor has at least one row; TNX_ID was read before this
        // move.
        if (cursor.moveToFirst()) {
            AppUtils.openEditPayment(this, transactionId, idInDb, customerId);
        }
    }

    public void onStatementClick(View view) {
        // Opens the statement for the same customer id.
        AppUtils.openStatement(this, customerId);
    }

}
