/*
 * Robolectric tests drive the project and task screens against the application's own data store,
 * starting from a customer created in setUp. Each test builds an activity from an intent, acts on
 * it, and checks the result in three ways: through toasts, through list adapters or the next
 * started intent, and by querying the store directly. A DatePickerDialog or AlertDialog is
 * answered through ShadowDialog's latest dialog. The main looper is then idled so that posted
 * callbacks finish before the next assertion. To see what was stored, a test builds a new activity
 * from the same intent, or from a similar one.
 */
package com.ixnelio.android.mobilebiz.trial.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.MyApplication;
import com.ixnelio.android.mobilebiz.trial.items.ProductsTest;
import com.ixnelio.android.mobilebiz.trial.ui.CustomerProjectsActivity;
import com.ixnelio.android.mobilebiz.trial.ui.ProjectEditActivity;
import com.ixnelio.android.mobilebiz.trial.ui.SalesBodyActivity;
import com.ixnelio.android.mobilebiz.trial.ui.SalesDetailsActivity;
import com.ixnelio.android.mobilebiz.trial.ui.TaskEditActivity;
import com.ixnelio.android.mobilebiz.trial.ui.TasksActivity;
import com.ixnelio.android.mobilebiz.trial.util.ReportDatabase2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/**
 * A customer's projects (add from the projects tab, edit, delete) and tasks (add with a due date, list,
 * complete).
 */
@RunWith(RobolectricTestRunner.class)
public class ProjectsTasksTest {
	/**
	 * Set again before each test, so every test works on the application's store with one new
	 * customer in it.
	 */
	private ReportDatabase2 store;
	private long companyId;
	private long customerId;

	@Before
	public void setUp() {
		store = ((MyApplication) RuntimeEnvironment.getApplication()).getDataStore();
		// Company scope for the project and task-status lookups below.
		companyId = store.getCompanySettings().getCompanyId();
		// The customer row carries only a name and the customer flag; the project form later shows
		// this name as the project's customer.
		ContentValues values = new ContentValues();
		values.put("entityid", "Acme Corp");
		values.put("iscustomer", 1);
		customerId = store.addContact(values);
	}

