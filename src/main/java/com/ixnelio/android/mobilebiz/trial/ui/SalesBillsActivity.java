/*
 * Lists the bills linked to one sales transaction inside a list fragment. onCreate takes the
 * transaction id from the host activity's intent extras, and onActivityCreated then queries the
 * bills and binds "itemid" and "quantity" to two text views per row.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseSalesListFragment;

public class SalesBillsActivity extends BaseSalesListFragment {

    private long transactionId;

    @Override
    public void onActivityCreated(Bundle aSavedstate) {
        super.onActivityCreated(aSavedstate);
        addHeaderRow();
        // transactionId stays 0 if the host intent had no extras.
        Cursor c = dataStore.getTransactionBills(transactionId);
        // The host activity manages the cursor, so the fragment does not close it itself.
        getActivity().startManagingCursor(c);
        String[] aFrom =new String[]{
        	    "itemid", 
        	    "quantity"
        	};
        	
        	int[] aTo = new int[] { R.id.text1, R.id.text2 };
        	
        ListAdapter aAdapter =new SimpleCursorAdapter(getActivity(), R.layout.list_item_sales_bills, c, aFrom, aTo);
        setListAdapter(aAdapter );
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getActivity().getIntent().getExtras();
        if (bundle != null) {
            transactionId = bundle.getLong("transaction");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.activity_sales_bills, container, false);
        return root;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
    	 // A click only writes a log entry; it does not open anything.
    	 Log.i("FragmentList", "Item clicked: " + id);
    }

}
