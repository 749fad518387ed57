/*
 * Shows the transactions that match a filter passed in the intent and acts on the row the user
 * taps. The "action" extra chooses the outcome. With 10, the tapped ID goes back to the caller as
 * the "transaction" result extra. With 11 on a purchase order list, confirmation dialog 1 opens,
 * and its buttons are handled by SalesPickConfirmListener and SalesPickCancelListener.
 * receivePurchaseOrder receives a PO in full through the session and opens the resulting
 * transaction, while selectedId keeps the tapped ID across recreation through the saved instance
 * state.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseSimpleListActivity;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

public class SalesPickActivity extends BaseSimpleListActivity {
        
    /**
     * Outcome code from the "action" extra; it is 0 when there are no extras, and 0 matches
     * neither branch in onListItemClick.
     */
    private int action;
    
    private String transactionType;
    /**
     * Built from the "criteria" string extra; it stays null when the intent carries no extras.
     */
    private SalesFilterParams criteria;
   
    /**
     * ID of the last tapped row, written to the saved state and read back in onCreate.
     */
    long selectedId;
    
    // Receives the purchase order in full and opens the resulting transaction
    static void receivePurchaseOrder(SalesPickActivity activity, long id) {
        // The session returns the new transaction's ID, and a value of 0 or below counts as
        // failure that only shows a toast.
        long receivedId = activity.session.receivePurchaseOrder(id, activity.sessionState);
        if (receivedId > 0L) {
            AppUtils.showToast(activity, "PO was received in full");
            AppUtils.openTransaction(activity, receivedId);
        } else {
            AppUtils.showToast(activity, "Failed to receive PO");
        }
    }
    
    protected void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        
        this.setContentView(R.layout.activity_sales_pick);
        
        //Check if bundle is available
        if (savedInstanceState != null) {
            //Get the selected ID from the bundle
            this.selectedId = savedInstanceState.getLong("selectedId");
        }
        
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.transactionType = extras.getString("transactiontype");
            this.action = extras.getInt("action");
            String strFilter = extras.getString("criteria");
            // SalesSearchFilter turns the string extra into the filter that queryTransactions uses
            // below.
            this.criteria = new SalesSearchFilter(strFilter);
        }
        
        String sTranType = AppUtils.getTransactionTypeName(this, transactionType);
        TextView txtTitle = (TextView) findViewById(R.id.header_text);
        // The title is "Select a " followed by the display name of the transaction type.
        txtTitle.setText("Select a " + sTranType);

        Cursor pickerCursor = this.session.queryTransactions(this.criteria, null, this.sessionState.getCompanyId());
        // Managing the cursor ties its lifecycle to the activity, so it is never closed by hand
        // here.
        startManagingCursor(pickerCursor);
        
        String[] fields = new String[] { "tranid","entityid","trandate" };
        // tranid, entityid and trandate map to text1, text2 and text3, and SalesPickDateBinder
        // takes over how they are bound.
        SimpleCursorAdapter data = new SimpleCursorAdapter(this, R.layout.list_sales_pick, pickerCursor, fields, new int[]{R.id.text1, R.id.text2,R.id.text3});
        data.setViewBinder(new SalesPickDateBinder(this));
        this.setListAdapter(data);
        
        TextView countBox = (TextView) findViewById(R.id.countbox);
        // The count view may be missing from the layout, in which case this step is skipped;
        // otherwise it shows the number of rows returned.
        if (countBox != null) {
            countBox.setText(String.valueOf(this.getListAdapter().getCount()));
        }
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        
        Dialog dialog;
        switch(id) {
        // ID 1 is the dialog requested by showDialog(1) in onListItemClick, and any other ID falls
        // back to the superclass.
        case 1:
            dialog = new AlertDialog.Builder(this)
                    .setTitle("Confirm")
                    .setMessage("This will receive this PO. Continue?")
                    .setPositiveButton(R.string.yes, new SalesPickConfirmListener(this))
                    .setNegativeButton(R.string.no, new SalesPickCancelListener(this))
                    .create();
            break;
        default:
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        
        // Stored before branching, so the saved state records the tapped row even when neither
        // branch acts on it.
        this.selectedId = id;
        
        // Action 10 hands the ID back with RESULT_OK and closes the picker.
        if (this.action == 10) {
            Intent intent = new Intent();
            intent.putExtra("transaction", id);
            setResult(RESULT_OK, intent);
            finish();
        } else if (this.action == 11) {
            //Check if this is PO
            if (this.transactionType.equals("purchaseorder")) {
                this.showDialog(1);
            }
        }
    }
    
    @Override
    protected void onSaveInstanceState(Bundle oBundle) {
        // selectedId is written before the superclass call and restored from the same key in
        // onCreate.
        oBundle.putLong("selectedId", this.selectedId);
        super.onSaveInstanceState(oBundle);
    }
}
