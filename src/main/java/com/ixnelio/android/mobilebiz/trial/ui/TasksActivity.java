/*
 * Shows the tasks of either a transaction or a customer entity as a list, filtered by due-date
 * range, status and priority. onCreate works out the owning ids from the intent extras, looks up
 * the three status ids and parses the saved filter string from preferences, then calls
 * reloadTasks. reloadTasks queries the session with dateFrom/dateTo and the two filter lists and
 * binds the result to the list. The filter dialog is seeded from statusFilters and priorityFilters
 * in onPrepareDialog and copied back by readFilterChecks. Context-menu actions change a row's
 * status or priority, or delete it, and then reload the list.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseSimpleListActivity;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

import java.util.ArrayList;
import java.util.Date;

public class TasksActivity extends BaseSimpleListActivity {
	/**
	 * Read from the "transaction" extra in onCreate; a value of 0 makes reloadTasks query by
	 * entityId instead.
	 */
	private Long transactionId;
	/**
	 * When transactionId is above 0 this is taken from the transaction row's "entity" column,
	 * otherwise from the "customer" extra.
	 */
	private Long entityId;
	/**
	 * Suffix of the preferences key "tasklist_filters_", so each record type keeps its own filter
	 * settings.
	 */
	String recordType;
	CheckBox inProgressCheck;
	CheckBox completedCheck;
	/**
	 * Status ids looked up in onCreate; they are compared with a row's t_status for the context
	 * menu and mapped to the status checkboxes.
	 */
	Integer notStartedStatus;
	Integer inProgressStatus;
	Integer completedStatus;
	/**
	 * Date ranges that dateFilterIndex indexes into and that the date filter labels are built
	 * from, in the same order.
	 */
	ArrayList<DateRange> dateRanges;
	/**
	 * dateFrom and dateTo are the bounds passed to the task queries; the selected pair is only
	 * saved to and restored from instance state here.
	 */
	Date selectedDateFrom, selectedDateTo, dateFrom, dateTo;
	private String[] dateFilterLabels;
	private View filterView;
	CheckBox highPriorityCheck;
	CheckBox mediumPriorityCheck;
	CheckBox lowPriorityCheck;
	CheckBox notStartedCheck;

	public TasksActivity() {
		// initialize filtering variables
		dateRanges = new ArrayList<DateRange>();
		// -1 means no date filter is chosen; the lists are created here because onCreate and the
		// dialogs clear and fill them.
		dateFilterIndex = -1;
		statusFilters = new ArrayList<Integer>();
		priorityFilters = new ArrayList<Integer>();
		pendingDateFilterIndex = -1;
	}

	/**
	 * An index of -1 leaves the button text as it is. Otherwise the label at the same index is
	 * shown, which needs filterView, so the filter dialog must have been created first.
	 */
	final void updateDateFilterButton(int index) {
		if (index != -1) {
			String label = dateFilterLabels[index];
			Button b = (Button) filterView.findViewById(R.id.task_filter_duedate);
			b.setText(label);
		}
	}

	// Copies the checked boxes of the filter dialog into the status and priority filters
	static void readFilterChecks(TasksActivity activity) {
		// Both lists are cleared first so that unchecked boxes drop their filter. Priorities 3, 2
		// and 1 stand for high, medium and low here, in onPrepareDialog and in the context menu.
		activity.statusFilters.clear();
		activity.priorityFilters.clear();
		if (activity.highPriorityCheck.isChecked()) {
			activity.priorityFilters.add(3);
		}
		if (activity.mediumPriorityCheck.isChecked()) {
			activity.priorityFilters.add(2);
		}
		if (activity.lowPriorityCheck.isChecked()) {
			activity.priorityFilters.add(1);
		}
		if (activity.notStartedCheck.isChecked()) {
			activity.statusFilters.add(activity.notStartedStatus);
		}
		if (activity.inProgressCheck.isChecked()) {
			activity.statusFilters.add(activity.inProgressStatus);
		}
		if (activity.completedCheck.isChecked()) {
			activity.statusFilters.add(activity.completedStatus);
		}
	}

	private String[] buildDateFilterLabels() {
		// The labels are kept in the field as well as returned, so updateDateFilterButton reads
		// the same list the date dialog shows.
		dateFilterLabels = AppUtils.getDateFilterLabels(this, dateRanges);
		return dateFilterLabels;
	}

	final void reloadTasks() {
		Cursor c = null;
		// get tasks details
		if (transactionId == 0) {
			c = session.getEntityTasks(entityId, dateFrom, dateTo, statusFilters,
					priorityFilters);
		} else {
			c = session.getTransactionTasks(transactionId, dateFrom, dateTo, statusFilters,
					priorityFilters);
		}
		// The activity takes over the cursor's lifecycle; every reload hands it a new cursor.
		startManagingCursor(c);
		// Title, end date and priority go to the two text views and the image; TaskRowViewBinder
		// decides how each is displayed.
		String from[] = { "t_title", "t_enddate", "t_priority" };
		int to[] = { R.id.text1, R.id.text2, R.id.img1 };
		final SimpleCursorAdapter ca = new SimpleCursorAdapter(this,
				R.layout.list_item_tasks, c, from, to);
		ca.setViewBinder(new TaskRowViewBinder(this));
		setListAdapter(ca);
	}

	// Stores the current filters in the preferences as DATE_x,STATUS_x_y,PRIORITY_x_y
	static void saveFilters(TasksActivity activity) {
		// Example: no date filter, statuses [5, 7] and priority [3] produce
		// "DATE,STATUS_5_7,PRIORITY_3". An empty list leaves just the section name, which onCreate
		// skips when splitting on "_".
		String dateFilter = "";
		if (activity.dateFilterIndex != -1) {
			DateRange range = activity.dateRanges.get(activity.dateFilterIndex);
			if (range != null) {
				dateFilter = "_" + range.spec;
			}
		}
		String statusFilter = "";
		for (Integer status : activity.statusFilters) {
			statusFilter = statusFilter + "_" + status;
		}
		String priorityFilter = "";
		for (Integer priority : activity.priorityFilters) {
			priorityFilter = priorityFilter + "_" + priority;
		}
		String settings = "DATE{DATEFILTER},STATUS{STATUSFILTER},PRIORITY{PRIORITYFILTER}"
				.replace("{DATEFILTER}", dateFilter)
				.replace("{STATUSFILTER}", statusFilter)
				.replace("{PRIORITYFILTER}", priorityFilter);
		// Stored under the same per-recordType key that onCreate reads back.
		activity.preferences.edit().putString("tasklist_filters_" + activity.recordType, settings).commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		final int REQUEST_TASKLIST = 2;
		final int REQUEST_TASKEDIT = 1;
		// The list is reloaded when coming back from the new-task screen (code 2) or from task
		// editing (code 1), whatever the resultCode.
		if (requestCode == REQUEST_TASKLIST) {
			reloadTasks();
		}
		if (requestCode == REQUEST_TASKEDIT) {
			reloadTasks();
		}
	}

	public void onAddTaskClick(View v) {
		// Request code 2 makes onActivityResult reload the list on return.
		AppUtils.openNewTask(this, entityId, transactionId,
				2);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The item ids match those added in onCreateContextMenu: 1 edit, 2 not started, 3 in
		// progress, 4 completed, 5 delete, and 6–8 priority low, medium and high.
		AdapterView.AdapterContextMenuInfo menu = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		switch (item.getItemId()) {
		case 1: {
			AppUtils.openTask(this, menu.id, entityId, transactionId,
					1);
			break;
		}
		case 2: {
			// Only _id and t_status are written. The list reloads only on success, so after a
			// failure it still shows the old state.
			ContentValues v = new ContentValues();
			v.put("_id", menu.id);
			v.put("t_status", this.notStartedStatus);
			if (session.updateTask(v)) {
				AppUtils.showToast(this, "Task is not started.");
				reloadTasks();
			} else {
				AppUtils.showToast(this, "Failed to update task.");
			}
			break;
		}
		case 3: {
			ContentValues v = new ContentValues();
			v.put("_id", menu.id);
			v.put("t_status", this.inProgressStatus);
			if (session.updateTask(v)) {
				AppUtils.showToast(this, "Task is now in-progress.");
				reloadTasks();
			} else {
				AppUtils.showToast(this, "Failed to update task.");
			}
			break;
		}
		case 4: {
			// Completion goes through session.completeTask with the company id rather than a plain
			// status update.
			if (session.completeTask(sessionState.getCompanyId(), menu.id) == true) {
				AppUtils.showToast(this, "Task is now complete.");
				reloadTasks();
			} else {
				AppUtils.showToast(this, "Failed to complete task.");
			}
			break;
		}
		case 5: {

			// Delete reloads the list without checking a result and shows no toast.
			session.deleteTask(menu.id);
			reloadTasks();
			break;
		}
		case 6: {
			ContentValues v = new ContentValues();
			v.put("_id", menu.id);
			// Priority 1 is low, matching the low checkbox filter value.
			v.put("t_priority", 1);
			if (session.updateTask(v)) {
				AppUtils.showToast(this, "Status was set to low priority.");
				reloadTasks();
			} else {
				AppUtils.showToast(this, "Failed to update task.");
			}
			break;
		}
		case 7: {
			ContentValues v = new ContentValues();
			v.put("_id", menu.id);
			v.put("t_priority", 2);
			if (session.updateTask(v)) {
				AppUtils.showToast(this, "Status was set to medium priority.");
				reloadTasks();
			} else {
				AppUtils.showToast(this, "Failed to update task.");
			}
			break;
		}
		case 8: {
			ContentValues v = new ContentValues();
			v.put("_id", menu.id);
			v.put("t_priority", 3);
			if (session.updateTask(v)) {
				AppUtils.showToast(this, "Status was set to high priority.");
				reloadTasks();
			} else {
				AppUtils.showToast(this, "Failed to update task.");
			}
			break;
		}
		}
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tablist_tasks);
		// Restores the state written by onSaveInstanceState; pendingDateFilterIndex comes back
		// under the "selectedDateFilterIndex" key.
		if (savedInstanceState != null) {
			selectedDateFrom = (Date) savedInstanceState
					.getSerializable("selectedDateFrom");
			selectedDateTo = (Date) savedInstanceState
					.getSerializable("selectedDateTo");
			pendingDateFilterIndex = savedInstanceState.getInt("selectedDateFilterIndex");
			dateFilterIndex = savedInstanceState.getInt("dateFilterIndex");
		}
		final Bundle extras = getIntent().getExtras();
		if (extras != null) {
			transactionId = extras.getLong("transaction");
			// For a transaction, the customer id comes from the transaction row, and only if that
			// row exists.
			if (transactionId > 0L) {
				// get customer id of the transaction
				Cursor c = session.getTransaction(transactionId);
				if (c.moveToFirst() == true) {
					// get customer for this transaction
					entityId = AppUtils.getLong(c,
							"entity");
				}
				c.close();
			} else {
				entityId = extras.getLong("customer");
			}
			recordType = extras.getString("recordtype");
		}
		addHeaderRow(R.layout.row_header_tasks);
		// The list shows the header row added by addHeaderRow, which is why onCreateContextMenu
		// subtracts 1 from the list position.
		registerForContextMenu(getListView());
		// get some statuses
		session.ensureTaskStatuses(sessionState.getCompanyId());
		ArrayList<Integer> list = session.getStatusIds(sessionState.getCompanyId(), new int[] { 18, 19, 20 });
		// The result is read by position, so the returned list must follow the order of the
		// requested ids.
		this.notStartedStatus = list.get(0);
		this.inProgressStatus = list.get(1);
		this.completedStatus = list.get(2);
		this.dateFilterLabels = this.buildDateFilterLabels();

		// Cleared so that only the stored settings apply.
		statusFilters.clear();
		priorityFilters.clear();

		// From shared preferences, apply user memorised settings to the filter
		String taskListFilterSettings = preferences.getString("tasklist_filters_" + recordType, null);
		if(AppUtils.isNotEmpty(taskListFilterSettings)){
			String timeFilter, completedFilter, priorityFilter;
			// The stored string must have three comma-separated sections in the order date,
			// status, priority, as saveFilters writes them.
			String[] filters = taskListFilterSettings.split(",");
			timeFilter = filters[0];
			completedFilter = filters[1];
			priorityFilter = filters[2];
			DateRange dRange = null;
			if(dateFilterIndex >=0){
				dRange = dateRanges.get(dateFilterIndex);
			}
			// Part 0 is the section name and is skipped. Each later part builds a DateRange and
			// the last one wins, so "DATE_x" yields new DateRange("x").
			String[] parts = timeFilter.split("_");
			for (int i = 0; i < parts.length; i++) {
				if (i == 0) {} else {
					String v = parts[i];
					dRange = new DateRange(v);
				}
			}
			// The range sets the query bounds and is then matched by equals against dateRanges to
			// recover dateFilterIndex for the button label; with no match the index keeps its
			// earlier value.
			if (dRange != null) {
				Date[] dates = dRange.resolveDates();
				dateFrom = dates[0];
				dateTo = dates[1];

				for (int i = 0; i < dateRanges.size(); i++) {
					if (dRange.equals(dateRanges.get(i))) {
						dateFilterIndex = i;
						break;
					}
				}
			}
			// configure the status filter
			String[] parts2 = completedFilter.split("_");
			// "STATUS_5_7" gives statusFilters [5, 7]; "STATUS" alone leaves the list empty.
			for (int i = 0; i < parts2.length; i++) {
				if (i == 0) {} else {
					String v = parts2[i];
					if (AppUtils.isNotEmpty(v)) {
						this.statusFilters.add(new Integer(v));
					}
				}
			}
			// configure the priority filter
			String[] parts3 = priorityFilter.split("_");
			// Parsed the same way, so "PRIORITY_3_1" gives priorityFilters [3, 1].
			for (int i = 0; i < parts3.length; i++) {
				if (i == 0) {} else {
					String v = parts3[i];
					if (AppUtils.isNotEmpty(v)) {
						priorityFilters.add(new Integer(v));
					}
				}
			}
		}

		// and show the data
		reloadTasks();
	}

	/**
	 * Edit and Delete are always offered. Status only moves forward: not started can go to in
	 * progress or completed, and in progress to completed. Each priority offers the other two
	 * levels, and completed tasks get no priority options. For example, an in-progress medium task
	 * shows Edit, Completed, Priority low, Priority high and Delete.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo menuI = (AdapterView.AdapterContextMenuInfo) menuInfo;
		ListAdapter adapter = getListAdapter();
		Cursor cursor = (Cursor) adapter.getItem(menuI.position - 1);
		int priority = AppUtils.getInt(cursor,
				"t_priority");
		int status = AppUtils.getInt(cursor,
				"t_status");
		menu.setHeaderTitle("Actions");
		menu.add(0, 1, 1, "Edit");
		if (status == this.notStartedStatus) {
			menu.add(0, 3, 2, "In progress");
			menu.add(0, 4, 3, "Completed");
		}
		if (status == this.inProgressStatus) {
			menu.add(0, 4, 4, "Completed");
		}
		if (priority == 1 && status != this.completedStatus) {
			// low already, show medium/high options
			menu.add(0, 7, 5, "Priority medium");
			menu.add(0, 8, 6, "Priority high");
		}
		if (priority == 2 && status != this.completedStatus) {
			// medium already, show low/high options
			menu.add(0, 6, 7, "Priority low");
			menu.add(0, 8, 8, "Priority high");
		}
		if (priority == 3 && status != this.completedStatus) {
			// high already, show low/medium options
			menu.add(0, 6, 9, "Priority low");
			menu.add(0, 7, 10, "Priority medium");
		}
		menu.add(0, 5, 11, "Delete");
	}
	
	/**
	 * Index into dateRanges, or -1 for no date filter.
	 */
	int dateFilterIndex;
	ArrayList<Integer> statusFilters;
	ArrayList<Integer> priorityFilters;
	/**
	 * Only saved to and restored from instance state in this class.
	 */
	int pendingDateFilterIndex;
	/**
	 * Dialog ids passed to showDialog by onFilterDateClick and onFilterClick.
	 */
	static final int FILTER_TASK_DATE_DIALOG_ID = 1;
	static final int DIALOG_FILTERTASKSBYD_ID = 2;
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog d = null;
		AlertDialog dAlert = null;
		switch(id){
		case FILTER_TASK_DATE_DIALOG_ID:
			// The date labels are rebuilt from dateRanges when the dialog is created;
			// DateRangeSelectListener2 handles the chosen item.
			dAlert = new AlertDialog.Builder(this)
	    		.setTitle("Select a date filter")
	    		.setItems(this.buildDateFilterLabels(), new DateRangeSelectListener2(this))
	    		.create();
			d = dAlert;
			break;
		case DIALOG_FILTERTASKSBYD_ID:
			LayoutInflater factory = LayoutInflater.from(this);
			// The view and checkboxes are kept in fields because onPrepareDialog,
			// updateDateFilterButton and readFilterChecks use them. Android creates a managed
			// dialog before its first prepare, so they are set by then.
			filterView = factory.inflate(R.layout.dialog_task_filters, null);
			highPriorityCheck = (CheckBox)filterView.findViewById(R.id.task_filter_priority_high);
			mediumPriorityCheck = (CheckBox)filterView.findViewById(R.id.task_filter_priority_medium);
			lowPriorityCheck = (CheckBox)filterView.findViewById(R.id.task_filter_priority_low);
			notStartedCheck = (CheckBox)filterView.findViewById(R.id.task_filter_status_notstarted);
			inProgressCheck = (CheckBox)filterView.findViewById(R.id.task_filter_status_inprogress);
			completedCheck = (CheckBox)filterView.findViewById(R.id.task_filter_status_completed);
			
			dAlert = new AlertDialog.Builder(this)
				.setTitle(R.string.task_filter_dialog_title)
				.setView(filterView)
				.setPositiveButton(R.string.ok, new ApplyFilterListener(this))
				.setNegativeButton(R.string.cancel, new CancelFilterListener(this))
				.create();
			d = dAlert;
			break;
		default:
			d = super.onCreateDialog(id);
			break;
		}
		return d;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Initialise UI state, because there is only 1 configuration dialog
		switch(id){
		case DIALOG_FILTERTASKSBYD_ID:
			// Every box is cleared and then re-checked from the current lists, so checks left over
			// from a cancelled edit of the reused dialog do not show next time.
			this.updateDateFilterButton(dateFilterIndex);
			this.highPriorityCheck.setChecked(false);
			this.mediumPriorityCheck.setChecked(false);
			this.lowPriorityCheck.setChecked(false);
			this.notStartedCheck.setChecked(false);
			this.inProgressCheck.setChecked(false);
			this.completedCheck.setChecked(false);

			if (this.statusFilters != null && statusFilters.isEmpty() == false)
				// Check status filters
				for (int filter : statusFilters) {
					// The Integer status fields are unboxed here, so this compares numeric values.
					if (filter == this.inProgressStatus) {
						this.inProgressCheck.setChecked(true);
					}
					if (filter == this.notStartedStatus) {
						this.notStartedCheck.setChecked(true);
					}
					if (filter == this.completedStatus) {
						this.completedCheck.setChecked(true);
					}
				}

			if (this.priorityFilters != null && priorityFilters.isEmpty() == false) {
				for (int filter : priorityFilters) {
					if (filter == 3) {
						this.highPriorityCheck.setChecked(true);
					}
					if (filter == 2) {
						this.mediumPriorityCheck.setChecked(true);
					}
					if (filter == 1) {
						this.lowPriorityCheck.setChecked(true);
					}
				}
			}
			break;
		default:
			break;
		}
	}
	
	public void onFilterClick(View v){
		this.showDialog(DIALOG_FILTERTASKSBYD_ID);
	}
	
	public void onFilterDateClick(View v) {
		showDialog(FILTER_TASK_DATE_DIALOG_ID);
	}

	public void onSortClick(View v){
	}
	
	@Override
	protected void onListItemClick(ListView list, View view, int position,
			long id) {
		// id is the row id of the clicked task; request code 1 makes onActivityResult reload on
		// return.
		AppUtils.openTask(this, id, entityId, transactionId,
				1);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved under the keys that onCreate reads back.
		outState.putSerializable("selectedDateFrom", selectedDateFrom);
		outState.putSerializable("selectedDateTo", selectedDateTo);
		outState.putInt("selectedDateFilterIndex", pendingDateFilterIndex);
		outState.putInt("dateFilterIndex", dateFilterIndex);
	}
}
