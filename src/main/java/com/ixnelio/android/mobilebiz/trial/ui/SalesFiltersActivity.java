/*
 * Lets the user build sales search criteria on three panels (filters, sort order and result
 * columns) and returns them to the calling screen as an activity result. On first creation,
 * onCreate fills checkable lists from string arrays, database cursors and intent extras, then
 * marks the choices found in an incoming criteria string. On re-creation it restores those lists
 * from the saved state. Dialogs and a date range picker edit the shared lists and the two custom
 * date strings. applyCriteria reads all of them into a SalesSearchFilter, returns it with a save
 * flag and finishes; the clear-all action returns only a reset flag.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseActivity_;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

import java.util.ArrayList;
import java.util.Date;

/**
 * Keeps all filter state in fields so that onSaveInstanceState, the dialogs and applyCriteria work
 * on the same lists. onCreate must fill every list before updateFilterLabels or populateColumnRows
 * run, because both read them without null checks.
 */
public class SalesFiltersActivity extends BaseActivity_ implements ActionBar.TabListener  {

    /**
     * Starts on the filter panel, is saved and restored across re-creation, and is used at the end
     * of onCreate to reselect the panel last shown.
     */
    private int selectedTab = TAB_FILTER;
    Button tranDateButton, dueDateButton, statusButton, typeButton, customerButton;
    TextView tranDateDisplay, dueDateDisplay, statusDisplay, typeDisplay, customerDisplay;
    /**
     * These lists are the model behind each filter row: dialogs show their labels and checked
     * states, updateFilterLabels shows their selected labels, and applyCriteria reads their
     * selected values.
     */
    CheckableItemList tranDateList, dueDateList, statusList, typeList, customerList, processedList, sort1List, sort2List;
    private CheckableItemList columnList, itemList;
    private EditText maxResultsEdit;
    private ToggleButton sort1DescToggle, sort2DescToggle;
    private Spinner processedSpinner;
    /**
     * Ids passed to showDialog and matched in onCreateDialog and onPrepareDialog; the sort dialogs
     * use 100 and 101 so they stay apart from the filter dialog ids.
     */
    private static final int DLG_TYPE = 1, DLG_DUEDATE = 2, DLG_TRANDATE = 3, DLG_STATUS = 4, DLG_CUSTOMERS = 5, DLG_SORT1 = 100, DLG_SORT2 = 101;
    /**
     * The date click handlers pass the literals 1 and 2 to AppUtils.showDateRangePicker, so these
     * values must stay 1 and 2 for onActivityResult to route each result to the right date row.
     */
    private static final int REQUEST_TRANDATE = 1, REQUEST_DUEDATE = 2;
    /**
     * Compared with selectedTab in a(tab); they must follow the order in which onCreate adds the
     * three tabs: filter, results, column.
     */
    private static final int TAB_FILTER = 0, TAB_SORT = 1, TAB_COLUMNS = 2;
    /**
     * Read from the intent with a default of -1, so a missing extra fails the "> 0" checks and
     * skips the resource lookup.
     */
    private Integer sortFieldsArrayId;
    private Integer columnFieldsArrayId;
    /**
     * View ids the caller wants hidden; they are saved with the instance state and hidden again on
     * every creation.
     */
    private int[] hideFieldIds, hideButtonIds;
    /**
     * Caller-supplied fields that are appended after the predefined resource fields in the sort
     * and column lists.
     */
    private ArrayList<CheckableItem> sortCustomFields, columnCustomFields;
    Button sort1Button, sort2Button;
    /**
     * Custom date ranges in the form "custom_<fromMillis>_<toMillis>". When one is non-empty it
     * takes precedence over the matching date list in applyCriteria, updateFilterLabels and the
     * date click handlers.
     */
    String customTranDateCriteria, customDueDateCriteria;


