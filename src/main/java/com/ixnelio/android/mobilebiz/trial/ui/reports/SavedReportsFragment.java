/*
 * Lists the current company's saved reports and handles the actions on them. ReportsLoadTask loads
 * the list and installs a cursor adapter, and after a delete, copy, dashboard toggle or
 * summary-count toggle the list is reloaded from the store. A long press opens a context menu
 * whose items are shown or hidden from the pressed row's flags; delete first asks for confirmation
 * through DeleteReportDialog2, which calls back into onReportDeleted. The filter action builds
 * filter and sort field lists that depend on the report type, tells the host activity which report
 * was picked and opens the filter/sort screen. updateCriteria stores criteria returned in an
 * Intent as JSON on the report.
 */
package com.ixnelio.android.mobilebiz.trial.ui.reports;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseListFragment;
import com.ixnelio.android.mobilebiz.trial.ui.dialog.ConfirmDialogFragment;
import com.ixnelio.android.mobilebiz.trial.ui.CheckableItem;
import com.ixnelio.android.mobilebiz.trial.ui.SalesFilterParams;
import com.ixnelio.android.mobilebiz.trial.ui.SalesSearchFilter;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.util.ReportField;

import java.util.ArrayList;

public final class SavedReportsFragment extends BaseListFragment {

    /**
     * Set from the host activity in onAttach; within this class it is used only to report the id
     * of the report picked for filtering.
     */
    private ReportsCallbacks2 callbacks;
    /**
     * Id of the report last opened for filtering; saved and restored under "selectedId" so it
     * survives recreation.
     */
    private long selectedReportId;

    /**
     * Each call starts a new AsyncTask, which replaces the list adapter when it finishes.
     */
    private void reloadReports() {
        new ReportsLoadTask(this).execute();
    }

    /**
     * Each entry's key is the field name with a table alias prefix, here "t.", so a field named
     * total becomes "t.total", and its label is the display text; an empty field list gives an
     * empty result.
     */
    private ArrayList<CheckableItem> buildTableFilters() {
        ArrayList<CheckableItem> filters = new ArrayList<CheckableItem>();
        ArrayList<ReportField> flist = dataStore.getTransactionFields(repository.getCompanyId());
        if (flist.size() > 0) {
            for (int i = 0; i < flist.size(); i++) {
                ReportField f = flist.get(i);
                filters.add(new CheckableItem("t." + f.getFieldName(), f.getLabel()));
            }
        }
        return filters;
    }

    /**
     * Same shape as buildTableFilters, using item fields with the "i." prefix.
     */
    private ArrayList<CheckableItem> buildItemFilters() {
        ArrayList<CheckableItem> filters = new ArrayList<CheckableItem>();
        ArrayList<ReportField> flist = dataStore.getItemFields(repository.getCompanyId());
        if (flist.size() > 0) {
            for (int i = 0; i < flist.size(); i++) {
                ReportField f = flist.get(i);
                filters.add(new CheckableItem("i." + f.getFieldName(), f.getLabel()));
            }
        }
        return filters;
    }

    /**
     * Same shape, using product fields with the "pr." prefix.
     */
    private ArrayList<CheckableItem> buildProductFilters() {
        ArrayList<CheckableItem> filters = new ArrayList<CheckableItem>();
        ArrayList<ReportField> flist = dataStore.getProductFields(repository.getCompanyId());
        if (flist.size() > 0) {
            for (int i = 0; i < flist.size(); i++) {
                ReportField f = flist.get(i);
                filters.add(new CheckableItem("pr." + f.getFieldName(), f.getLabel()));
            }
        }
        return filters;
    }

    /**
     * Same shape, using transaction line fields with the "tl." prefix.
     */
    private ArrayList<CheckableItem> buildTitleFilters() {
        ArrayList<CheckableItem> filters = new ArrayList<CheckableItem>();
        ArrayList<ReportField> flist = dataStore.getTransactionLineFields(repository.getCompanyId());
        if (flist.size() > 0) {
            for (int i = 0; i < flist.size(); i++) {
                ReportField f = flist.get(i);
                filters.add(new CheckableItem("tl." + f.getFieldName(), f.getLabel()));
            }
        }
        return filters;
    }

    /**
     * Same shape, using customer fields with the "c." prefix.
     */
    private ArrayList<CheckableItem> buildCustomerFilters() {
        ArrayList<CheckableItem> filters = new ArrayList<CheckableItem>();
        ArrayList<ReportField> flist = dataStore.getCustomerFields(repository.getCompanyId());
        if (flist.size() > 0) {
            for (int i = 0; i < flist.size(); i++) {
                ReportField f = flist.get(i);
                filters.add(new CheckableItem("c." + f.getFieldName(), f.getLabel()));
            }
        }
        return filters;
    }

