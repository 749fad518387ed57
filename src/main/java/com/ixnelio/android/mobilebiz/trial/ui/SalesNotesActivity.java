/*
 * Lists the notes attached to one transaction below a header row showing its billing address, memo
 * and the number of the transaction it was created from. The ID comes from the "transaction" extra
 * and the type from the transaction row, and loadNotes passes both with the company ID to
 * session.getTransactionNotes. Tapping a note, or choosing Edit from the long-press menu, opens it
 * through AppUtils.openNote. Discard deletes the note and rebuilds the list, and onAddNoteClick
 * starts a new note for the same transaction.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseSimpleListActivity;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

public class SalesNotesActivity extends BaseSimpleListActivity {
    
    /**
     * Header row added above the list; its address, memo and created-from views are looked up on
     * this view rather than on the activity.
     */
    private View headerView;
    private long transactionId;
    private String transactionType;
    private Cursor transactionCursor;
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Item IDs 1 for Edit and 2 for Discard are the values that onContextItemSelected switches
        // on.
        menu.setHeaderTitle("Actions");
        menu.add(0, 1, 1, "Edit");
        menu.add(0, 2, 2, "Discard");
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // info.id is the row ID of the long-pressed note, taken from the adapter's cursor.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo(); 
        switch (item.getItemId()) {
            case 2:
                this.session.deleteNote(info.id);
                // The list is rebuilt with a fresh query, so the deleted note disappears from the
                // screen.
                loadNotes();
                break;
            case 1:
                AppUtils.openNote(this, info.id, transactionId, transactionType);
                break;
        }
        return true;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        
        this.setContentView(R.layout.activity_transaction_note_list);
        
        //Check if bundle is available
        Bundle extras = getIntent().getExtras();
        transactionId = (extras != null) ? extras.getLong("transaction") : transactionId;
        
        transactionCursor = session.getTransaction(transactionId);
        // Managing the cursor ties its lifecycle to the activity, so unlike the linked cursor
        // below it is not closed by hand.
        startManagingCursor(transactionCursor);
        transactionType = AppUtils.getString(transactionCursor,"trantype");
        long linkId = AppUtils.getLong(transactionCursor, "linkid");
        Cursor originalTran = session.getTransaction(linkId);        
        String createdFrom = "";
        if (originalTran.moveToFirst()) {
            createdFrom = AppUtils.getString(originalTran, "tranid");
        }
        originalTran.close();
        
        //Header view
        headerView = addHeaderRow(R.layout.activity_generic_tab_list);
        
        String address = transactionCursor.getString(transactionCursor.getColumnIndex("billaddress"));
        String memo = transactionCursor.getString(transactionCursor.getColumnIndex("tranmemo"));
        
        TextView txtAddress = (TextView) headerView.findViewById(R.id.tran_address);
        txtAddress.setText(AppUtils.formatAddress(address));
        TextView txtMemo = (TextView) headerView.findViewById(R.id.tran_memo);
        txtMemo.setText(memo);
        TextView txtCreatedFrom = (TextView) headerView.findViewById(R.id.tran_createdfrom);
        txtCreatedFrom.setText(createdFrom);
        
        // Registering the list lets a long press on a note open the menu built in
        // onCreateContextMenu.
        registerForContextMenu(this.getListView()); 
        loadNotes();
    }
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        AppUtils.openNote(this, id, transactionId, transactionType);
    }
    
    private void loadNotes() {
        // Each call runs a new query and builds a new adapter, and every cursor it creates is
        // handed to startManagingCursor.
        Cursor transactionNotes = this.session.getTransactionNotes(this.sessionState.getCompanyId(), transactionId, transactionType);
        startManagingCursor(transactionNotes);
        
        String[] fields = new String[] { "note","date"};
        // The note column goes to text1 and the date column to text2, and SalesNotesDateBinder
        // takes over how rows are bound.
        SimpleCursorAdapter notes = new SimpleCursorAdapter(this, R.layout.list_item_note, transactionNotes, fields, new int[]{R.id.text1, R.id.text2});
        notes.setViewBinder(new SalesNotesDateBinder(this));
        setListAdapter(notes);
    }
    
    public void onAddNoteClick(View v) {
        // The new note carries this transaction's ID and type, like the notes opened through
        // openNote, so it stays attached to the same transaction.
        AppUtils.addNote(this, transactionId, transactionType, 2);
    }
}