    /**
     * Collects column definitions and hands them to AppUtils.toColumnList, which builds
     * columnList. Resource entries are added unchanged, and custom fields are added after them as
     * "label|value". If reading the array throws, the exception is printed and the columns
     * gathered so far are still used.
     */
    private void loadColumnList(SalesSearchFilter existingFilter) {
        ArrayList<String> displayCols = new ArrayList<String>();
        try {
            // A null or -1 array id means the caller supplied no predefined columns, so only
            // custom fields are listed.
            if (columnFieldsArrayId != null && columnFieldsArrayId > 0) {
                String[] fieldArray = getResources().getStringArray(columnFieldsArrayId);
                for (int r = 0; r < fieldArray.length; r++) {
                    displayCols.add(fieldArray[r]);
                }
            }
            if (columnCustomFields != null) {
                for (int c = 0; c < columnCustomFields.size(); c++) {
                    CheckableItem cf = columnCustomFields.get(c);
                    displayCols.add(cf.label + "|" + cf.key);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Without an existing filter, null is passed in place of getCols(), so toColumnList
        // gets no prior column value.
        if (existingFilter == null) {
            columnList = AppUtils.toColumnList(null, displayCols.toArray(new String[displayCols.size()]));
        } else {
            columnList = AppUtils.toColumnList(existingFilter.getCols(), displayCols.toArray(new String[displayCols.size()]));
        }
    }


    /**
     * handles tab changes between
     * the filter, sort and column tabs
     */
    @Override
    public final void onTabSelected(ActionBar.Tab tab, android.support.v4.app.FragmentTransaction ft) {
        // The tab's value is stored first so that onSaveInstanceState keeps it; each case then
        // shows one of the three panel views and hides the other two.
        selectedTab = tab.getPosition();
        switch (selectedTab) {
            case TAB_FILTER:
            // Any value that is not TAB_SORT or TAB_COLUMNS falls through to the filter panel, so
            // an unexpected tab never leaves all three panels hidden.
            default:
                AppUtils.setViewVisible(this, R.id.filters_filter, true);
                AppUtils.setViewVisible(this, R.id.filters_sort, false);
                AppUtils.setViewVisible(this, R.id.filters_column, false);
                break;

            case TAB_SORT:
                AppUtils.setViewVisible(this, R.id.filters_filter, false);
                AppUtils.setViewVisible(this, R.id.filters_sort, true);
                AppUtils.setViewVisible(this, R.id.filters_column, false);
                break;

            case TAB_COLUMNS:
                AppUtils.setViewVisible(this, R.id.filters_filter, false);
                AppUtils.setViewVisible(this, R.id.filters_sort, false);
                AppUtils.setViewVisible(this, R.id.filters_column, true);
                break;
        }
    }

    @Override
    public final void onTabUnselected(ActionBar.Tab tab, android.support.v4.app.FragmentTransaction ft) {
    }

    @Override
    public final void onTabReselected(ActionBar.Tab tab, android.support.v4.app.FragmentTransaction ft) {
    }


    /**
     * Builds a new filter only from the current on-screen state, sends it back with RESULT_OK and
     * closes the screen. The save flag is passed through unchanged so the caller can decide
     * whether to keep the criteria. Each call replaces the previous result, because finish() ends
     * the activity right after setResult.
     */
    public final void applyCriteria(boolean save) {
        SalesSearchFilter solveFilter = new SalesSearchFilter();

        solveFilter.setType(typeList.getSelectedValues());
        solveFilter.setStatus(statusList.getSelectedValues());
        // A custom range replaces any list choice for the same date; the two are kept exclusive
        // because choosing a custom range clears the list selection.
        if (AppUtils.isNotEmpty(customTranDateCriteria)) {
            solveFilter.setTranDate(customTranDateCriteria);
        } else {
            solveFilter.setTranDate(tranDateList.getSelectedValues());
        }
        if (AppUtils.isNotEmpty(customDueDateCriteria)) {
            solveFilter.setDueDate(customDueDateCriteria);
        } else {
            solveFilter.setDueDate(dueDateList.getSelectedValues());
        }
        solveFilter.setCustomer(customerList.getSelectedValues());
        solveFilter.setItem(itemList.getSelectedValues());
        solveFilter.setProcessed(processedList.getSelectedValues());
        solveFilter.setCols(columnList.getSelectedValues());

        String sort1 = sort1List.getSelectedValues(),
                sort2 = sort2List.getSelectedValues();

        boolean sort1Desc = ((ToggleButton) findViewById(R.id.sortby_1_desc)).isChecked(),
                sort2Desc = ((ToggleButton) findViewById(R.id.sortby_2_desc)).isChecked();

        // The sort text is the field followed by " desc " when the toggle is on. For example,
        // field "name" with the toggle checked gives "name desc ". An empty selection gives "" and
        // ignores the toggle.
        solveFilter.setSort1((AppUtils.isNotEmpty(sort1) ? sort1 + (sort1Desc ? " desc " : "") : ""));
        solveFilter.setSort2((AppUtils.isNotEmpty(sort2) ? sort2 + (sort2Desc ? " desc " : "") : ""));
        // The max-results text is passed as typed, with no numeric check here.
        solveFilter.setMaxResult(AppUtils.getText(maxResultsEdit));

        Intent returnIntent = new Intent();
        // Callers read the result from the extras "criteria", "save" and, from clear-all, "reset".
        returnIntent.putExtra("criteria", solveFilter);
        returnIntent.putExtra("save", save);
        setResult(RESULT_OK, returnIntent);
        finish();
    }


    /**
     * NOTE: date range format stored as follows:
     * 1st value: custom date label
     * 2nd: date from
     * 3rd: date to
     */
    protected final String formatDateRange(String dateRangeValue) {
        // Returns "" for empty input. Otherwise, parseDateRange turns the criteria into from/to
        // millisecond strings; each is normalized and formatted with the session's date settings,
        // and the two are joined with a newline, giving a two-line display.
        String _formatDateRange = "";
        if (!AppUtils.isEmpty(dateRangeValue)) {
            String[] dateRangeTokens = parseDateRange(dateRangeValue);

            String dateFrom = dateRangeTokens[0],
                    dateTo = dateRangeTokens[1];

            // parseDateRange always fills both entries, so the fallback to the current date only
            // matters if that changes. A non-numeric entry makes Long.valueOf throw
            // NumberFormatException.
            Date
                    displayDateFrom = (dateFrom != null ? new Date(Long.valueOf(dateFrom)) : new Date()),
                    displayDateTo = (dateTo != null ? new Date(Long.valueOf(dateTo)) : new Date());

            AppUtils.normalizeDate(displayDateFrom);
            AppUtils.normalizeDate(displayDateTo);

            String
                    formatDateFrom = AppUtils.formatDate(sessionState, displayDateFrom),
                    formatDateTo = AppUtils.formatDate(sessionState, displayDateTo);

            _formatDateRange = formatDateFrom + "\n" + formatDateTo;
        }
        return _formatDateRange;
    }


    /**
     * Handles results from the date range picker; codes 1 and 2 are the trans-date and due-date
     * requests, and cancelled or unknown results are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bundle extras = null;
        String action;
        switch (requestCode) {
            case REQUEST_TRANDATE:
                if (resultCode == RESULT_OK) {

                    // "more" reopens the preset options dialog for that date. "custom" carries the
                    // picked range plus an "apply" flag that submits at once.
                    extras = data.getExtras();
                    if (extras != null) {
                        action = extras.getString("action");
                        if ("more".equals(action)) {
                            showDialog(DLG_TRANDATE);

                        } else if ("custom".equals(action)) {
                            String from = extras.getString("from"),
                                    to = extras.getString("to");
                            boolean applyNow = extras.getBoolean("apply");
                            // The list selection is cleared so that the custom range becomes the
                            // only trans-date criterion.
                            tranDateList.clearSelection();

                            // A range is stored if either end is set. For example, from "1000" and
                            // an empty to gives "custom_1000_". Splitting on "_" drops the
                            // trailing empty part, so parseDateRange uses the current time for the
                            // missing end.
                            if (!AppUtils.isEmpty(from) || !AppUtils.isEmpty(to)) {
                                customTranDateCriteria = "custom_" + from + "_" + to;
                                String pickedDates = formatDateRange(customTranDateCriteria);

                                tranDateDisplay.setText(pickedDates);
                                tranDateButton.setText(!AppUtils.isEmpty(pickedDates) ?
                                        getString(R.string.searchfilter_change) : getString(R.string.searchfilter_not_set)
                                        );

                            } else {
                                // custom date range cleared:
                                customTranDateCriteria = "";
                                // Once the custom value is empty, updateFilterLabels and
                                // applyCriteria fall back to the cleared list, so the trans date
                                // becomes unset.
                                tranDateDisplay.setText(customTranDateCriteria);
                                tranDateButton.setText(!AppUtils.isEmpty(customTranDateCriteria) ?
                                        getString(R.string.searchfilter_change) : getString(R.string.searchfilter_not_set)
                                        );
                            }
                            // applyCriteria finishes the activity, so nothing after this line runs
                            // on screen.
                            if (applyNow) {
                                applyCriteria(true);
                            }
                        }
                    }
                }
                break;

            // Same handling as the trans-date case, applied to the due-date list, display, button
            // and customDueDateCriteria.
            case REQUEST_DUEDATE:
                if (resultCode == RESULT_OK) {

                    extras = data.getExtras();
                    if (extras != null) {
                        action = extras.getString("action");
                        if ("more".equals(action)) {
                            showDialog(DLG_DUEDATE);

                        } else if ("custom".equals(action)) {
                            String from = extras.getString("from"),
                                    to = extras.getString("to");
                            boolean applyNow = extras.getBoolean("apply");
                            // The list selection is cleared so that the custom range becomes the
                            // only due-date criterion.
                            dueDateList.clearSelection();

                            if (!AppUtils.isEmpty(from) || !AppUtils.isEmpty(to)) {
                                // Built in the same "custom_<from>_<to>" form that parseDateRange
                                // splits on "_".
                                customDueDateCriteria = "custom_" + from + "_" + to;
                                String pickedDates = formatDateRange(customDueDateCriteria);

                                dueDateDisplay.setText(pickedDates);
                                dueDateButton.setText(!AppUtils.isEmpty(pickedDates) ?
                                        getString(R.string.searchfilter_change) : getString(R.string.searchfilter_not_set)
                                        );

                            } else {
                                // custom date range cleared:
                                customDueDateCriteria = "";
                                // Once the custom value is empty, the due date falls back to the
                                // cleared list and so becomes unset.
                                dueDateDisplay.setText(customDueDateCriteria);
                                dueDateButton.setText(!AppUtils.isEmpty(customDueDateCriteria) ?
                                        getString(R.string.searchfilter_change) : getString(R.string.searchfilter_not_set)
                                        );
                            }
                            if (applyNow) {
                                applyCriteria(true);
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * Also called with null from the options menu, so the view argument must not be used.
     */
    public void onApplyAndSaveClick(View btn) {
        applyCriteria(true);
    }

    public void onApplyClick(View btn) {
        applyCriteria(false);
    }


    /**
     * Sends no criteria, only the reset flag, so all selections made on this screen are discarded.
     */
    public void onClearAllClick(View btn) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("reset", true);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    /**
     * The checkbox tag is the row's index in columnList, set by populateColumnRows. The model is
     * updated first, then the row text is found by its "text_"+value tag and shown bold when
     * checked.
     */
    public void onColumnCheckboxClick(View chk) {
        CheckBox checkbox = (CheckBox) chk;
        Integer colIx = (Integer) checkbox.getTag();

        CheckableItem ci = columnList.get(colIx);
        ci.checked = checkbox.isChecked();

        View parent = (View) checkbox.getParent();
        TextView text = (TextView) parent.findViewWithTag("text_" + ci.key);
        if (text != null) {
            text.setTypeface(null, ci.checked ? Typeface.BOLD : Typeface.NORMAL);
        }
    }


    /**
     * The tag holds the row index; after moveItem reorders columnList, every row is rebuilt so
     * that the indices stored in the tags match the new positions.
     */
    public void onColumnMoveDownClick(View down) {
        Integer selix = (Integer) down.getTag();
        columnList.moveItem(selix, false);
        populateColumnRows();
    }

    /**
     * Rebuilding after the move keeps the up, down and checkbox tags in step with the reordered
     * list.
     */
    public void onColumnMoveUpClick(View up) {
        Integer selix = (Integer) up.getTag();
        columnList.moveItem(selix, true);
        populateColumnRows();
    }


    /** toggle the "checked" state of all columns when "all" checkbox is clicked */
    public void onColumnToggleClick(View v) {
        // Uses each table child's position c as the checkbox tag to find, and as the columnList
        // index to update. This matches the tags populateColumnRows assigns when rows follow list
        // order.
        CheckBox allCheckbox = (CheckBox) v;
        boolean allChecked = allCheckbox.isChecked();

        TableLayout table = (TableLayout) findViewById(R.id.columns_block);
        int childCount = table.getChildCount();
        for (int c=0; c<childCount; c++) {
            View groupTextView = table.getChildAt(c);
            if (groupTextView!=null) {
                // the indicator checkbox:
                CheckBox indicatorBox = (CheckBox) groupTextView.findViewWithTag(c);
                // The checkbox, the bold text and the model are all set, so the screen and
                // columnList agree without a rebuild.
                indicatorBox.setChecked(allChecked);

                // the column name:
                TextView columnTextView = (TextView) groupTextView.findViewWithTag("text_" + columnList.getValue(c));

                columnTextView.setTypeface(null, allChecked ? Typeface.BOLD : Typeface.NORMAL);
                columnList.setChecked(c, allChecked);
            }
        }
    }

    /**
     * The theme is applied before super.onCreate and setContentView so that it takes effect on the
     * inflated views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Screens.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filters_sales);

        ActionBar actionBar = getSupportActionBar();

        // enable navigating up to the calling activity
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayUseLogoEnabled(Screens.isLogoShown(this));

        setTitle("Filter & Sort");
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);  // tab navigation

        // get views:
        maxResultsEdit = (EditText) findViewById(R.id.filter_maxresults);

        typeDisplay = (TextView) findViewById(R.id.filter_type_display);
        statusDisplay = (TextView) findViewById(R.id.filter_status_display);
        tranDateDisplay = (TextView) findViewById(R.id.filter_trandate_display);
        dueDateDisplay = (TextView) findViewById(R.id.filter_duedate_display);
        customerDisplay = (TextView) findViewById(R.id.filter_customer_display);

        typeButton = (Button) findViewById(R.id.filter_typebtn);
        statusButton = (Button) findViewById(R.id.filter_statusbtn);
        tranDateButton = (Button) findViewById(R.id.filter_trandatebtn);
        dueDateButton = (Button) findViewById(R.id.filter_duedatebtn);
        customerButton = (Button) findViewById(R.id.filter_customerbtn);

        processedSpinner = (Spinner) findViewById(R.id.filter_processed);
        // The processed spinner's selection is handled by a FilterSpinnerSelectionListener that is
        // given this activity.
        FilterSpinnerSelectionListener itemSelected = new FilterSpinnerSelectionListener(this);
        processedSpinner.setOnItemSelectedListener(itemSelected);

        sort1DescToggle = (ToggleButton) findViewById(R.id.sortby_1_desc);
        sort2DescToggle = (ToggleButton) findViewById(R.id.sortby_2_desc);
        sort1Button = (Button) findViewById(R.id.sortby_1_btn);
        sort2Button = (Button) findViewById(R.id.sortby_2_btn);

        // initialize all filter options when activity is created for the first time:
        if (savedInstanceState == null) {
            // date options from resource:
            tranDateList = new CheckableItemList();

            // Each entry is split at "|" and its two parts are passed in reverse order, the same
            // way the sort arrays are read; an entry without "|" would throw at index 1.
            String[] dateArray = getResources().getStringArray(R.array.filter_sale_dates);
            for (int i = 0; i < dateArray.length; i++) {
                String displayDate = dateArray[i];
                String[] dateLabels = displayDate.split("\\|");
                tranDateList.add(new CheckableItem(dateLabels[1], dateLabels[0]));
            }

            dueDateList = new CheckableItemList();

            // The same date presets are loaded into a separate list, so trans-date and due-date
            // selections are independent.
            String[] dateArray2 = getResources().getStringArray(R.array.filter_sale_dates);
            for (int i = 0; i < dateArray2.length; i++) {
                String displayDate = dateArray2[i];
                String[] dateLabels = displayDate.split("\\|");
                dueDateList.add(new CheckableItem(dateLabels[1], dateLabels[0]));
            }

            typeList = new CheckableItemList();

            // Each raw sale type code is kept with a display label looked up through
            // AppUtils.getSaleTypeLabel.
            String[] saleTypes = getResources().getStringArray(R.array.filter_sale_types);
            for (int s = 0; s < saleTypes.length; s++) {
                String saleType = saleTypes[s];
                String saleTypeLabel = AppUtils.getTransactionTypeLabel(this, saleType);
                typeList.add(new CheckableItem(saleType, saleTypeLabel));
            }

            statusList = new CheckableItemList();

            // Each status row becomes one item built from its _id and a "category: name" text, so
            // statuses with the same name stay apart by category.
            Cursor cursor = ReportCursors.getStatuses(sessionState);
            if (cursor.moveToFirst()) {
                int count = cursor.getCount();

                for (int i = 0; i < count; i++) {
                    cursor.moveToPosition(i);

                    String name = AppUtils.getCursorString(cursor, "name");
                    String category = AppUtils.getCursorString(cursor, "category");

                    // translate category into its display label
                    category = AppUtils.getTransactionTypeLabel(this, category);

                    String id = AppUtils.getCursorString(cursor, "_id");  // object id

                    statusList.add(new CheckableItem(id, category + ": " + name));
                }
            }
            cursor.close();

            // Customers, items and the yes/no list must exist before the criteria block below,
            // which clears and selects them.
            loadCustomers();
            loadItems();
            loadYesNoList();

            // Stays null when no criteria extra is given; that skips the selection block but still
            // builds an existing filter for the columns.
            String criteria = null;

            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                criteria = extras.getString("criteria");

                // A missing extra becomes -1, which the sort and column loaders treat as "no
                // predefined fields".
                sortFieldsArrayId = extras.getInt("sortfields", -1);
                columnFieldsArrayId = extras.getInt("columnfields", -1);
                sortCustomFields = (ArrayList<CheckableItem>) extras.getSerializable("sortcustomfields");
                columnCustomFields = (ArrayList<CheckableItem>) extras.getSerializable("columncustomfields");

                hideFieldIds = extras.getIntArray("hidefields");
                hideButtonIds = extras.getIntArray("hidebuttons");
            }

            // Called after the sort extras are read, because both loaders depend on
            // sortFieldsArrayId and sortCustomFields.
            loadSort1List();
            loadSort2List();

            SalesSearchFilter existingFilter = new SalesSearchFilter(criteria);
            loadColumnList(existingFilter);

            // With incoming criteria, the list defaults are cleared so that only the values stored
            // in the criteria end up checked.
            if (AppUtils.isNotEmpty(criteria)) {
                tranDateList.clearSelection();
                dueDateList.clearSelection();
                typeList.clearSelection();
                statusList.clearSelection();
                customerList.clearSelection();
                processedList.clearSelection();
                columnList.clearSelection();

                SalesSearchFilter filters = new SalesSearchFilter(criteria);

                // Each key of the stored criteria yields its values as an array, which is passed
                // to the matching list's setSelected.
                String[] tranDates = filters.getValuesFor("trandate"),
                        dueDates = filters.getValuesFor("duedate"),
                        customerIds = filters.getValuesFor("customer"),
                        itemIds = filters.getValuesFor("item"),
                        statusValues = filters.getValuesFor("status"),
                        processedValues = filters.getValuesFor("processed"),
                        typeValues = filters.getValuesFor("type");
                filters.getValuesFor("tranexclude");
                String[] sort1 = filters.getValuesFor("sort1"),
                        sort2 = filters.getValuesFor("sort2"),
                        cols = filters.getValuesFor("cols"),
                        maxResult = filters.getValuesFor("maxresult")
                        ;

                tranDateList.setSelected(tranDates);
                dueDateList.setSelected(dueDates);
                typeList.setSelected(typeValues);
                statusList.setSelected(statusValues);
                customerList.setSelected(customerIds);
                itemList.setSelected(itemIds);
                columnList.setSelected(cols);
                processedList.setSelected(processedValues);

                //-- preserve sort order setting:
                String sort1Value = "";
                // Element 0 is taken as the sort field and element 1 is compared with "desc" to
                // restore the toggle, mirroring the "field desc " text that applyCriteria writes.
                if (sort1!=null && AppUtils.isNotEmpty(sort1[0])) {
                    sort1Value = sort1[0];
                }
                String sort2Value = "";
                if (sort2!=null && AppUtils.isNotEmpty(sort2[0])) {
                    sort2Value = sort2[0];
                }

                if (sort1!=null && "desc".equalsIgnoreCase(sort1[1])) {
                    sort1DescToggle.setChecked(true);
                }
                if (sort2!=null && "desc".equalsIgnoreCase(sort2[1])) {
                    sort2DescToggle.setChecked(true);
                }

                // The single-choice sort lists take a one-element array; "" is passed when no sort
                // was stored.
                sort1List.setSelected(new String[] {sort1Value});
                sort2List.setSelected(new String[] {sort2Value});

                //-- set max results value:
                maxResultsEdit.setText(maxResult != null ? maxResult[0] : "");

                // check for custom trans date range
                if (filters.hasTranDateRange()) {
                    // The stored range is kept as custom criteria so that applying again preserves
                    // it rather than using the cleared list.
                    customTranDateCriteria = filters.getTranDate();

                    //  format date range for display
                    String customDates = formatDateRange(customTranDateCriteria);
                    tranDateDisplay.setText(customDates);
                    tranDateDisplay.setText(!AppUtils.isEmpty(customDates) ?
                            getString(R.string.searchfilter_change) : getString(R.string.searchfilter_not_set));
                }
                // check for custom due date range
                if (filters.hasDueDateRange()) {
                    // The due-date range is kept the same way, so a later apply sends the same
                    // custom range.
                    customDueDateCriteria = filters.getDueDate();

                    String customDates = formatDateRange(customDueDateCriteria);
                    dueDateDisplay.setText(customDates);
                    dueDateDisplay.setText(!AppUtils.isEmpty(customDates) ?
                            getString(R.string.searchfilter_change) : getString(R.string.searchfilter_not_set));
                }
            }

        } else {
            // restore state:
            selectedTab = savedInstanceState.getInt("selectedTab");
            // Restores state written by onSaveInstanceState; the keys here must match the keys
            // used there exactly.
            customTranDateCriteria = savedInstanceState.getString("customDateTran");
            customDueDateCriteria = savedInstanceState.getString("customDateTranDue");

            // The lists come from the bundle, so the cursors and resources are not read again on
            // re-creation.
            statusList = (CheckableItemList) savedInstanceState.getSerializable("statusList");
            typeList = (CheckableItemList) savedInstanceState.getSerializable("typeList");
            customerList = (CheckableItemList) savedInstanceState.getSerializable("customerList");
            itemList = (CheckableItemList) savedInstanceState.getSerializable("itemList");

            dueDateList = (CheckableItemList) savedInstanceState.getSerializable("dueDateList");
            tranDateList = (CheckableItemList) savedInstanceState.getSerializable("tranDateList");
            processedList = (CheckableItemList) savedInstanceState.getSerializable("processedList");
            columnList = (CheckableItemList) savedInstanceState.getSerializable("columnList");

            sort1List = (CheckableItemList) savedInstanceState.getSerializable("sort1List");
            sort2List = (CheckableItemList) savedInstanceState.getSerializable("sort2List");

            // Both restored hide arrays may be null; the loops below check for null before using
            // them.
            hideButtonIds = (int[])savedInstanceState.getSerializable("buttonsToHide");
            hideFieldIds = (int[]) savedInstanceState.getSerializable("fieldsToHide");
        }

        // hide any fields/buttons:
        for (int f=0; hideFieldIds!=null && f<hideFieldIds.length; f++) {
            // Runs on every creation, so views hidden at the caller's request stay hidden after
            // rotation.
            AppUtils.setViewVisible(this, hideFieldIds[f], false);
        }
        for (int f=0; hideButtonIds!=null && f<hideButtonIds.length; f++) {
            AppUtils.setViewVisible(this, hideButtonIds[f], false);
        }

        // refresh.
        updateFilterLabels();

        // create the column rows:
        populateColumnRows();


        // The tabs are added in the order filter, results, column, which is the order TAB_FILTER,
        // TAB_SORT and TAB_COLUMNS assume when selectedTab is compared with them.
        actionBar.addTab(actionBar.newTab()
                .setText(R.string.filters_tab_filter)
                .setTabListener(this));

        actionBar.addTab(actionBar.newTab()
                .setText(R.string.filters_tab_results)
                .setTabListener(this));

        actionBar.addTab(actionBar.newTab()
                .setText(R.string.filters_tab_column)
                .setTabListener(this));

        // selectedTab is used here so that the panel shown before re-creation is shown again.
        actionBar.selectTab(actionBar.getTabAt(selectedTab));
    }


    /**
     * Dialogs created through showDialog are kept per id. Their labels and checked states are
     * captured when the dialog is built, which is why onPrepareDialog discards the date dialogs.
     * Each dialog gets listener objects built with this activity.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {
            case DLG_TYPE:
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.searchfilter_title_saletypes)
                        .setMultiChoiceItems(typeList.getLabels(), typeList.getCheckedStates(),
                                             new ColsMultiChoiceListener(this))
                        .setPositiveButton(R.string.searchfilter_done_and_apply, new MaxResultCancelListener(this))
                        .setNeutralButton(R.string.ok, new ProcessedSummaryListener(this))
                        .create();
                break;

            case DLG_STATUS:
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.searchfilter_title_salestatuses)
                        .setMultiChoiceItems(statusList.getLabels(), statusList.getCheckedStates(),
                                             new ItemMultiChoiceListener(this))
                        .setPositiveButton(R.string.searchfilter_done_and_apply, new ColsCancelListener(this))
                        .setNeutralButton(R.string.ok, new ItemSummaryListener(this))
                        .create();

                break;


            case DLG_CUSTOMERS:
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.searchfilter_title_customers)
                        .setMultiChoiceItems(customerList.getLabels(), customerList.getCheckedStates(),
                                             new ColsSummaryMultiChoiceListener(this))
                        .setPositiveButton(R.string.searchfilter_done_and_apply, new SortCancelListener(this))
                        .setNeutralButton(R.string.ok, new FilterPickedClickListener(this))
                        .create();
                break;

            // Date dialogs have three buttons: one to open the custom date range picker, one to
            // finish and apply, and an OK button.
            case DLG_DUEDATE:
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.searchfilter_title_trandates)
                        .setMultiChoiceItems(dueDateList.getLabels(), dueDateList.getCheckedStates(),
                                             new DueDateMultiChoiceListener(this))
                        .setPositiveButton(R.string.searchfilter_custom_date, new DueDateRangePickerListener(this))
                        .setNeutralButton(R.string.searchfilter_done_and_apply, new DueDateClearListener(this))
                        .setNegativeButton(R.string.ok, new DueDateSummaryListener(this))
                        .create();

                break;

            case DLG_TRANDATE:
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.searchfilter_title_trandates)
                        .setMultiChoiceItems(tranDateList.getLabels(), tranDateList.getCheckedStates(),
                                             new TradeMultiChoiceListener(this))
                        .setPositiveButton(R.string.searchfilter_custom_date, new TranDateRangePickerListener(this))
                        .setNeutralButton(R.string.searchfilter_done_and_apply, new TranDateClearListener(this))
                        .setNegativeButton(R.string.ok, new TranDateSummaryListener(this))
                        .create();
                break;


            // Single-choice sort dialogs start on the list's selected index.
            case DLG_SORT1:
                dialog = new AlertDialog.Builder(this)
                        .setTitle("Select 1st sort order")
                        .setSingleChoiceItems(sort1List.getLabels(), sort1List.getSelectedIndex(),
                                              new CustomerSingleChoiceListener(this))
                        .setPositiveButton(R.string.searchfilter_done_and_apply, new FilterCancelListener(this))
                        .setNeutralButton(R.string.ok, new CustomerSummaryListener(this))
                        .create();
                break;

            case DLG_SORT2:
                dialog = new AlertDialog.Builder(this)
                        .setTitle("Select 2nd sort order")
                        .setSingleChoiceItems(sort2List.getLabels(), sort2List.getSelectedIndex(),
                                              new GroupMultiChoiceListener(this))
                        .setPositiveButton(R.string.searchfilter_done_and_apply, new GroupCancelListener(this))
                        .setNeutralButton(R.string.ok, new GroupSummaryListener(this))
                        .create();
                break;


            // Ids not handled here are passed to the superclass.
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    /**
     * Menu item ids 1 to 4 are the ones onOptionsItemSelected switches on.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        android.support.v4.view.MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, 1, Menu.NONE, "Apply"), MenuItem.SHOW_AS_ACTION_ALWAYS);

        android.support.v4.view.MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, 2, Menu.NONE, "Apply & Save"), MenuItem.SHOW_AS_ACTION_ALWAYS);

        android.support.v4.view.MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, 3, Menu.NONE, "Clear All"), MenuItem.SHOW_AS_ACTION_ALWAYS);

        android.support.v4.view.MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, 4, Menu.NONE, "Cancel"), MenuItem.SHOW_AS_ACTION_ALWAYS);
        return false;
    }

    public void onCustomerClick(View v) {
        showDialog(DLG_CUSTOMERS);
    }


    /**
     * Reopens the picker on the saved range when one exists, so the user edits the existing range
     * instead of the presets.
     */
    public void onDueDateClick(View v) {
        // open the custom date range picker, or the date options dialog:
        if (AppUtils.isNotEmpty(customDueDateCriteria)) {
            // Element 0 is the from time and element 1 the to time, in milliseconds; request code
            // 2 routes the result to the due-date case of onActivityResult.
            String[] isolatedDueDateValues = parseDateRange(customDueDateCriteria);
            AppUtils.showDateRangePicker(this, isolatedDueDateValues[0], isolatedDueDateValues[1], 2);

        } else {
            showDialog(DLG_DUEDATE);
        }
    }


    /**
     * Every item is reported as handled by returning true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem itm) {
        switch (itm.getItemId()) {
            // Finishing without setResult leaves the default RESULT_CANCELED, so the caller gets
            // no criteria.
            case android.R.id.home:
                finish();
                break;

            case 1:
                onApplyClick(null);
                break;

            case 2:
                onApplyAndSaveClick(null);
                break;

            case 3:
                onClearAllClick(null);
                break;

            case 4:
                onCancelClick(null);
                break;

        }
        return true;
    }

    /**
     * The date dialogs are removed each time they are prepared so that the next showDialog builds
     * them again with current checked states, for example after a custom range has cleared the
     * list.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dlg) {
        switch (id) {
            case DLG_DUEDATE:
                this.removeDialog(id);
                break;

            case DLG_TRANDATE:
                this.removeDialog(id);
                break;
        }
    }

    /**
     * Everything onCreate restores from the bundle is written here, under the same keys.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("selectedTab", selectedTab);
        outState.putSerializable("statusList", statusList);
        outState.putSerializable("typeList", typeList);
        outState.putSerializable("customerList", customerList);
        outState.putSerializable("itemList", itemList);
        outState.putSerializable("processedList", processedList);
        outState.putSerializable("columnList", columnList);
        outState.putSerializable("dueDateList", dueDateList);
        outState.putSerializable("tranDateList", tranDateList);
        outState.putSerializable("sort1List", sort1List);
        outState.putSerializable("sort2List", sort2List);
        outState.putSerializable("sort2List", sort2List);
        outState.putSerializable("buttonsToHide", hideButtonIds);
        outState.putSerializable("fieldsToHide",  hideFieldIds);
        outState.putString("customDateTran",  customTranDateCriteria);
        outState.putString("customDateTranDue", customDueDateCriteria);

        updateFilterLabels();
    }


    public void onSort1Click(View v) {
        showDialog(DLG_SORT1);
    }

    public void onSort2Click(View v) {
        showDialog(DLG_SORT2);
    }

    public void onStatusClick(View v) {
        showDialog(DLG_STATUS);
    }


    public void onTranDateClick(View v) {
        // open the custom date range picker, or the date options dialog:
        if (AppUtils.isNotEmpty(customTranDateCriteria)) {
            // Element 0 is the from time and element 1 the to time; request code 1 routes the
            // result to the trans-date case of onActivityResult.
            String[] isolatedTranDateValues = parseDateRange(customTranDateCriteria);
            AppUtils.showDateRangePicker(this, isolatedTranDateValues[0], isolatedTranDateValues[1], 1);

        } else {
            showDialog(DLG_TRANDATE);
        }
    }

    public void onTranTypeClick(View v) {
        showDialog(DLG_TYPE);
    }

    /**
     * NOTE: date range format stored as follows:
     * 1st value: custom date label
     * 2nd: date from
     * 3rd: date to
     */
    static String[] parseDateRange(String dateRangeValue) {
        // Splits the criteria on "_" and ignores token 0. Tokens 1 and 2 are read as milliseconds,
        // with the current time used for any missing token, and both are normalized before being
        // returned as millisecond strings. For example, "custom_1000" has no token 2, so the to
        // time is the current time. A non-numeric token throws NumberFormatException.
        String[] results;

        if (!AppUtils.isEmpty(dateRangeValue)) {
            String[] existingValues = dateRangeValue.split("_");

            String dateFrom = existingValues.length > 1 ? existingValues[1] : null,
                    dateTo = existingValues.length > 2 ? existingValues[2] : null;

            Date
                    displayDateFrom = (dateFrom != null ? new Date(Long.valueOf(dateFrom)) : new Date()),
                    displayDateTo = (dateTo != null ? new Date(Long.valueOf(dateTo)) : new Date());

            AppUtils.normalizeDate(displayDateFrom);
            AppUtils.normalizeDate(displayDateTo);

            results = new String[] { displayDateFrom.getTime() + "", displayDateTo.getTime() + "" };

        } else {
            // empty value: use today's date for both ends of the range
            String singleDate = new Date().getTime() + "";
            results = new String[] {singleDate, singleDate };
        }

        return results;
    }

    /**
     * Rebuilds the column table from columnList, one row per item that has both a label and a
     * value. The up and down buttons and the checkbox carry the item's index as their tag, and the
     * text carries "text_"+value, which is how the click handlers find the item and text to
     * change.
     */
    private void populateColumnRows() {
        TableLayout layout = (TableLayout) findViewById(R.id.columns_block);
        if (layout.getChildCount()>0) {
            layout.removeAllViews();
        }

        int columnCount = columnList.size();
        for (int i=0; i<columnCount; i++) {

            CheckableItem item = columnList.get(i);
            if (AppUtils.isNotEmpty(item.label) && AppUtils.isNotEmpty(item.key)) {
                TableRow hlayout = (TableRow) LayoutInflater.from(this).inflate(R.layout.row_filters_sales, null);
                hlayout.setVisibility(View.VISIBLE);

                Button btnUp = (Button) hlayout.findViewById(R.id.columns_row_upbtn);
                btnUp.setTag(i);

                Button btnDown = (Button) hlayout.findViewById(R.id.columns_row_downbtn);
                btnDown.setTag(i);

                CheckBox chk = (CheckBox) hlayout.findViewById(R.id.columns_row_cbox);
                // Offsetting by 1000 gives each inflated checkbox its own id instead of every row
                // sharing the id from the row layout.
                chk.setId(1000 + i);
                chk.setTag(i);
                chk.setChecked(item.checked);

                TextView text = (TextView) hlayout.findViewById(R.id.columns_row_text);
                text.setText(item.label);
                text.setTag("text_" + item.key);
                text.setTypeface(null, item.checked ? Typeface.BOLD : Typeface.NORMAL);

                layout.addView(hlayout);
            }
        }

        // With no columns at all, the "all" toggle is disabled because there is nothing for it to
        // check.
        if (columnList.size()==0) {
            AppUtils.setViewEnabled(this, R.id.columns_toggle, false);
        }
    }


    /**
     * Each customer row in the session's customer scope becomes one item built from its _id and
     * its entityid.
     */
    private void loadCustomers() {
        customerList = new CheckableItemList();

        Cursor acct = ReportCursors.listCustomers(sessionState);
        if (acct.moveToFirst()) {

            int customerCount = acct.getCount();

            for (int i = 0; i < customerCount; i++) {
                acct.moveToPosition(i);

                String name = AppUtils.getCursorString(acct, "entityid");
                String parentId = AppUtils.getCursorString(acct, "_id");
                customerList.add(new CheckableItem(parentId, name));
            }
        }
        acct.close();
    }

    /**
     * Each item row becomes one item built from its _id and its itemid; the cursor is closed once
     * the list is built.
     */
    private void loadItems() {
        itemList = new CheckableItemList();

        Cursor cursor = ReportCursors.getItems(sessionState, true);
        if (cursor.moveToFirst()) {
            int count = cursor.getCount();

            for (int i = 0; i < count; i++) {
                cursor.moveToPosition(i);
                String key = AppUtils.getCursorString(cursor, "itemid");
                String id = AppUtils.getCursorString(cursor, "_id");  // object id
                itemList.add(new CheckableItem(id, key));
            }
        }
        cursor.close();
    }

    /**
     * Reads two parallel arrays by the same index, so list_yesno and values_yesno must be the same
     * length, with values_yesno at least as long.
     */
    private void loadYesNoList() {
        processedList = new CheckableItemList((byte) 0);

        String[] dateArray = getResources().getStringArray(R.array.list_yesno);
        String[] dateValues = getResources().getStringArray(R.array.values_yesno);

        for (int i = 0; i < dateArray.length; i++) {
            String displayDate = dateArray[i];
            String dateLabel = dateValues[i];

            processedList.add(new CheckableItem(dateLabel, displayDate));
        }
    }

    /**
     * Predefined "label|value" entries come first, then the custom sort fields. An exception while
     * reading is printed, and the items added so far are kept.
     */
    private void loadSort1List() {
        sort1List = new CheckableItemList((byte) 0);

        try {
            // ordered list of predefined fields:
            if (sortFieldsArrayId!=null && sortFieldsArrayId>0) {
                String[] fieldArray = getResources().getStringArray(sortFieldsArrayId);
                for (int r = 0; r < fieldArray.length; r++) {
                    String label = fieldArray[r];
                    String[] tokens = label.split("\\|");
                    sort1List.add(new CheckableItem(tokens[1], tokens[0]));
                }
            }
            // custom fields:
            if (sortCustomFields!=null) {
                for (int c=0; c<sortCustomFields.size(); c++) {
                    CheckableItem setting = sortCustomFields.get(c);
                    sort1List.add(new CheckableItem(setting.key, setting.label));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds the same items as loadSort1List into a separate list so that the second sort can be
     * chosen independently. Here an exception is not caught and reaches onCreate.
     */
    private void loadSort2List() {
        sort2List = new CheckableItemList((byte) 0);

        //-- predefined fields:
        if (sortFieldsArrayId!=null && sortFieldsArrayId>0) {
            String[] fieldArray = getResources().getStringArray(sortFieldsArrayId);
            for (int r = 0; r < fieldArray.length; r++) {
                String label = fieldArray[r];
                String[] tokens = label.split("\\|");
                sort2List.add(new CheckableItem(tokens[1], tokens[0]));
            }
        }
        // custom fields:
        if ( sortCustomFields!=null) {
            for (int c=0; c<sortCustomFields.size(); c++) {
                CheckableItem setting = sortCustomFields.get(c);
                sort2List.add(new CheckableItem(setting.key, setting.label));
            }
        }
    }

    /**
     * Refreshes each row's summary text from the lists or the custom ranges. A row's button
     * switches to the "change" text when something is shown, but is never reset to "not set" here.
     * Sort buttons show the selected field's label, or the "not set" text when none is chosen.
     */
    private void updateFilterLabels() {
        String notSelectedText = getString(R.string.searchfilter_not_set);

        // row: tran date

        String singleDateDisplay = "";
        // A custom range takes precedence over the preset list, matching the order used in
        // applyCriteria.
        if (AppUtils.isNotEmpty(customTranDateCriteria)) {
            singleDateDisplay = formatDateRange(customTranDateCriteria);

        } else {
            singleDateDisplay = tranDateList.getSelectedLabels();
        }
        this.tranDateDisplay.setText(singleDateDisplay);
        if (AppUtils.isNotEmpty(singleDateDisplay)) {
            tranDateButton.setText(getString(R.string.searchfilter_change));
        }

        // row: due date
        String dueDateDisplay = "";
        if (AppUtils.isNotEmpty(customDueDateCriteria)) {
            dueDateDisplay = formatDateRange(customDueDateCriteria);
        } else {
            dueDateDisplay = dueDateList.getSelectedLabels();
        }
        this.dueDateDisplay.setText(dueDateDisplay);
        if (AppUtils.isNotEmpty(dueDateDisplay)) {
            dueDateButton.setText(getString(R.string.searchfilter_change));
        }

        // row: sales type
        String typeDisplay = typeList.getSelectedLabels();
        this.typeDisplay.setText(typeDisplay);
        if (AppUtils.isNotEmpty(typeDisplay)) {
            typeButton.setText(getString(R.string.searchfilter_change));
        }

        // row: status
        String statusDisplay = statusList.getSelectedLabels();
        this.statusDisplay.setText(statusDisplay);
        if (AppUtils.isNotEmpty(statusDisplay)) {
            statusButton.setText(getString(R.string.searchfilter_change));
        }

        // row: customer
        String customerDisplay = customerList.getSelectedLabels();
        this.customerDisplay.setText(customerDisplay);
        if (AppUtils.isNotEmpty(customerDisplay)) {
            customerButton.setText(getString(R.string.searchfilter_change));
        }

        // row: processed
        processedSpinner.setSelection(processedList.getSelectedIndex());

        // row: sort by
        String sort1 = sort1List.getSelectedLabels(),
                sort2 = sort2List.getSelectedLabels();

        // Unlike the filter rows, the sort buttons themselves carry the summary text.
        sort1Button.setText(AppUtils.isNotEmpty(sort1) ? sort1 : notSelectedText);
        sort2Button.setText(AppUtils.isNotEmpty(sort2) ? sort2 : notSelectedText);
    }


}