    /**
     * Update Search Criteria for this report
     */
    public void updateCriteria(long reportId, Intent returnedIntent, int resultCode) {
        // Only a RESULT_OK with a non-null Intent that carries a "criteria" extra, plus a non-zero
        // report id, writes to the store; any other case returns with no message.
        if (resultCode == Activity.RESULT_OK) {
            if (returnedIntent != null) {
                SalesFilterParams criteria = (SalesFilterParams) returnedIntent
                        .getSerializableExtra("criteria");
                if (criteria != null && reportId != 0) {
                    ContentValues values = new ContentValues();
                    values.put(BaseColumns._ID, reportId);
                    // The criteria go into rpt_criteria as JSON, the same column the filter action
                    // reads back and parses with SalesSearchFilter.
                    values.put("rpt_criteria", criteria.toJson());
                    boolean success = dataStore.updateReport(values);
                    AppUtils.showMessage(getActivity(),
                            success ? "Report was updated" : "Failed to update the report");
                }
            }
        }
    }

    /**
     * Deletes the report with the given id and reloads the list.
     */
    public void onReportDeleted(String id) {
        if (id != null) {
            // Long.valueOf throws NumberFormatException on text that is not a number; the delete
            // menu action stores the id with String.valueOf(long), which parses back to the same
            // value.
            long reportId = Long.valueOf(id);
            boolean success = dataStore.deleteReport(reportId);
            AppUtils.showMessage(getActivity(), success ? "Report was deleted" : "Failed to delete report");
            // The list reloads even when the delete failed.
            reloadReports();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host activity that does not implement the interface fails here at attach time with a
        // ClassCastException naming that activity.
        try {
            this.callbacks = (ReportsCallbacks2) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement ReportsFragment.Callbacks");
        }

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info;
        // The menu is registered on the list view in onViewCreated, so the menu info is the
        // adapter's info, and info.id is the row id of the pressed report.
        info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId()) {
            case R.id.menu_delete:
                long reportId = info.id;
                // The row id goes into the arguments as a decimal string, the form onReportDeleted
                // parses back with Long.valueOf.
                ConfirmDialogFragment dialogfrag = new DeleteReportDialog2(this);
                Bundle args = new Bundle();
                args.putString("msg", "Really delete this report?");
                args.putString("id", String.valueOf(reportId));
                dialogfrag.setArguments(args);
                dialogfrag.show(getFragmentManager(), "confirm_dialog");
                return true;
            case R.id.menu_copy:
                // copyReport returns the new id, and 0 or less counts as failure; the list reloads
                // either way.
                long id = dataStore.copyReport(info.id, repository.getCompanyId());
                AppUtils.showMessage(getActivity(), id > 0 ? "Report was copied." : "Failed to copy the report.");
                reloadReports();
                return true;

            // Add and remove both call the same toggle; onCreateContextMenu shows only the one
            // that matches the row's current rpt_dboard value, so the toggle moves the flag the
            // way the label says.
            case R.id.menu_dashboard_add:
                dataStore.toggleDashboard(info.id);
                reloadReports();
                return true;
            case R.id.menu_dashboard_remove:
                dataStore.toggleDashboard(info.id);
                reloadReports();
                return true;
            // Show and hide both toggle rpt_summarycount; onCreateContextMenu shows only the one
            // that matches the current value.
            case R.id.menu_dashboard_showresults:
                dataStore.toggleSummaryCount(info.id);
                reloadReports();
                return true;
            case R.id.menu_dashboard_hideresults:
                dataStore.toggleSummaryCount(info.id);
                reloadReports();
                return true;
            // Editing opens through AppUtils and does not reload here; onResume reloads the list
            // when this fragment resumes.
            case R.id.menu_edit:
                long reportid = info.id;
                AppUtils.editReport(getActivity(), reportid);
                return true;
            case R.id.menu_filter:
                // Stored in the field so it is kept in the saved state and is the id passed to the
                // host below.
                selectedReportId = info.id;
                Cursor c = dataStore.getReport(info.id);
                // -1 means no filter or sort array has been chosen; a type that matches no branch
                // keeps both at -1, so no filter screen opens.
                int fltrArrayId = -1;
                int orderbyArrayId = -1;
                // If the report row is not found, nothing opens, but the cursor is still closed
                // below.
                if (c.moveToFirst()) {
                    // Transaction-field filters are the default; types 4, 7 and 8 replace them.
                    ArrayList<CheckableItem> filters = buildTableFilters();
                    int[] btnIds = {
                        R.id.btn_applyandsave
                    };
                    // the report type decides which filter and sort fields are offered
                    int type = AppUtils.getInt(c, "rpt_type");
                    if (type == 1) {
                        fltrArrayId = R.array.sort_rpt_customersales_fields;
                        orderbyArrayId = R.array.sort_rpt_customersales_fields;
                    }
                    else
                    if (type == 2) {
                        fltrArrayId = R.array.sort_rpt_monthlytaxes_fields;
                        orderbyArrayId = R.array.sort_rpt_monthlytaxes_fields;
                    }
                    else
                    if (type == 3) {
                        fltrArrayId = R.array.sort_rpt_customerprofit_fields;
                        orderbyArrayId = R.array.sort_rpt_customerprofit_fields;
                    }
                    else
                    if (type == 6) {
                        fltrArrayId = R.array.sort_rpt_customerpayment_fields;
                        orderbyArrayId = R.array.sort_rpt_customerpayment_fields;
                    }
                    else
                    if (type == 4) {
                        filters = buildItemFilters();
                        fltrArrayId = R.array.sort_rpt_itemssold_fields;
                        orderbyArrayId = R.array.sort_rpt_itemssold_fields;
                    }
                    else
                    if (type == 8) {
                        // Type 8 starts from a new list so the default transaction filters are not
                        // added twice, then combines customer, transaction, transaction line, item
                        // and product fields in that order.
                        filters = new ArrayList<CheckableItem>();
                        filters.addAll(buildCustomerFilters());
                        filters.addAll(buildTableFilters());
                        filters.addAll(buildTitleFilters());
                        filters.addAll(buildItemFilters());
                        filters.addAll(buildProductFilters());
                        fltrArrayId = R.array.sort_rpt_itemssold_details_fields;
                        orderbyArrayId = R.array.sort_rpt_itemssold_details_fields;
                    }
                    else
                    if (type == 7) {
                        filters = buildItemFilters();
                        fltrArrayId = R.array.sort_rpt_iteminventory_fields;
                        orderbyArrayId = R.array.sort_rpt_iteminventory_fields;
                    }
                    if (fltrArrayId >= 0 && orderbyArrayId >= 0) {
                        String criteria = AppUtils.getString(c, "rpt_criteria");
                        // The saved JSON criteria are parsed and then serialized again before they
                        // are handed to the filter screen.
                        SalesSearchFilter filterParams = new SalesSearchFilter(criteria);
                        // The host activity learns the report id before the filter screen opens.
                        callbacks.onReportSelected(selectedReportId);
                        // The same filters list serves as both the filter fields and the sort
                        // fields.
                        AppUtils.showFilterSort(getActivity(), filterParams.toJson(),
                                fltrArrayId, orderbyArrayId, filters, filters, null, btnIds, 1);
                    }
                }
                // Reached on every branch of the filter action, so the report cursor is always
                // closed.
                c.close();
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the id stored by onSaveInstanceState; on a fresh start it stays 0.
        if (savedInstanceState != null) {
            this.selectedReportId = savedInstanceState.getLong("selectedId");
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info;
        info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        menu.setHeaderTitle("Actions");
        getActivity().getMenuInflater().inflate(R.menu.ctx_list_reports, menu);
        int pos = info.position;
        // A cursor adapter's getItem returns its cursor moved to that position, so the columns
        // below are read from the long-pressed report.
        Cursor cursor = (Cursor) getListAdapter().getItem(pos);
        // Dashboard
        boolean isOnDashboard = AppUtils.getBoolean(cursor, "rpt_dboard");
        if (isOnDashboard) {
            AppUtils.setMenuItemVisible(menu, R.id.menu_dashboard_add, false);
            AppUtils.setMenuItemVisible(menu, R.id.menu_dashboard_remove, true);
        } else {
            AppUtils.setMenuItemVisible(menu, R.id.menu_dashboard_add, true);
            AppUtils.setMenuItemVisible(menu, R.id.menu_dashboard_remove, false);
        }

        // Result count summary
        boolean displayResultCount = AppUtils.getBoolean(cursor, "rpt_summarycount");
        if (displayResultCount) {
            AppUtils.setMenuItemVisible(menu, R.id.menu_dashboard_showresults, false);
            AppUtils.setMenuItemVisible(menu, R.id.menu_dashboard_hideresults, true);
        } else {
            AppUtils.setMenuItemVisible(menu, R.id.menu_dashboard_showresults, true);
            AppUtils.setMenuItemVisible(menu, R.id.menu_dashboard_hideresults, false);
        }

        // System reports hide delete and filter; copy, edit and the dashboard toggles are not
        // hidden here.
        boolean isSystem = AppUtils.getBoolean(cursor, "issystem");
        if (isSystem) {
            AppUtils.setMenuItemVisible(menu, R.id.menu_delete, false);
            AppUtils.setMenuItemVisible(menu, R.id.menu_filter, false);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflating with a null root means the layout's root layout parameters are not applied;
        // ListFragment needs this layout to contain a ListView with id android.R.id.list.
        View result = inflater.inflate(R.layout.activity_menu_lists, null);
        return result;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // As in onCreateContextMenu, the adapter item is the cursor moved to the clicked row; its
        // rpt_type decides how AppUtils.openSavedReport opens the report with the given row id.
        Cursor cursor = (Cursor) getListAdapter().getItem(position);
        int rpttype = AppUtils.getInt(cursor, "rpt_type");
        AppUtils.openSavedReport(getActivity(), id, rpttype);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume also shows changes made on screens opened from here.
        reloadReports();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("selectedId", selectedReportId);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getListView needs the view to exist, so the context menu is registered here and not in
        // onCreate.
        registerForContextMenu(getListView());
    }

}
