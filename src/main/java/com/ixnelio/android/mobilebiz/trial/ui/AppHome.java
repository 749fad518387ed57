/*
 * Acts as the app's home dashboard. Button handlers named in the layout forward to AppUtils list
 * screens or start ManageDataActivity and PreferencesActivity, and the options menu adds manage
 * data, lists, support, about and settings. A new sale starts with a managed dialog that lists
 * sale types from a string array, and AppHomeMenuListener handles the choice. The list-type and
 * progress dialogs are built the same way, by id. The arrays are loaded in onCreate, so they exist
 * before any dialog is created.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseActivity;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

public class AppHome extends BaseActivity {

    /**
     * These ids are passed to showDialog and mapped to dialogs in onCreateDialog; other ids go to
     * the superclass.
     */
    private static final int DIALOG_SELECT_SALETYPE = 0;
    private static final int DIALOG_SELECT_LISTTYPE = 1;
    private static final int DIALOG_PROGRESS = 3;

    private View bodyView;
    private String[] saleTypes, listTypes;
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_apphome);

        // The dialog rows come straight from these arrays, so their order decides which index the
        // listener receives for a tap.
        saleTypes = getResources().getStringArray(R.array.entries_list_transactiontypes_add);
        listTypes = getResources().getStringArray(R.array.entries_list_listtypes);
        bodyView = findViewById(R.id.body_main);
        bodyView.setVisibility(View.VISIBLE);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        case DIALOG_SELECT_SALETYPE:
            dialog = new AlertDialog.Builder(this).setTitle(R.string.select_saletype)
                    .setItems(saleTypes, new AppHomeMenuListener(this)).create();
            break;
        // The list-type dialog has the same shape as the sale-type one but uses its own listener,
        // AppHomeMenuListener2.
        case DIALOG_SELECT_LISTTYPE:
            dialog = new AlertDialog.Builder(this).setTitle(R.string.select_listtype)
                    .setItems(listTypes, new AppHomeMenuListener2(this)).create();
            break;
        case DIALOG_PROGRESS: {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Initializing database...");
            // Indeterminate because no progress amount is reported; cancelable lets the user
            // dismiss it with Back.
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(true);
            dialog = progressDialog;

        }
            break;
        default:
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.option_view_apphome, menu);
        return true;
    }

    public void onListCashSalesClick(View v) {
        AppUtils.listCashSales(this);
    }

    public void onListInvoicesClick(View v) {
        AppUtils.listInvoices(this, true);
    }

    public void onListQuotesClick(View v) {
        AppUtils.listQuotes(this, true);
    }

    public void onListSalesOrdersClick(View v) {
        AppUtils.listSalesOrders(this, true);
    }

    public void onListTransactionsClick(View v) {
        AppUtils.listTransactions(this);
    }

    public void onListsClick(View v) {
        AppUtils.showLists(this);
    }

    public void onManageDataClick(View v) {
        Intent intent = new Intent(this, ManageDataActivity.class);
        // With CLEAR_TOP, if ManageDataActivity is already in the task, the activities above it
        // are closed and that instance is brought forward. No second copy is stacked. The
        // menu_managedb path below starts it without this flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public void onNewSaleClick(View v) {
        // As a managed dialog, it is built once by onCreateDialog and reused on later clicks.
        showDialog(DIALOG_SELECT_SALETYPE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts true so each handled case only needs to break; unknown items take the superclass
        // result.
        boolean handled = true;
        switch (item.getItemId()) {
        case R.id.menu_managedb:
            startActivity(new Intent(this, ManageDataActivity.class));
            break;
        case R.id.menu_lists:
            AppUtils.showLists(this);
            break;
        case R.id.menu_support:
            // Opens the support forum in whatever app handles ACTION_VIEW for that address.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://support.example/forum")));
            break;
        case R.id.menu_about:
            startActivity(new Intent(this, InfoActivity.class));
            break;
        case R.id.menu_settings:
            startActivity(new Intent(this, PreferencesActivity.class));
            break;
        default:
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Reaches the same screen as the settings menu item, for a button in the layout.
     */
    public void onSettingsClick(View view) {

        startActivity(new Intent(this, PreferencesActivity.class));
    }

}
