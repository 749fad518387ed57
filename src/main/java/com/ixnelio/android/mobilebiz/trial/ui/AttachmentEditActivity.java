/*
 * Edits one file attachment record tied to a reference id and type. onCreate takes the reference
 * and path from the intent; when an id is given, it loads the stored record through session and
 * lets that override them. The fields are filled only on first creation. Browse buttons launch
 * pickers whose results come back in onActivityResult and fill the source or target path. Save
 * writes a ContentValues row, updating when an id exists and inserting otherwise, and finishes on
 * success. Delete asks for confirmation in a dialog whose listeners act on this activity.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseActivity_;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

import java.io.File;

public class AttachmentEditActivity extends BaseActivity_ {

    /**
     * Zero means a new record; a positive value makes save update and shows the Delete action.
     */
    long attachmentId;
    private long refId;
    private String refType;
    private String filePath;
    private android.content.res.ColorStateList defaultPathColors;

    /**
     * Colors the path red when it names a file that is not on disk; an empty path is left as it
     * is.
     */
    private void highlightMissingFile() {
        EditText path = ((EditText) findViewById(R.id.attach_path));
        if (defaultPathColors == null) {
            defaultPathColors = path.getTextColors();
        }
        String fn = AppUtils.getText(path);
        if (AppUtils.isNotEmpty(fn)) {
            File f = new File(fn);
            if (!f.exists()) {
                path.setTextColor(Color.RED);
            } else {
                path.setTextColor(defaultPathColors);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Request code 1 carries a picked source file and 2 a picked target path. Both read the
        // path from "file_path" and ignore a null intent or one without that extra.
        switch (requestCode) {
        case 1:
            if ((intent != null) && intent.hasExtra("file_path")) {
                // Passing the path through File and getPath normalizes it: doubled and trailing
                // separators are dropped, e.g. "/sdcard//docs/" becomes "/sdcard/docs".
                String filename = new File(intent.getStringExtra("file_path")).getPath();
                EditText path = (EditText) findViewById(R.id.attach_path);
                path.setText(filename);
                // Rechecked at once, since the new path may name a missing file.
                highlightMissingFile();
            }
            break;
        case 2:
            if ((intent != null) && intent.hasExtra("file_path")) {
                String filename = new File(intent.getStringExtra("file_path")).getPath();
                EditText path = (EditText) findViewById(R.id.attach_path_target);
                path.setText(filename);
            }

            break;
        default:
            break;
        }
    }

    public void onBrowseClick(View view) {
        String id = ((EditText) findViewById(R.id.attach_path)).getText().toString();
        // The picker opens in the folder of the current path. A bare name such as "a.pdf" has no
        // parent, and any failure is caught; in both cases the picker gets null.
        String currentDirectory = null;
        try {
            File f = new File(id);
            currentDirectory = f.getParent();
        } catch (Exception e) {
            currentDirectory = null;
        }
        AppUtils.pickFile(this, currentDirectory);
    }

    public void onBrowseTargetClick(View view) {
        String id = ((EditText) findViewById(R.id.attach_path_target)).getText().toString();
        // A target outside the attachments root is replaced by the root itself. For example, with
        // root /sdcard/att a target of /tmp/x becomes /sdcard/att, as does an empty target.
        String root = AppUtils.getAttachmentsRoot(this, sessionState);
        try {
            new File(id);
            if (id != null) {
                if (!id.startsWith(root)) {
                    id = new File(root).getPath();
                }
            }
        } catch (Exception e) {
            id = null;
        }
        AppUtils.pickTargetFile(this, root, id);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Screens.applyTheme(this);
        super.onCreate(savedInstanceState);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        setTitle("File Attachment");

        setContentView(R.layout.activity_attachments_edit);
        // Keeps the soft keyboard from opening when the screen appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        Intent intent = getIntent();

        // These extras describe a new record: the reference id (0 if absent), the reference type
        // and a starting file path.
        refId = intent.getLongExtra("ref", 0);
        refType = intent.getStringExtra("reftype");
        String path = intent.getStringExtra("filepath");
        String desc = "";
        boolean isPublic = false;

        AppUtils.getAttachmentsRoot(this, sessionState);

        attachmentId = intent.getLongExtra("id", 0);

        // For an existing record the stored values replace the extras; if the cursor has no row,
        // the extras stay in use.
        if (attachmentId > 0) {
            Cursor sc = session.getAttachment(attachmentId);
            if (sc.moveToFirst()) {
                refId = AppUtils.getLong(sc, "at_refid");
                refType = AppUtils.getString(sc, "at_reftype");
                filePath = path = AppUtils.getString(sc, "at_path");
                desc = AppUtils.getString(sc, "at_desc");
                isPublic = AppUtils.getBoolean(sc, "at_ispublic");
            }
            // Closed whether or not a row was found.
            sc.close();
        }

        // Runs only on first creation. After recreation the views restore their own saved state,
        // and setting them again would discard the user's edits.
        if (savedInstanceState == null) {
            // default description is the file name
            if (AppUtils.isNotEmpty(path)) {
                if (AppUtils.isEmpty(desc)) {
                    // For example, /sdcard/docs/report.pdf gives report.pdf.
                    desc = new File(path).getName();
                }
            }

            ((EditText) findViewById(R.id.attach_path)).setText(path);
            ((EditText) findViewById(R.id.attach_description)).setText(desc);
            ((CheckBox) findViewById(R.id.attach_public)).setChecked(isPublic);

        }

        // Both path fields are disabled, so paths change only through the browse pickers.
        ((EditText) findViewById(R.id.attach_path)).setEnabled(false);
        EditText path_sheet = ((EditText) findViewById(R.id.attach_path_target));
        path_sheet.setEnabled(false);

        // Runs on every creation, including after a restore, so a path whose file is gone is
        // recolored.
        highlightMissingFile();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
        case 1: {
            return new AlertDialog.Builder(this).setMessage("Really delete this record?")
                    .setPositiveButton(R.string.yes, new AttachmentDeleteListener(this))
                    .setNegativeButton(R.string.no, new AttachmentEditCancelListener(this)).create();
        }
        default:
            return super.onCreateDialog(id);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // create menu to be displayed in the ActionBar

        android.support.v4.view.MenuItemCompat.setShowAsAction(
                menu.add(Menu.NONE, 1, Menu.NONE, "Save").setIcon(R.drawable.actbar_content_save),
                MenuItem.SHOW_AS_ACTION_ALWAYS);
        android.support.v4.view.MenuItemCompat.setShowAsAction(
                menu.add(Menu.NONE, 2, Menu.NONE, "Delete").setIcon(R.drawable.actbar_content_discard),
                MenuItem.SHOW_AS_ACTION_ALWAYS);

        android.support.v4.view.MenuItemCompat.setShowAsAction(
                menu.add(Menu.NONE, 3, Menu.NONE, "Cancel").setIcon(R.drawable.actbar_content_remove),
                MenuItem.SHOW_AS_ACTION_ALWAYS);
        // Delete is offered only for a stored record.
        menu.findItem(2).setVisible(attachmentId > 0);

        return true;
    }

    @Override
    public void onDeleteClick(View v) {
        showDialog(1);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // for click on the ActionBar items
        switch (item.getItemId()) {
        case android.R.id.home:
            onCancelClick(null);
            return true;
        case 1:
            onSaveClick(null);
            return true;
        case 3:
            onCancelClick(null);
            return true;
        case 2:
            onDeleteClick(null);
            return true;
        default:
            // Every item, including unknown ones, is reported as handled.
            return true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rechecked on each return to the screen, since the file may have been removed meanwhile.
        highlightMissingFile();
    }

    @Override
    public void onSaveClick(View v) {
        String filename = ((EditText) findViewById(R.id.attach_path)).getText().toString();
        String desc = ((EditText) findViewById(R.id.attach_description)).getText().toString();
        boolean isPublic = ((CheckBox) findViewById(R.id.attach_public)).isChecked();

        // An empty path stops the save with a message.
        if (AppUtils.isEmpty(filename)) {
            AppUtils.showToast(this, "File is required");
            return;
        }

        ContentValues cv = new ContentValues();
        cv.put("at_company", sessionState.getCompanyId());
        cv.put("at_desc", desc);
        cv.put("at_ispublic", AppUtils.toInt(isPublic));
        cv.put("at_refid", refId);
        cv.put("at_reftype", refType);

        File id = new File(filename);
        // A picked attachments folder gets a copy of the file, and the copy is the one attached.
        String folder = ((EditText) findViewById(R.id.attach_path_target)).getText().toString();
        File copy = new File(folder, id.getName());
        if (AppUtils.isNotEmpty(folder) && !copy.equals(id) && AppUtils.copyFile(id, copy)) {
            id = copy;
        }
        // The path is stored in the normalized form that File gives.
        cv.put("at_path", id.getPath());
        // An empty description becomes the file name.
        if (AppUtils.isEmpty(desc)) {
            cv.put("at_desc", id.getName());
        }

        // Update when an id exists, otherwise insert. An insert counts as successful only when the
        // new id is positive. Either success closes the screen, and a failure keeps it open with a
        // message.
        if (attachmentId > 0) {
            cv.put("_id", attachmentId);

            sessionState.getCompanyId();
            boolean result = session.updateAttachment(attachmentId, cv);

            if (result) {
                AppUtils.showToast(this, "Record was updated");
                finish();
            } else {
                AppUtils.showToast(this, "Failed to update record");
            }
        } else {
            sessionState.getCompanyId();
            long newItemId = session.insertAttachment(cv);

            if (newItemId > 0) {
                AppUtils.showToast(this, "Record was added");
                finish();
            } else {
                AppUtils.showToast(this, "Failed to add record");
            }
        }
    }
}
