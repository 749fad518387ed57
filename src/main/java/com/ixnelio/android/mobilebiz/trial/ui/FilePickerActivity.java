/*
 * Lets the user browse the device's folders and return either a chosen file or the current folder
 * to the calling activity. currentDirectory is the browser's shared position: list clicks, back
 * presses and folder creation change it and then call refreshListing. refreshListing refills the
 * entries list that the adapter was built on. The caller sets the start folder, an optional base
 * folder, the pick mode, hidden-file display and accepted extensions through intent extras. The
 * picked path comes back under "file_path" with RESULT_OK.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class FilePickerActivity extends ListActivity {
    /**
     * Values of the "pickmode" extra. File mode returns a file and enters folders on click. Folder
     * mode only enters folders, and the current folder is returned through the select button.
     */
    public static int PICK_FILE_MODE = 1; // pickmode
    public static int PICK_FOLDER_MODE = 2;

    protected File currentDirectory;
    /**
     * The same list object is handed to the adapter, so refreshListing refills it in place rather
     * than replacing it.
     */
    protected ArrayList<File> entries;
    protected FilePickerListAdapter adapter;
    protected boolean showHiddenFiles = false;
    protected String[] acceptedExtensions;

    /**
     * Optional lower limit for navigation, compared by exact path string.
     */
    private String basePath;
    private int pickMode;
    private TextView pathText;

    /**
     * listFiles returns null when the folder can't be read, which leaves the list empty. Hidden
     * files are kept only when showHiddenFiles is set, and the result is sorted with
     * FileComparator before the adapter is told to redraw.
     */
    final void refreshListing() {
        entries.clear();
        ExtensionFilenameFilter filter = new ExtensionFilenameFilter(this, acceptedExtensions);
        File[] list = currentDirectory.listFiles(filter);
        if (list != null && list.length > 0) {
            for (File file : list) {
                if (!file.isHidden() || showHiddenFiles) {
                    entries.add(file);
                }
            }

            Collections.sort(entries, new FileComparator(this, (byte) 0));
        }

        adapter.notifyDataSetChanged();

        pathText.setText(currentDirectory.getPath());

        // The up button is re-enabled on every refresh and disabled only when the current path
        // equals basePath, e.g. basePath "/sdcard" with currentDirectory "/sdcard".
        Button upButton = (Button)findViewById(R.id.up_btn);
        upButton.setEnabled(true);

        if (AppUtils.isNotEmpty(basePath) && basePath.equals(currentDirectory.getPath())) {
            upButton.setEnabled(false);
        }
    }

    // Creates a sub folder of the current directory and refreshes the listing.
    static void createFolder(FilePickerActivity activity, String folderName) {
        // mkdirs also creates missing parents. It returns false when the folder already exists,
        // and any exception is treated the same way, so both show the failure toast. The listing
        // is refreshed either way.
        File folder = new File(activity.currentDirectory, folderName);
        boolean created = false;
        try {
            created = folder.mkdirs();
        } catch (Exception e) {
        }
        if (!created) {
            AppUtils.showToast(activity, "Failed to create folder");
        }
        activity.refreshListing();
    }

    public void onAddFolderClick(View v) {
        showDialog(0);
    }

    public void onBackClick(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // At the file-system root getParentFile is null, and the activity closes the normal way.
        // Otherwise a parent equal to basePath stops the move, so back does not step into basePath
        // itself.
        File tempFile = currentDirectory.getParentFile();
        if(tempFile != null) {
            if (AppUtils.isNotEmpty(basePath) && basePath.equals(tempFile.getPath())) {
                return;
            }

            currentDirectory =  currentDirectory.getParentFile();
            refreshListing();
        } else {
            super.onBackPressed();
        }
    }

    public void onCancelClick(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_filepicker_lists);

        pathText = (TextView)findViewById(R.id.path);

        // Start folder precedence: "/" by default, then saved state, then the "file_path" extra.
        // The extra is applied only on a fresh start, so saved state wins after a rotation.
        currentDirectory = new File("/");
        if (savedInstanceState != null) {
            currentDirectory = (File)savedInstanceState.getSerializable("mDirectory");
        }

        entries = new ArrayList<File>();

        adapter = new FilePickerListAdapter(this, this, entries);
        setListAdapter(adapter);

        acceptedExtensions = new String[] {};

        if (savedInstanceState == null && getIntent().hasExtra("file_path")) {
            currentDirectory = new File(getIntent().getStringExtra("file_path"));
        }

        if (getIntent().hasExtra("base_path")) {
            basePath = getIntent().getStringExtra("base_path");
        }

        if (getIntent().hasExtra("pickmode")) {
            // Without this extra pickMode stays 0, which matches neither mode: the folder buttons
            // are shown, but list clicks do nothing.
            pickMode = getIntent().getIntExtra("pickmode", PICK_FILE_MODE);
        }

        if (getIntent().hasExtra("show_hidden_files")) {
            showHiddenFiles = getIntent().getBooleanExtra("show_hidden_files", false);
        }

        if (getIntent().hasExtra("accepted_file_extensions")) {
            ArrayList<String> extArray = getIntent().getStringArrayListExtra("accepted_file_extensions");
            // Converted to an array for ExtensionFilenameFilter; with no extra, the empty array
            // set above is used.
            acceptedExtensions = extArray.toArray(new String[extArray.size()]);
        }

        pathText.setText(currentDirectory.getPath());

        if (pickMode == PICK_FILE_MODE) {
            AppUtils.setViewVisible(this, R.id.btn_selectfolder, false);
            AppUtils.setViewVisible(this, R.id.btn_addfolder, false);
        } else {
            AppUtils.setViewVisible(this, R.id.btn_selectfolder, true);
            AppUtils.setViewVisible(this, R.id.btn_addfolder, true);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
        case 0:
            // Managed dialogs are built once and reused by showDialog, so this EditText and its
            // text persist between openings.
            final EditText folderNameField = new EditText(FilePickerActivity.this);
            ScrollView paddingScroller = AppUtils.wrapInScrollView(this, new EditText[] {folderNameField});

            AlertDialog dialog = new AlertDialog.Builder(FilePickerActivity.this)
            .setTitle("Enter a folder name")
            .setView(paddingScroller)
            .setPositiveButton(R.string.ok, new FolderNameDialogListener(this, folderNameField))
            .setNegativeButton(R.string.cancel, new FilePickerDismissListener(this))
            .create();
            return dialog;
        }
        return super.onCreateDialog(id);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        File item = (File)l.getItemAtPosition(position);

        if (pickMode == PICK_FOLDER_MODE) {
            if(item.isDirectory()) {
                currentDirectory = item;
                refreshListing();
            }
        } else if (pickMode == PICK_FILE_MODE) {
            if(item.isFile()) {
                Intent resultIntent = new Intent();
                // Absolute path here, while onSelectFolderClick returns getPath, which is relative
                // if the start path was.
                resultIntent.putExtra("file_path", item.getAbsolutePath());
                setResult(RESULT_OK, resultIntent);
                finish();
            } else {
                currentDirectory = item;
                refreshListing();
            }
        }
    }

    @Override
    protected void onResume() {
        // The listing is first built here, not in onCreate, and is rebuilt on every return so
        // outside changes show up.
        refreshListing();
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("mDirectory", currentDirectory);
    }

    public void onSelectFolderClick(View v) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("file_path", currentDirectory.getPath());
        setResult(RESULT_OK, resultIntent);
        finish();
    }
}
