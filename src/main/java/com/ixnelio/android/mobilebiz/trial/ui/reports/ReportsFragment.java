/*
 * Lists the saved reports of the current repository in a GridView and handles their context and
 * options menu actions. Each action writes to dataStore and then calls refreshGrid, which builds a
 * new ReportsAdapter that reloads the list from the database, so the grid always reflects stored
 * state. gridView must be set in onViewCreated before refreshGrid runs, which onResume does on
 * every resume. The hosting activity must implement ReportsCallbacks; onAttach enforces this.
 * Deletion goes through DeleteReportDialog, which calls back into onReportDeleted once the user
 * confirms.
 */
package com.ixnelio.android.mobilebiz.trial.ui.reports;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseFragment;
import com.ixnelio.android.mobilebiz.trial.ui.CheckableItem;
import com.ixnelio.android.mobilebiz.trial.ui.SalesFilterParams;
import com.ixnelio.android.mobilebiz.trial.ui.SalesSearchFilter;
import com.ixnelio.android.mobilebiz.trial.ui.dialog.ConfirmDialogFragment;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.util.ReportDatabase2;
import com.ixnelio.android.mobilebiz.trial.util.ReportField;

import java.util.ArrayList;

public final class ReportsFragment extends BaseFragment {
    /**
     * Set in onAttach to the hosting activity; used in the filter action before the filter dialog
     * opens.
     */
    private ReportsCallbacks callbacks;
    /**
     * Assigned in onViewCreated; ItemClickListener and the menu handlers read the adapter from it.
     */
    GridView gridView;
    /**
     * Id of the report last chosen for filtering, written to the saved state bundle.
     */
    private long selectedId;


    /**
     * Replaces the adapter so the report list is reread from the database; the column count comes
     * from the preference, defaulting to 1, where the toggle may store -1.
     */
    private void refreshGrid() {
        int nColumns =
                preferences.getInt("805734D462C3632EB321F2414D323C93", 1);
        gridView.setNumColumns(nColumns);
        ReportsAdapter reportadapter = new ReportsAdapter(this);
        gridView.setAdapter(reportadapter);
    }

    /**
     * Each of the five field builders turns the repository's field list into CheckableItems,
     * prefixing each column with a table alias: "t." here, "i." for item fields, "pr." for
     * product, "tl." for totals and "c." for customer fields. An empty source list yields an empty
     * result.
     */
    private ArrayList<CheckableItem> getTableFields() {
        ArrayList<CheckableItem> arraylist = new ArrayList();
        ArrayList arraylist1 = dataStore.getTableFields(repository.getId());
        if(arraylist1.size() > 0) {
            for(int i = 0; i < arraylist1.size(); i++)
            {
                ReportField reportfield = (ReportField)arraylist1.get(i);
                String column = "t." + reportfield.getColumn();
                String label = reportfield.getLabel();
                CheckableItem checkableitem = new CheckableItem(column, label);
                arraylist.add(checkableitem);
            }

        }
        return arraylist;
    }

    private ArrayList<CheckableItem> getItemFields() {
        ArrayList<CheckableItem> arraylist = new ArrayList();
        ArrayList arraylist1 = dataStore.getItemFields(repository.getId());
        if(arraylist1.size() > 0) {
            for(int i = 0; i < arraylist1.size(); i++) {
                ReportField reportfield = (ReportField)arraylist1.get(i);
                String column = "i." + reportfield.getColumn();
                String label = reportfield.getLabel();
                CheckableItem checkableitem = new CheckableItem(column, label);
                arraylist.add(checkableitem);
            }

        }
        return arraylist;
    }

    private ArrayList<CheckableItem> getProductFields() {
        ArrayList<CheckableItem> arraylist = new ArrayList();
        ArrayList arraylist1 = dataStore.getProductFields(repository.getId());
        if(arraylist1.size() > 0) {
            for(int i = 0; i < arraylist1.size(); i++) {
                ReportField reportfield = (ReportField)arraylist1.get(i);
                String column = "pr." + reportfield.getColumn();
                String label = reportfield.getLabel();
                CheckableItem checkableitem = new CheckableItem(column, label);
                arraylist.add(checkableitem);
            }

        }
        return arraylist;
    }

