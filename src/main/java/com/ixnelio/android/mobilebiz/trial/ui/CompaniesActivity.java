/*
 * Lists the companies from the data store and manages them. Tapping a row makes that company
 * current and returns home, the context menu edits or deletes a company, and the action bar adds
 * one. Deletion first tries a plain delete; when the store throws AppException, it remembers the
 * id and asks in dialog 2 whether to remove the company with its records. The default company is
 * never deleted from here. The four copy flags survive recreation through the instance state, and
 * onResume reloads the list so changes made on other screens appear.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseSimpleListActivity_;
import com.ixnelio.android.mobilebiz.trial.util.AppException;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.util.CompanySettings;

public class CompaniesActivity extends BaseSimpleListActivity_ {

    /**
     * Id of the company picked in the context menu: the one whose plain delete failed with
     * AppException (set just before dialog 2 is shown) or the one to copy from (dialog 3).
     */
    long companyId;
    /**
     * Copy choices that are saved and restored with the instance state.
     */
    boolean copySettings, copyLists, copyCustomers, copyItems;
    /**
     * Cursor behind the current list adapter, closed when the list is reloaded.
     */
    private Cursor companyCursor;

    /**
     * Builds a new cursor and adapter on every call, replacing the previous one. co_name is bound
     * to text1 and co_isdefault to text2, with CompanyListViewBinder deciding how each column is
     * bound.
     */
    final void loadCompanyList() {
        Cursor cursor = dataStore.getCompanies();
        String[] from = new String[] { "co_name", "co_isdefault" };
        int[] to = new int[] { R.id.text1, R.id.text2 };
        SimpleCursorAdapter adapter =
                new SimpleCursorAdapter(this,
                        R.layout.simple_list_item_1, cursor, from, to);

        adapter.setViewBinder(new CompanyListViewBinder(this));

        this.setListAdapter(adapter);

        if (companyCursor != null && companyCursor != cursor)
            companyCursor.close();
        companyCursor = cursor;
    }

    @Override
    protected final void onItemClick(ListView l, View v, int position,
                                         long id) {

        super.onItemClick(l, v, position, id);

        // The id is the row id from the adapter's cursor, so the tapped company becomes current.
        // finish removes this list from the back stack.
        this.dataStore.setCurrentCompany(id);

        AppUtils.goHome(this);
        finish();
    }

    protected final void startCompanyTask() {
        new CompanyCopyTask(this).execute();
    }

    public void onAddClick(View view) {
        AppUtils.openAddCompany(this, 1);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The menu info carries the list row id of the long-pressed company.
        AdapterView.AdapterContextMenuInfo minfo = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();

        boolean handled = false;

        switch (item.getItemId()) {
            case 1:
                AppUtils.openEditCompany(this, minfo.id, 1);
                handled = true;
                break;
            case 3:
                // Checked again even though the menu hides delete for the default company; in that
                // case dialog 1 explains that it cannot be deleted.
                long defaultid = this.dataStore.getDefaultCompanyId();
                if (defaultid == minfo.id) {
                    this.showDialog(1);
                    handled = true;
                } else {
                    try {
                        // This is the first, plain attempt. If the store refuses with
                        // AppException, the id is kept and dialog 2 offers to delete the company
                        // together with all its records.
                        boolean del = dataStore
                                .deleteCompany(
                                        minfo.id, false);

                        AppUtils.showToast(this, del ? "Company was deleted"
                                : "Failed to delete company");
                        // Reloaded after either outcome of the plain delete, so a removed row
                        // disappears from the list.
                        this.loadCompanyList();
                    } catch (AppException e) {
                        companyId = minfo.id;
                        this.showDialog(2);
                    }
                    handled = true;
                }
                break;
            case 2:
                companyId = minfo.id;
                this.showDialog(3);
                handled = true;
                break;
            default:
                handled = super.onContextItemSelected(item);
                break;
        }

        return handled;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so that it affects the views inflated
        // afterwards.
        Screens.applyTheme(this);
        super.onCreate(savedInstanceState);

        ActionBar actbar = getSupportActionBar();
        actbar.setDisplayHomeAsUpEnabled(true);
        actbar.setDisplayShowTitleEnabled(false);
        actbar.setDisplayShowHomeEnabled(Screens.isLogoShown(this));

        this
                .setContentView(
                        R.layout.activity_company_list);

        setTitle(getString(R.string.title_manage_companies));

        // Long-presses on rows open the menu built in onCreateContextMenu.
        this.registerForContextMenu(getListView());

        // The copy flags are only restored after recreation; on a fresh start they are all false.
        if (savedInstanceState != null) {
            copySettings = savedInstanceState
                    .getBoolean("copySettings");
            copyLists = savedInstanceState
                    .getBoolean("copyLists");
            copyCustomers = savedInstanceState
                    .getBoolean("copyCustomers");
            copyItems = savedInstanceState
                    .getBoolean("copyItems");
        }

        this.loadCompanyList();

        this
                .createAdapter(this, 35, 30);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo minfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        long id = minfo.id;

        // Loads the company to title the menu. An empty name falls back to a default title built
        // from the id, e.g. id 4 passes "4" to AppUtils.getDefaultTitle.
        CompanySettings cs = dataStore
                .getCompany(
                        id, false);
        menu.setHeaderTitle(AppUtils.hasText(cs.getName()) ? cs
                .getName() : AppUtils.getDefaultTitle(this, id + ""));
        menu.add(1, 1, 1, "Edit company");

        long defaultid = this.dataStore.getDefaultCompanyId();

        // Delete is offered only for companies other than the default, which matches the id 3
        // check in onContextItemSelected.
        if (defaultid != id)
            menu.add(1, 3, 3, "Delete company");
        if (id != this.repository.getId())
            menu.add(1, 2, 2, "Copy into the current company");
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        String[] options;

        switch (id) {
            case 1:
                // Shown when the default company is picked for deletion, with a single OK button.
                dialog = new AlertDialog.Builder(this)
                        .setTitle(
                                "Delete company")
                        .setMessage(
                                "This is the default company that comes with the app and cannot be deleted.")
                        .setPositiveButton(
                                getString(R.string.ok),
                                new CompaniesOptionsCancelListener(
                                        this)).create();

                break;
            case 2:
                // Asked after a plain delete failed with AppException; yes goes to
                // CompanyDeleteListener and no goes to CompanyDeleteCancelListener.
                dialog = new AlertDialog.Builder(this)
                        .setTitle(
                                "Delete company")
                        .setMessage(
                                "Records are associated with this company. Would you like to delete the company and all its records?")
                        .setPositiveButton(
                                getString(R.string.yes),
                                new CompanyDeleteListener(
                                        this))
                        .setNegativeButton(
                                getString(R.string.no),
                                new CompanyDeleteCancelListener(
                                        this)).create();

                break;
            case 3:
                // Option labels come from the company_copy_options array and are also handed to
                // the multi-choice listener; no item starts checked.
                options = this.getResources().getStringArray(
                        R.array.company_copy_options);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(
                                "Copy from company")
                        .setMultiChoiceItems(options, null,
                                new CompanyCopyOptionsListener(
                                        this, options))
                        .setPositiveButton(
                                "Copy now",
                                new CompaniesRefreshListener(
                                        this))
                        .setNegativeButton(
                                getString(R.string.cancel),
                                new CompaniesDialogDismissListener(
                                        this)).create();
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem addact = null, cancelact = null;

        addact = menu.add(0, 1, 0, "Add")
                .setIcon(R.drawable.actbar_content_new);
        MenuItemCompat.setShowAsAction(
                addact, MenuItem.SHOW_AS_ACTION_ALWAYS);
        cancelact = menu.add(0, 2, 0, "Cancel")
                .setIcon(R.drawable.actbar_content_remove);
        MenuItemCompat.setShowAsAction(
                cancelact, MenuItem.SHOW_AS_ACTION_ALWAYS);

        addact = menu.findItem(1);
        MenuItemCompat.setShowAsAction(addact,
                MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        cancelact = menu.findItem(2);
        MenuItemCompat.setShowAsAction(cancelact,
                MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Ids 1 and 2 match the Add and Cancel items created in onCreateOptionsMenu, and home goes
        // to the home screen. Every id, known or not, is reported as handled.
        switch (item.getItemId()) {
            case 1:
                this.onAddClick(null);
                break;
            case 2:
                this.onCancelClick(null);
                break;
            case android.R.id.home:
                AppUtils.goHome(this);
                break;
            default:
                break;
        }

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs right after onCreate, and again when the user returns from the add and edit
        // screens, so their changes show in the list.
        this.loadCompanyList();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys match the ones onCreate reads back.
        outState.putBoolean("copySettings", copySettings);
        outState.putBoolean("copyLists", copyLists);
        outState.putBoolean("copyItems", copyItems);
        outState.putBoolean("copyCustomers", copyCustomers);
    }
}