	@Test
	public void addProjectFromTheCustomersProjectsTab() {
		// The projects tab identifies its customer by the "entity" extra, while the project and
		// task forms use "customer".
		CustomerProjectsActivity tab = Robolectric.buildActivity(CustomerProjectsActivity.class,
				new Intent().putExtra("entity", customerId)).setup().get();
		// A null view is enough because the handler only starts the project form, which is then
		// read back as the next started intent.
		tab.onAddProjectClick(null);
		Intent add = shadowOf(tab).getNextStartedActivity();
		assertEquals(ProjectEditActivity.class.getName(), add.getComponent().getClassName());

		ProjectEditActivity form = Robolectric.buildActivity(ProjectEditActivity.class, add).setup().get();
		// A second form is built from the same intent after the helper has run, so the checks
		// below start from an untouched screen.
		ProductsTest.pressEach(form);
		form = Robolectric.buildActivity(ProjectEditActivity.class, add).setup().get();
		assertEquals("Acme Corp", ((TextView) form.findViewById(R.id.project_customer)).getText().toString());
		// Saving with an empty name is refused with a toast and the form stays open, so the same
		// form is filled in next.
		form.onSaveClick(null);
		assertEquals("Project name is required", ShadowToast.getTextOfLatestToast());

		((EditText) form.findViewById(R.id.proj_name)).setText("Warehouse fit-out");
		((EditText) form.findViewById(R.id.proj_contact_name)).setText("Jane");
		// The button is found by its text; accepting the picker without changing it keeps the date
		// it opened with.
		ProductsTest.button(form, "Start date").performClick();
		((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The PopupMenu only supplies an empty Menu for onCreateOptionsMenu to fill.
		android.view.Menu menu = new android.widget.PopupMenu(form, form.getWindow().getDecorView()).getMenu();
		form.onCreateOptionsMenu(menu);
		assertEquals(2, menu.size()); // Cancel and Save: a new project has nothing to delete
		ProductsTest.button(form, "Save").performClick();
		assertEquals("Project was added", ShadowToast.getTextOfLatestToast());

		// A newly built tab queries the store again, so its single row is the project just saved.
		tab = Robolectric.buildActivity(CustomerProjectsActivity.class, new Intent().putExtra("entity", customerId)).setup().get();
		ListAdapter rows = tab.getListAdapter();
		assertEquals(1, rows.getCount());
		// Only one project exists, so the first row of the name-ordered cursor is that project.
		Cursor c = store.getProjects(companyId, customerId, "pr_name", "asc");
		assertTrue(c.moveToFirst());
		assertEquals("Jane", c.getString(c.getColumnIndex("pr_contact")));
		// A new project gets the "Open" status even though the form never set one.
		assertEquals("Open", c.getString(c.getColumnIndex("STATUS_NAME")));
		long projectId = c.getLong(c.getColumnIndex("_id"));
		c.close();

		// Mode 2 with the project id opens the form for editing; the controller is kept so that
		// recreate can be called on it.
		org.robolectric.android.controller.ActivityController<ProjectEditActivity> edit = Robolectric.buildActivity(
				ProjectEditActivity.class, new Intent().putExtra("mode", 2)
				.putExtra("project", projectId).putExtra("customer", customerId)).setup();
		form = edit.get();
		((EditText) form.findViewById(R.id.proj_name)).setText("Warehouse");
		// a start date changed before the screen turns is the one saved
		form.onStartDateClick(null);
		DatePickerDialog start = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Moves the picker to 15 March 2020 before accepting it, so the saved year can be told
		// apart from the one set when the project was added.
		start.updateDate(2020, Calendar.MARCH, 15);
		start.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// recreate returns a new activity instance, and the save and delete below act on it.
		form = edit.recreate().get();
		form.onSaveClick(null);
		assertEquals("Project was updated", ShadowToast.getTextOfLatestToast());
		c = store.getProject(projectId);
		assertTrue(c.moveToFirst());
		assertEquals("Warehouse", c.getString(c.getColumnIndex("pr_name")));
		// Only the year of the stored start date is compared.
		assertEquals(2020, com.ixnelio.android.mobilebiz.trial.util.AppUtils.getCalendar(c, "pr_startdate").get(Calendar.YEAR));
		c.close();

		// Delete first asks for confirmation; pressing the positive button performs it, shows the
		// toast and closes the form.
		form.onDeleteClick(null);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Project was deleted", ShadowToast.getTextOfLatestToast());
		assertTrue(form.isFinishing());
		// After deletion the store returns an empty cursor for the project id.
		assertFalse(store.getProject(projectId).moveToFirst());
	}

	@Test
	public void aNewInvoiceOffersTheCustomersProjectsAndSavesThePickedOne() {
		// The project is inserted straight into the store and linked to the customer through
		// pr_entity, without going through the form.
		ContentValues project = new ContentValues();
		project.put("pr_entity", customerId);
		project.put("pr_name", "Warehouse fit-out");
		long projectId = store.insertProject(project);
		// Mode 1 opens a new invoice for this customer; with a project on record, the projects row
		// is shown.
		SalesBodyActivity body = Robolectric.buildActivity(SalesBodyActivity.class, new Intent().putExtra("mode", 1)
				.putExtra("transactiontype", "invoice").putExtra("customer", customerId)).setup().get();
		assertEquals(android.view.View.VISIBLE, body.findViewById(R.id.tran_projectsrow).getVisibility());
		body.findViewById(R.id.tran_projectbtn).performClick();
		// Only one project exists, so the first item of the chooser is the one inserted above, and
		// the button then shows its name.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		assertEquals("Warehouse fit-out", ((TextView) body.findViewById(R.id.tran_projectbtn)).getText().toString());
		// The options item with id 2 saves the invoice; the id of the stored transaction travels
		// in the "transaction" extra of the next started intent.
		body.onOptionsItemSelected(new RoboMenuItem(2));
		long invoiceId = shadowOf(body).getNextStartedActivity().getLongExtra("transaction", 0);
		Cursor c = store.getTransaction(invoiceId);
		// The invoice row keeps the chosen project's id in tranproject.
		assertEquals(projectId, c.getLong(c.getColumnIndex("tranproject")));
		c.close();

		SalesDetailsActivity details = Robolectric.buildActivity(SalesDetailsActivity.class,
				new Intent().putExtra("transaction", invoiceId)).setup().get();
		// startsWith allows the details screen to show more text after the project name.
		assertTrue(((TextView) details.findViewById(R.id.tran_project)).getText().toString().startsWith("Warehouse fit-out"));
	}

	@Test
	public void addTaskWithADueDateListAndCompleteIt() {
		// The only extra is the customer, so the task is added for that customer.
		TaskEditActivity form = Robolectric.buildActivity(TaskEditActivity.class,
				new Intent().putExtra("customer", customerId)).setup().get();
		form.onSaveClick(null);
		assertEquals("Title is required", ShadowToast.getTextOfLatestToast());

		((EditText) form.findViewById(R.id.task_title)).setText("Send samples");
		form.onEndDateClick(null);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The due date is three days from today; due is kept so the stored value can be compared
		// with it later.
		Calendar due = Calendar.getInstance();
		due.add(Calendar.DAY_OF_MONTH, 3);
		picker.updateDate(due.get(Calendar.YEAR), due.get(Calendar.MONTH), due.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		form.onSaveClick(null);
		assertEquals("Task was saved.", ShadowToast.getTextOfLatestToast());

		// The list needs the customer, a zero transaction and the "customer" record type to show
		// this customer's tasks.
		TasksActivity list = Robolectric.buildActivity(TasksActivity.class, new Intent().putExtra("customer", customerId)
				.putExtra("transaction", 0L).putExtra("recordtype", "customer")).setup().get();
		assertEquals(1, list.getListAdapter().getCount());
		// The ListView's own adapter has a header at position 0, while getListAdapter above counts
		// only the one task.
		android.view.View header = list.getListView().getAdapter().getView(0, null, list.getListView());
		assertEquals("Task", ((TextView) header.findViewById(R.id.text1)).getText().toString());
		assertEquals("Due date", ((TextView) header.findViewById(R.id.text2)).getText().toString());
		// Every button the tab shows, pressed first on the tab, opens a screen or a choice that can be made
		java.util.ArrayList<android.widget.Button> buttons = new java.util.ArrayList<android.widget.Button>();
		com.ixnelio.android.mobilebiz.trial.home.AboutTest.buttons(list.getWindow().getDecorView(), buttons);
		for (int i = 0; i < buttons.size(); i++) {
			// Each press gets a new tab with its buttons collected again, so an earlier press
			// leaves no dialog or state behind and index i picks the same button.
			TasksActivity tab = Robolectric.buildActivity(TasksActivity.class, list.getIntent()).setup().get();
			java.util.ArrayList<android.widget.Button> fresh = new java.util.ArrayList<android.widget.Button>();
			com.ixnelio.android.mobilebiz.trial.home.AboutTest.buttons(tab.getWindow().getDecorView(), fresh);
			android.widget.Button button = fresh.get(i);
			// Buttons that are not on screen are skipped.
			if (button.isShown()) {
				android.app.Dialog before = ShadowDialog.getLatestDialog();
				button.performClick();
				shadowOf(Looper.getMainLooper()).idle();
				android.app.Dialog shown = ShadowDialog.getLatestDialog();
				// A dialog counts only if it is new and showing; a list dialog has its first item
				// picked, and any other dialog is confirmed with the positive button.
				if (shown != null && shown != before && shown.isShowing()) {
					AlertDialog choice = (AlertDialog) shown;
					if (choice.getListView() != null && choice.getListView().getCount() > 0) {
						shadowOf(choice).clickOnItem(0);
					} else {
						choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
					}
				} else {
					// When no dialog appeared, the press must have started an activity; the
					// message names the button that failed.
					assertTrue(button.getText() + " does nothing", shadowOf(tab).getNextStartedActivity() != null);
				}
			}
		}
		// getListAdapter has no header, so item 0 is the task's cursor row.
		Cursor task = (Cursor) list.getListAdapter().getItem(0);
		assertEquals("Send samples", task.getString(task.getColumnIndex("t_title")));
		long taskId = task.getLong(task.getColumnIndex("_id"));
		Calendar stored = Calendar.getInstance();
		stored.setTimeInMillis(task.getLong(task.getColumnIndex("t_enddate")));
		// Only the day of the year is compared, so the time of day stored with the date does not
		// matter.
		assertEquals(due.get(Calendar.DAY_OF_YEAR), stored.get(Calendar.DAY_OF_YEAR));
		// A new task holds the status id that the store returns for 18 in this company; completing
		// it switches it to the id for 20.
		assertEquals(store.taskStatusId(companyId, 18), task.getLong(task.getColumnIndex("t_status")));

		// Position 1 follows the header row, and the id is the task's, which the context handler
		// reads from this info.
		final AdapterView.AdapterContextMenuInfo row = new AdapterView.AdapterContextMenuInfo(null, 1, taskId);
		// RoboMenuItem carries no menu info of its own, so getMenuInfo is overridden to hand the
		// row to onContextItemSelected.
		RoboMenuItem complete = new RoboMenuItem(4) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return row;
			}
		};
		list.onContextItemSelected(complete);
		assertEquals("Task is now complete.", ShadowToast.getTextOfLatestToast());
		Cursor c = store.getTask(taskId);
		assertTrue(c.moveToFirst());
		assertEquals(store.taskStatusId(companyId, 20), c.getLong(c.getColumnIndex("t_status")));
		// Completion also fills in the completion date.
		assertFalse(c.isNull(c.getColumnIndex("t_datecompleted")));
		c.close();
	}
}