    private ArrayList<CheckableItem> getTotalFields() {
        ArrayList<CheckableItem> arraylist = new ArrayList();
        ArrayList arraylist1 = dataStore.getTotalFields(repository.getId());
        if(arraylist1.size() > 0) {
            for(int i = 0; i < arraylist1.size(); i++) {
                ReportField reportfield = (ReportField)arraylist1.get(i);
                String column = "tl." + reportfield.getColumn();
                String label = reportfield.getLabel();
                CheckableItem checkableitem = new CheckableItem(column, label);
                arraylist.add(checkableitem);
            }

        }
        return arraylist;
    }

    private ArrayList<CheckableItem> getCustomerFields() {
        ArrayList<CheckableItem> arraylist = new ArrayList();
        ArrayList arraylist1 = dataStore.getCustomerFields(repository.getId());
        if(arraylist1.size() > 0) {
            for(int i = 0; i < arraylist1.size(); i++) {
                ReportField reportfield = (ReportField)arraylist1.get(i);
                String column = "c." + reportfield.getColumn();
                String label = reportfield.getLabel();
                CheckableItem checkableitem = new CheckableItem(column, label);
                arraylist.add(checkableitem);
            }

        }
        return arraylist;
    }

    /**
     * Builds one SavedReport per cursor row; when the cursor is empty moveToFirst fails and an
     * empty list is returned, with the cursor still closed.
     */
    protected final ArrayList<SavedReport> loadSavedReports() {
        ArrayList<SavedReport> arraylist = new ArrayList<>();
        Cursor cursor = dataStore.getReportsCursor(repository.getId());
        if(cursor.moveToFirst()) {
            int counter = 0;
            for(; counter < cursor.getCount(); counter++) {
                cursor.moveToPosition(counter);
                long id = AppUtils.getLong(cursor, "_id");
                String title = AppUtils.getString(cursor, "rpt_title");
                int type = AppUtils.getInt(cursor, "rpt_type");
                boolean hasSummary = AppUtils.getBoolean(cursor, "rpt_summarycount");
                long count = 0L;
                // The summary count query runs only for reports flagged to show it; others keep a
                // count of 0, which the adapter hides.
                if(hasSummary)
                {
                    count = dataStore.getSummaryCount(id, repository.getId());
                }
                boolean isSystem = AppUtils.getBoolean(cursor, "issystem");
                SavedReport savedreport = new SavedReport(this, id, type, title, count, hasSummary, isSystem);
                arraylist.add(savedreport);
            }

        }
        cursor.close();
        return arraylist;
    }

    /**
     * Stores the criteria returned by a filter screen as JSON on the report. Nothing is written
     * unless the result is RESULT_OK (-1), the intent carries a "criteria" extra, and the report
     * id is non-zero.
     */
    public final void onCriteriaResult(long reportId, Intent intent, int resultCode) {
        if(resultCode == -1 && intent != null) {
            SalesFilterParams salesfilterparams = (SalesFilterParams)intent.getSerializableExtra("criteria");
            if(salesfilterparams != null && reportId != 0L) {
                ContentValues contentvalues = new ContentValues();
                contentvalues.put("_id", Long.valueOf(reportId));
                contentvalues.put("rpt_criteria", salesfilterparams.toJson());
                boolean flag = dataStore.updateReport(contentvalues);
                FragmentActivity fragmentactivity = getActivity();
                String message;
                // The toast reports whether updateReport succeeded; the grid is not refreshed
                // here.
                if(flag)
                    message = "Report was updated";
                else
                    message = "Failed to update the report";
                AppUtils.showToast(fragmentactivity, message);
            }
        }
    }

    /**
     * Deletes the confirmed report, shows the outcome and reloads the grid. The id string is
     * parsed as a long, so a non-numeric value throws NumberFormatException; a null id does
     * nothing. The menu_delete action supplies it via String.valueOf of the row id.
     */
    public final void onReportDeleted(String reportId) {
        if(reportId != null) {
            long id = Long.valueOf(reportId).longValue();
            boolean flag = dataStore.deleteReport(id);
            FragmentActivity fragmentactivity = getActivity();
            String message;
            if(flag)
                message = "Report was deleted";
            else
                message = "Failed to delete report";
            AppUtils.showToast(fragmentactivity, message);
            refreshGrid();
        }
    }

