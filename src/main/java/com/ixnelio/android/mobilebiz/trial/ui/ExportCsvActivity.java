/*
 * Lets the user pick one of six record types and start a CSV export of it in the background. The
 * chosen type is held as an index into recordTypes. That index comes from the caller's
 * "recordtype" extra or from saved state, or is changed through a single-choice dialog whose
 * listener is given this activity. selectRecordType keeps the button label and the menu in step
 * with the index. When Export is chosen, onDoExportClick turns the index back into a type key and
 * builds a file name from the button label. It then passes the type, name, path, filter and e-mail
 * flag to ExportService and closes the screen.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseActivity_;
import com.ixnelio.android.mobilebiz.trial.services.ExportService;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ExportCsvActivity extends BaseActivity_ {
    /**
     * Order matters: an index here must match both the "recordtype" keys read in onCreate and the
     * type keys chosen in onDoExportClick. For example, index 3 is "Sales orders" and
     * "salesorder".
     */
    private String[] recordTypes = new String[] { "Customers", "Items", "Quotes", "Sales orders", "Cash sales", "Invoices" };
    private String exportFolderPath;
    private Button recordTypeButton;
    private CheckBox sendToEmailBox;
    private String filter;
    /**
     * Index into recordTypes. It starts at 0, so Customers is preselected when no extra or saved
     * state sets it. A negative value hides the Export menu item.
     */
    private int selectedExportType;
    private boolean sendToEmail;

    /**
     * A negative position still updates the index but leaves the button label as it was. The menu
     * is rebuilt so that Export's visibility follows the new index.
     */
    protected final void selectRecordType(int position) {
        selectedExportType = position;
        if (position >= 0) {
            recordTypeButton.setText(recordTypes[position]);
        }

        invalidateOptionsMenu();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Screens.applyTheme(this);
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        setTitle("Export CSV");

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String recordType = extras.getString("recordtype");
            if (recordType != null) {
                // An unknown key leaves the index unchanged, so the export falls back to
                // Customers.
                if (recordType.equals("customer")) {
                    selectedExportType = 0;
                }
                else if (recordType.equals("item")) {
                    selectedExportType = 1;
                }
                else if (recordType.equals("estimate")) {
                    selectedExportType = 2;
                }
                else if (recordType.equals("salesorder")) {
                    selectedExportType = 3;
                }
                else if (recordType.equals("cashsale")) {
                    selectedExportType = 4;
                }
                else if (recordType.equals("invoice")) {
                    selectedExportType = 5;
                }
            }

            filter = extras.getString("filter");
        }

        // Saved state is read after the intent extras, so after a rotation the user's last choice
        // and filter win over what the caller passed.
        if (savedInstanceState != null) {
            selectedExportType = savedInstanceState.getInt("selectedExportType");
            exportFolderPath = savedInstanceState.getString("exportFolderPath");
            filter = savedInstanceState.getString("filter");
        }

        setContentView(R.layout.activity_export_csv);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // This runs after the restore, so a known export directory always replaces the saved path.
        // The saved value only survives when getExportDirectory returns null.
        File exportDir = AppUtils.getExportDirectory(this);
        if (exportDir != null) {
            exportFolderPath = exportDir.getPath();
        }

        recordTypeButton = (Button)findViewById(R.id.export_csv_recordtypebtn);
        sendToEmailBox = (CheckBox)findViewById(R.id.export_csv_sendtoemail);

        // recordTypeButton must be bound before this call, because it writes the button label.
        selectRecordType(selectedExportType);
        invalidateOptionsMenu();

        createItemPicker(this, Integer.valueOf(43), Integer.valueOf(40));
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch(id) {
        case 1:
            // Opened through showDialog(1) from onRecordTypeClick, with the current index checked.
            AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("Choose one")
            .setSingleChoiceItems(recordTypes, selectedExportType, new ExportCsvDialogListener(this));

            dialog = builder.create();
            break;
        default:
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, 1, Menu.NONE, "Export"), MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, 2, Menu.NONE, "Cancel"), MenuItemCompat.SHOW_AS_ACTION_ALWAYS);

        if (selectedExportType >= 0) {
            menu.findItem(1).setVisible(true);
        } else {
            menu.findItem(1).setVisible(false);
        }

        return true;
    }

    public void onDoExportClick(View target) {
        String fileName = recordTypeButton.getText().toString();
        // The label, not the index, gives the base name. For example, "Cash sales" is followed by
        // the file tag, a dash, the formatted time stamp and ".csv", and the whole name is then
        // lowercased.
        fileName = fileName + AppUtils.getFileTag(preferences, "-") + "-" + new SimpleDateFormat("yyMMdd-kkmmss").format(new Date()) + ".csv";
        fileName = fileName.toLowerCase();

        sendToEmail = sendToEmailBox.isChecked();

        String exportType = null;
        Intent intent = new Intent(this, ExportService.class);
        // An index outside 0 to 5 leaves exportType null, and that null is passed to the service
        // as it is.
        switch(selectedExportType) {
        case 0:
            exportType = "customer";
            break;
        case 1:
            exportType = "item";
            break;
        case 2:
            exportType = "estimate";
            break;
        case 3:
            exportType = "salesorder";
            break;
        case 4:
            exportType = "cashsale";
            break;
        case 5:
            exportType = "invoice";
            break;
        }

        intent.putExtra("exporttype", exportType);
        intent.putExtra("filename", fileName);
        intent.putExtra("filter", filter);
        // Full target path, joining exportFolderPath (from getExportDirectory or saved state) with
        // the generated name.
        intent.putExtra("filepath", exportFolderPath + File.separator + fileName);
        intent.putExtra("sendtoemail", sendToEmail);
        startService(intent);

        // The screen closes at once; the export itself runs in ExportService.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case 1: // Export
            onDoExportClick(null);
            break;
        case 2: // Cancel
        // Cancel and the action bar's home button share the same exit path.
        case android.R.id.home:
            onCancelClick(null);
            break;
        }
        return true;
    }

    public void onRecordTypeClick(View target) {
        showDialog(1);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("selectedExportType", selectedExportType);
        outState.putString("exportFolderPath", exportFolderPath);
        outState.putString("filter", filter);
    }

    /**
     * The checkbox is read only when exporting, so these handlers just rebuild the menu.
     */
    public void onSendToEmailClick(View target) {
        invalidateOptionsMenu();
    }

    public void onSendToSdCardClick(View target) {
        invalidateOptionsMenu();
    }

}
