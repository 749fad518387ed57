/*
 * Lists the file attachments for one reference, given as a reference id and type in the intent
 * extras, or a list-mode variant when "mode" is "list". The title names the referenced
 * transaction, or an all-of-a-type heading when the id is 0. A tapped row's id goes to
 * AppUtils.editAttachment. A context menu edits, moves or discards rows through session and then
 * reloads. Add New picks a file that is added on return, and Add Defaults asks for confirmation
 * first. The list is rebuilt in onResume so changes made elsewhere show up.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseSimpleListActivity_;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

import java.io.File;

public class AttachmentsActivity extends BaseSimpleListActivity_ {

    /**
     * 0 means no single record, which selects the all-of-a-type title.
     */
    long refId = 0;
    String refType;
    boolean listMode;
    private boolean hasRecords;

    /**
     * Called after each change made here and on every resume, so moves, discards and edits appear
     * in the list.
     */
    final void reloadList() {

        setListAdapter(new AttachmentsAdapter(this, this));
    }

    @Override
    protected final void onItemClick(ListView l, View v, int position, long id) {
        AppUtils.editAttachment(this, id);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
        case 1:
            // The picked path is normalized by File and added under this screen's reference id and
            // type.
            if ((intent != null) && intent.hasExtra("file_path")) {
                String filename = new File(intent.getStringExtra("file_path")).getPath();
                AppUtils.addAttachment(this, refId, refType, filename);
            }
            break;
        default:
        }
        super.onActivityResult(requestCode, resultCode, intent);

    }

    public void onAddClick(View v) {
        AppUtils.pickFile(this, null);
    }

    public void onAddDefaultClick(View v) {
        showDialog(2);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // info.id is the adapter row id of the long-pressed row, used as the attachment id.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        switch (item.getItemId()) {
        case 1:
            AppUtils.editAttachment(this, info.id);
            break;
        case 2:
            // true moves the row one way and false, under id 3, the other, matching the Move up
            // and Move down titles.
            dataStore.moveAttachment(info.id, refId, refType, true);
            reloadList();
            break;
        case 3:
            dataStore.moveAttachment(info.id, refId, refType, false);
            reloadList();
            break;
        case 4:
            dataStore.deleteAttachment(info.id);
            reloadList();
            break;
        default:
            break;
        }

        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Screens.applyTheme(this);
        super.onCreate(savedInstanceState);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // "ref" is read only when present, so refId otherwise stays 0.
            if (getIntent().hasExtra("ref")) {
                refId = extras.getLong("ref");
            }
            refType = extras.getString("reftype");
            // Any other mode, or none, gives the per-reference screen.
            listMode = "list".equals(extras.getString("mode"));
        }
        setTitle("File attachments");
        String title = "";

        if (!listMode) {
            // With no reference id, the title is chosen by type: estimate, salesorder, invoice and
            // cashsale each map to their all-records string, and other types leave it empty.
            if (refId == 0) {
                if ("estimate".equals(refType)) {
                    title = getString(R.string.all_quotes);
                }
                if ("salesorder".equals(refType)) {
                    title = getString(R.string.all_salesorders);
                }
                if ("invoice".equals(refType)) {
                    title = getString(R.string.all_invoices);
                }
                if ("cashsale".equals(refType)) {
                    title = getString(R.string.all_cashsales);
                }
            } else {
                Cursor c = null;
                long rid = refId;
                String type = refType;
                // Only the four transaction types have a number to show. For these the title is
                // the transaction's tranid; a missing row or any other type gives a null subtitle.
                if ("cashsale".equals(type) || "salesorder".equals(type) || "estimate".equals(type) || "invoice".equals(type)) {
                    c = dataStore.getTransaction(rid);
                    if (c.moveToFirst()) {
                        title = AppUtils.getString(c, "tranid");
                        c.close();
                    } else {
                        c.close();
                        title = null;
                    }
                } else {
                    title = null;
                }
            }
            actionBar.setTitle(title);
        }

        if (listMode) {
            setContentView(R.layout.activity_attachments_list);
        } else {
            setContentView(R.layout.activity_attachments);
        }

        ListView list = getListView();

        list.setAdapter(new AttachmentsAdapter(this, this));
        // Registering enables the long-press Actions menu built in onCreateContextMenu.
        registerForContextMenu(list);
        if (listMode) {
            Cursor c = dataStore.getDefaultAttachments(refType);
            // Whether default attachments exist for this type decides if Add Defaults shows.
            // Outside list mode this stays false, so the item is hidden.
            hasRecords = c.moveToFirst();
            c.close();
        }

        reloadList();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.setHeaderTitle("Actions");
        // These item ids match the cases in onContextItemSelected: 1 edit, 2 up, 3 down, 4
        // discard.
        menu.add(0, 1, 1, "Edit");
        menu.add(0, 2, 2, "Move up");
        menu.add(0, 3, 3, "Move down");
        menu.add(0, 4, 4, "Discard");
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
        case 2: {
            return new AlertDialog.Builder(this).setMessage("Add default files?").setPositiveButton(R.string.yes, new AttachmentsSaveListener(this)).setNegativeButton(R.string.no, new AttachmentsDialogListener(this)).create();
        }
        default:
            return super.onCreateDialog(id);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // create menu to be displayed in the ActionBar
        android.support.v4.view.MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, 2, Menu.NONE, "Add Defaults"), MenuItem.SHOW_AS_ACTION_ALWAYS);
        android.support.v4.view.MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, 3, Menu.NONE, "Add New"), MenuItem.SHOW_AS_ACTION_ALWAYS);
        android.support.v4.view.MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, 1, Menu.NONE, "Cancel"), MenuItem.SHOW_AS_ACTION_ALWAYS);
        // The menu ids are 2 Add Defaults, 3 Add New and 1 Cancel, as handled in
        // onOptionsItemSelected.
        menu.findItem(2).setVisible(hasRecords);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // for click on the ActionBar items
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            return true;
        case 3:
            onAddClick(null);
            return true;
        case 2:
            onAddDefaultClick(null);
            return true;
        case 1:
            finish();
            return true;
        }
        // Unlisted items are still reported as handled.
        return true;
    }

    public void onRemovePositionClick(View v) {
        showDialog(1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on return picks up attachments added or changed in other screens.
        reloadList();
    }
}
