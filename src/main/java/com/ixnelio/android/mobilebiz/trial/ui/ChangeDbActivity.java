/*
 * Lets the user switch the app's database to another file found in the primary and secondary
 * database directories. onCreate builds the parallel lists files and fileNames, which share
 * indexes with selectedIndex; the selection dialog picks an index and updateViews shows it.
 * Pressing change stores the chosen file, shows progress dialog 2 and starts this activity's run
 * method on a new thread, which closes and reopens the session database and then sends message 0
 * to the handler. onDatabaseSwitched completes the switch on the UI side and closes the screen.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseActivity;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

public class ChangeDbActivity extends BaseActivity implements Runnable {

    private Handler handler;

    private TextView fileToView, fileFromView;
    private File selectedFile;
    /**
     * -1 means nothing is selected; otherwise it is an index into both files and fileNames, which
     * are built together and always have the same length and order.
     */
    int selectedIndex = -1;
    private ArrayList<File> files = new ArrayList<>();
    FilenameFilter fileFilter = new SqliteFileFilter(this);

    private ArrayList<String> fileNames = new ArrayList<>();

    private String[] dialogItems;

    public ChangeDbActivity() {
        handler = new ChangeDbHandler(this);
    }

    /**
     * Shows the current database path, or "Not connected" when the session has no file, plus the
     * chosen target. The change button is enabled only while selectedIndex is 0 or more.
     */
    final void updateViews() {

        File f = session.getDbFile();
        if (f != null)
            fileFromView.setText(f.getPath());
        else
            fileFromView.setText("Not connected");

        if (selectedIndex >= 0) {
            File ffile = files.get(selectedIndex);
            fileToView.setText(ffile.getPath());
            AppUtils.setViewEnabled(this, R.id.dbchange_changebtn, true);

        }

        else {
            fileToView.setText("");
            AppUtils.setViewEnabled(this, R.id.dbchange_changebtn, false);
        }
    }

    // Resets the selection, stores the new database path and closes the screen.
    static void onDatabaseSwitched(ChangeDbActivity activity) {
        // Touches dialogs, views and preferences, so it has to run on the UI thread rather than
        // from run(); dialog 2 is the progress dialog opened by onChangeDbClick.
        activity.dismissDialog(2);
        activity.selectedIndex = -1;
        activity.updateViews();
        // commit writes the preference synchronously, so the new path is stored before finish()
        // runs.
        activity.preferences.edit().putString("def_db_pref_file", activity.session.getDbFile().getPath()).commit();
        AppUtils.showToast(activity, "Database was changed.");
        activity.finish();
    }

    public void onChangeDbClick(View view) {

        // Does nothing without a selection; updateViews also keeps the button disabled in that
        // case.
        if (selectedIndex >= 0) {
            File f = files.get(selectedIndex);
            selectedFile = f;
            showDialog(2);
            // The close and reopen work runs off the UI thread while the progress dialog stays up.
            Thread thread = new Thread(this);
            thread.start();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            files = (ArrayList<File>) savedInstanceState.getSerializable("filePaths");
            fileNames = (ArrayList<String>) savedInstanceState.getSerializable("fileNames");
            selectedIndex = savedInstanceState.getInt("selectedFileIndex");
        }

        setContentView(R.layout.activity_dbchange);

        fileToView = (TextView) findViewById(R.id.dbchange_fileto);
        fileFromView = (TextView) findViewById(R.id.dbchange_filefrom);

        // The lists restored above are emptied and rebuilt from disk every time, so only
        // selectedIndex carries over, and it indexes the rebuilt list.
        files.clear();
        fileNames.clear();

        // The open database is left out of the choices by comparing paths while ignoring case.
        String f = session.getDbFile() != null ? session.getDbFile().getPath() : null;
        File[] fs = null;

        File d = AppUtils.getPrimaryDbDir(this);
        if (d != null) {
            fs = d.listFiles(fileFilter);
            // listFiles returns null when the directory cannot be listed, and the fs != null guard
            // then skips the loop; only the files fileFilter admits (.sqlite) are offered.
            for (int i = 0; fs != null && i < fs.length; i++) {
                File ff = fs[i];
                if (!ff.getPath().equalsIgnoreCase(f))
                    files.add(ff);
            }
        }

        d = AppUtils.getSecondaryDbDir(this);
        if (d != null) {
            fs = d.listFiles(fileFilter);
            for (int i = 0; fs != null && i < fs.length; i++) {
                File ff = fs[i];
                if (!ff.getPath().equalsIgnoreCase(f))
                    files.add(ff);
            }
        }

        for (int i = 0; i < files.size(); i++) {
            File ff = files.get(i);
            String fname = ff.getName();
            // The label prefix depends on the path, e.g. /sdcard/x.db becomes "E-x.db" and any
            // other path gets "I-".
            if (ff.getPath().startsWith("/sdcard"))
                fileNames.add("E-" + fname);
            else
                fileNames.add("I-" + fname);
        }

        updateViews();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 1:
                // Dialogs opened through showDialog are created once and then reused, so the item
                // array captures the names at first show; a selectedIndex of -1 preselects
                // nothing.
                dialogItems = fileNames.toArray(new String[fileNames.size()]);
                dialog = new AlertDialog.Builder(this).setTitle("Choose a database")
                        .setSingleChoiceItems(
                                dialogItems, selectedIndex,
                                new ChangeDbSelectListener(
                                        this))
                        .setNegativeButton("Cancel", new ChangeDbCancelListener(
                                this)).create();
                break;
            case 2:
                // Cancelling only hides this dialog; the thread already started keeps running.
                dialog = new ProgressDialog(this);
                ((ProgressDialog) dialog).setMessage("Switching database...");
                ((ProgressDialog) dialog).setIndeterminate(true);
                ((ProgressDialog) dialog).setCancelable(true);
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same keys that onCreate reads back.
        outState.putSerializable("filePaths", files);
        outState.putSerializable("fileNames", fileNames);
        outState.putInt("selectedFileIndex", selectedIndex);
    }

    public void onSelectDbClick(View view) {
        showDialog(1);
    }

    @Override
    public void run() {
        // Runs on the worker thread started by onChangeDbClick; the database is closed before it
        // is opened again.
        session.closeDatabase();
        session.openDatabase(selectedFile);

        // Message 0 goes to the handler built in the constructor; no view is touched on this
        // thread.
        handler.sendEmptyMessage(0);
    }
}