    /**
     * Requires the host activity to implement ReportsCallbacks; otherwise attaching fails with a
     * ClassCastException naming the activity.
     */
    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        try
        {
            callbacks = (ReportsCallbacks)activity;
            return;
        }
        catch(ClassCastException classcastexception)
        {
            throw new ClassCastException(activity.toString() + " must implement ReportsFragment.Callbacks");
        }
    }

    /**
     * Handles the grid's context menu. The menu info's id is the report's row id, since
     * ReportsAdapter.getItemId returns it, and its position indexes the adapter.
     */
    @Override
    public final boolean onContextItemSelected(MenuItem menuitem)
    {
        boolean flag = getUserVisibleHint();
        // The item-inventory array is the default because report type 7 sets only sort2Res and
        // relies on this value for sort1Res.
        int sort1Res = R.array.sort_rpt_iteminventory_fields;
        // When this fragment is not visible to the user the event is left unhandled and false is
        // returned.
        if(flag) {
            AdapterView.AdapterContextMenuInfo adaptercontextmenuinfo = (AdapterView.AdapterContextMenuInfo)menuitem.getMenuInfo();
            switch (menuitem.getItemId()) {

                case R.id.menu_dashboard_remove:
                    getActivity();
                    ReportDatabase2 reportdatabase_1 = dataStore;
                    SharedPreferences sharedpreferences_5 = preferences;
                    // Hides the report from the Home screen; the grid is reloaded before the title
                    // for the toast is read from the new adapter at the same position.
                    DashboardReportStore.setDashboardReport(reportdatabase_1, repository, adaptercontextmenuinfo.id, false);
                    refreshGrid();
                    SavedReport savedreport_3 = (SavedReport)gridView.getAdapter().getItem(adaptercontextmenuinfo.position);
                    AppUtils.showToast(getActivity(), savedreport_3.title + " was removed from the Home screen");
                    return true;

                case R.id.menu_dashboard_add:
                    getActivity();
                    ReportDatabase2 reportdatabase = dataStore;
                    SharedPreferences sharedpreferences = preferences;
                    // Same flow as removal, with the flag set to true to show the report on the
                    // Home screen.
                    DashboardReportStore.setDashboardReport(reportdatabase, repository, adaptercontextmenuinfo.id, true);
                    refreshGrid();
                    SavedReport savedreport_2 = (SavedReport)gridView.getAdapter().getItem(adaptercontextmenuinfo.position);
                    AppUtils.showToast(getActivity(), savedreport_2.title + " is now shown on Home screen");
                    return true;

                case R.id.menu_dashboard_showresults:
                    // Show and hide both call the same toggle, so which one takes effect depends
                    // on the current flag; onCreateContextMenu offers only the one matching that
                    // flag.
                    dataStore.toggleSummaryCount(adaptercontextmenuinfo.id);
                    refreshGrid();
                    SavedReport savedreport_1 = (SavedReport)gridView.getAdapter().getItem(adaptercontextmenuinfo.position);
                    AppUtils.showToast(getActivity(), savedreport_1.title + " number of results is shown on Home screen");
                    return true;

                case R.id.menu_dashboard_hideresults:
                    dataStore.toggleSummaryCount(adaptercontextmenuinfo.id);
                    refreshGrid();
                    SavedReport savedreport = (SavedReport)gridView.getAdapter().getItem(adaptercontextmenuinfo.position);
                    AppUtils.showToast(getActivity(), savedreport.title + " number of results is not shown on Home screen");
                    return true;
                case R.id.menu_copy: {
                    // copyReport returns a positive new id on success; any other value is treated
                    // as a failure.
                    long copiedReportId = dataStore.copyReport(adaptercontextmenuinfo.id, repository.getId());
                    FragmentActivity fragmentactivity_2 = getActivity();
                    String s = (copiedReportId > 0L ? "Report was copied." : "Failed to copy the report.");
                    AppUtils.showToast(fragmentactivity_2, s);
                    refreshGrid();
                    return true;
                }
                case R.id.menu_edit:
                        AppUtils.openReportEditor(getActivity(), adaptercontextmenuinfo.id);
                        return true;

                case R.id.menu_delete:
                    long report_id = adaptercontextmenuinfo.id;
                    // The confirm dialog receives the prompt under "msg" and the row id as a
                    // string under "id"; on confirm it calls onReportDeleted on this fragment.
                    ConfirmDialogFragment confirmdialog = new DeleteReportDialog(this);
                    Bundle bundle = new Bundle();
                    bundle.putString("msg", "Really delete this report?");
                    bundle.putString("id", String.valueOf(report_id));
                    confirmdialog.setArguments(bundle);
                    confirmdialog.show(getFragmentManager(), "confirm_dialog");
                    return true;
                case R.id.menu_filter:
                    // Remembered before the lookup so the selection survives into the saved
                    // instance state.
                    selectedId = adaptercontextmenuinfo.id;
                    Cursor reportcursor = dataStore.getReportCursor(adaptercontextmenuinfo.id);
                    if(reportcursor.moveToFirst()) {
                        // Table fields are the default field list, replaced for item-based types 4
                        // and 7 and for type 8.
                        ArrayList<CheckableItem> checkableItemList1 = getTableFields();
                        int btnIds[] = {R.id.btn_applyandsave};
                        int sort2Res;
                        // Sort field arrays depend on the report type; unknown types show no dialog
                        switch (AppUtils.getInt(reportcursor, "rpt_type")) {

                            case 1:
                                sort2Res = R.array.sort_rpt_customersales_fields;
                                sort1Res = R.array.sort_rpt_customersales_fields;
                                break;

                            case 2:
                                sort2Res = R.array.sort_rpt_monthlytaxes_fields;
                                sort1Res = R.array.sort_rpt_monthlytaxes_fields;
                                break;

                            case 3:
                                sort2Res = R.array.sort_rpt_customerprofit_fields;
                                sort1Res = R.array.sort_rpt_customerprofit_fields;
                                break;

                            case 4:
                                checkableItemList1 = getItemFields();
                                sort2Res = R.array.sort_rpt_itemssold_fields;
                                sort1Res = R.array.sort_rpt_itemssold_fields;
                                break;

                            case 6:
                                sort2Res = R.array.sort_rpt_customerpayment_fields;
                                sort1Res = R.array.sort_rpt_customerpayment_fields;
                                break;


                            case 8:
                                // Type 8 combines every field source in the order customer, table,
                                // totals, item, product, so the dialog lists fields in that order.
                                checkableItemList1 = new ArrayList<>();
                                checkableItemList1.addAll(getCustomerFields());
                                checkableItemList1.addAll(getTableFields());
                                checkableItemList1.addAll(getTotalFields());
                                checkableItemList1.addAll(getItemFields());
                                checkableItemList1.addAll(getProductFields());
                                sort2Res = R.array.sort_rpt_itemssold_details_fields;
                                sort1Res = R.array.sort_rpt_itemssold_details_fields;
                                break;

                            case 7:
                                checkableItemList1 = getItemFields();
                                sort2Res = R.array.sort_rpt_iteminventory_fields;
                                break;

                            default:
                                sort1Res = -1;
                                sort2Res = -1;
                                break;

                        }
                        if(sort2Res >=0 && sort1Res >= 0) {
                            String reportCriteria = AppUtils.getString(reportcursor, "rpt_criteria");
                            SalesSearchFilter salessearchfilter = new SalesSearchFilter(reportCriteria);
                            // The host activity learns the report id before the filter dialog
                            // opens.
                            callbacks.onReportSelected(selectedId);
                            FragmentActivity fragmentactivity1 = getActivity();
                            String json = salessearchfilter.toJson();
                            Integer sort1 = sort1Res;
                            Integer sort2 = sort2Res;
                            ReportsCallbacks reportscallbacks = callbacks;
                            // The same field list is passed for both field arguments, and the only
                            // button offered is apply-and-save.
                            AppUtils.showFilterSort(fragmentactivity1, json, sort1, sort2, checkableItemList1, checkableItemList1, null, btnIds, 1);
                        }
                    }
                    // Closed whether or not the report row was found; the menu event counts as
                    // handled either way.
                    reportcursor.close();

                    return true;
           }
        }
        return false;
    }

    @Override
    public final void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setHasOptionsMenu(true);
    }

    /**
     * Builds the per-report menu, showing only the summary action that matches the report's
     * current flag and hiding delete and filter for system reports.
     */
    @Override
    public final void onCreateContextMenu(ContextMenu contextmenu, View view, ContextMenu.ContextMenuInfo contextmenuinfo)
    {
        super.onCreateContextMenu(contextmenu, view, contextmenuinfo);
        int menuResId = R.menu.ctx_list_reports;
        AdapterView.AdapterContextMenuInfo adaptercontextmenuinfo = (AdapterView.AdapterContextMenuInfo)contextmenuinfo;
        contextmenu.setHeaderTitle("Actions");
        getActivity().getMenuInflater().inflate(menuResId, contextmenu);
        int i = adaptercontextmenuinfo.position;
        SavedReport savedReport = (SavedReport)gridView.getAdapter().getItem(i);
        if(savedReport.hasSummary)
        {
            AppUtils.setMenuItemVisible(contextmenu, R.id.menu_dashboard_showresults, false);
            AppUtils.setMenuItemVisible(contextmenu, R.id.menu_dashboard_hideresults, true);
        } else
        {
            AppUtils.setMenuItemVisible(contextmenu, R.id.menu_dashboard_showresults, true);
            AppUtils.setMenuItemVisible(contextmenu, R.id.menu_dashboard_hideresults, false);
        }
        if(savedReport.isSystem)
        {
            AppUtils.setMenuItemVisible(contextmenu, R.id.menu_delete, false);
            AppUtils.setMenuItemVisible(contextmenu, R.id.menu_filter, false);
        }
    }

    /**
     * The toggle's title names the view it switches to: with the stored value 1 it reads
     * "Multi-column view", otherwise "Single-column view".
     */
    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater menuinflater)
    {
        menuinflater.inflate(R.menu.activity_savedreports, menu);
        MenuItem menuitem = menu.findItem(R.id.menu_toggle_multicolumns);
        if(menuitem != null)
          {
                if(preferences.getInt("805734D462C3632EB321F2414D323C93", 1) == 1)
                    menuitem.setTitle("Multi-column view");
                else
                    menuitem.setTitle("Single-column view");

          }

    }

    @Override
    public final View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        return layoutinflater.inflate(R.layout.fragment_rpt_dashboard_savedreports, null);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuitem)
    {
        switch(menuitem.getItemId()) {

            // When the store saves every listed report as a dashboard report, the repository
            // settings are reloaded so this fragment sees the new dashboard state; on failure
            // nothing is shown.
            case R.id.menu_showall_savedreport:
                getActivity();
                android.content.SharedPreferences sharedpreferences = preferences;
                if(DashboardReportStore.saveDashboardIds(dataStore, repository))
                {
                    repository = dataStore.getSettings(repository.getId());
                    AppUtils.showToast(getActivity(), "All listed reports are now shown on your Home screen");
                }
                return true;

            case R.id.menu_toggle_multicolumns:
                // Switches between one column and auto-fit columns
                int numColumns =
                        (preferences.getInt("805734D462C3632EB321F2414D323C93", 1) != 1 ? 1 : -1);
                // Saved with commit before refreshGrid reads it back, and
                // supportInvalidateOptionsMenu rebuilds the menu so the toggle title follows the
                // new value.
                preferences.edit().putInt("805734D462C3632EB321F2414D323C93", numColumns).commit();
                getActivity().supportInvalidateOptionsMenu();
                refreshGrid();
                return true;

            default:
                return false;
        }
    }

    @Override
    public final void onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
        boolean flag = false;
        // The charts group is always hidden on this screen.
        menu.setGroupVisible(R.id.menu_group_charts, flag);
    }

    @Override
    public final void onResume()
    {
        super.onResume();
        // Reloads the reports on each resume, so changes made on other screens, such as the report
        // editor, appear on return.
        refreshGrid();
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle)
    {
        super.onSaveInstanceState(bundle);
        bundle.putLong("selectedId", selectedId);
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle)
    {
        super.onViewCreated(view, bundle);
        // Must run before refreshGrid, which reads gridView; tapping opens a report and long-press
        // opens the context menu.
        gridView = (GridView)view.findViewById(R.id.list);
        gridView.setOnItemClickListener(new ItemClickListener(this));
        registerForContextMenu(gridView);
    }
}
