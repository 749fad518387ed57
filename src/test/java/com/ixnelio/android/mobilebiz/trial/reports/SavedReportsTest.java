/*
 * Tests the saved reports features: saving a copy of a report through the save-as screen, refusing
 * to edit a report that does not exist, and the saved reports list's copy, pin and delete actions.
 * setUp runs before each test, so that background tasks run at once and the store and company
 * settings are ready. rowAction stands in for the menu item a long press on a list row would
 * deliver.
 */
package com.ixnelio.android.mobilebiz.trial.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.backup.BackupTest;
import com.ixnelio.android.mobilebiz.trial.core.MyApplication;
import com.ixnelio.android.mobilebiz.trial.ui.ReportSaveAsActivity;
import com.ixnelio.android.mobilebiz.trial.ui.reports.SavedReport;
import com.ixnelio.android.mobilebiz.trial.ui.reports.SavedReports;
import com.ixnelio.android.mobilebiz.trial.ui.reports.SavedReportsActivity;
import com.ixnelio.android.mobilebiz.trial.ui.reports.SavedReportsFragment;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.util.CompanySettings;
import com.ixnelio.android.mobilebiz.trial.util.ReportDatabase2;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SavedReportsTest {
	private ReportDatabase2 store;
	private CompanySettings company;

	@Before
	public void setUp() {
		BackupTest.runTasksAtOnce();
		store = ((MyApplication) RuntimeEnvironment.getApplication()).getDataStore();
		company = store.getCompanySettings();
	}

	/**
	 * The returned menu item reports the given position and row id as its context menu info, which
	 * is what the fragment reads to know which row was chosen; the view is null because none is
	 * needed.
	 */
	private static RoboMenuItem rowAction(int id, final int position, final long rowId) {
		return new RoboMenuItem(id) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, position, rowId);
			}
		};
	}

	@Test
	public void saveAsKeepsTheReportUnderItsNameOnTheHomeScreen() {
		// The parent report's title plus (copy) is the default title checked below.
		long register = store.getReportIdByType(company.getId(), 1);
		Intent intent = new Intent().putExtra("action", 1).putExtra("parent", register)
				.putExtra("criteria", "{\"type\":[\"invoice\"]}");
		ReportSaveAsActivity saveAs = Robolectric.buildActivity(ReportSaveAsActivity.class, intent).setup().get();
		EditText title = (EditText) saveAs.findViewById(R.id.title);
		assertEquals("Sales Register (copy)", title.getText().toString());
		title.setText("Invoices");
		((CheckBox) saveAs.findViewById(R.id.show_in_dashboard)).setChecked(true);
		saveAs.findViewById(R.id.btn_save).performClick();

		assertTrue(saveAs.isFinishing());
		assertEquals("Report was saved", ShadowToast.getTextOfLatestToast());
		// The new report's id comes back in the result intent under newid.
		long id = shadowOf(saveAs).getResultIntent().getLongExtra("newid", 0);
		// The saved row keeps the parent's report type, the parent id and the criteria JSON
		// exactly as passed.
		Cursor c = store.getReport(id);
		assertTrue(c.moveToFirst());
		assertEquals("Invoices", AppUtils.getString(c, "rpt_title"));
		assertEquals(1, AppUtils.getInt(c, "rpt_type"));
		assertEquals(register, AppUtils.getLong(c, "rpt_parent"));
		assertEquals("{\"type\":[\"invoice\"]}", AppUtils.getString(c, "rpt_criteria"));
		c.close();
		boolean onHome = false;
		// The checked dashboard box must put the report in the dashboard list under its new name;
		// any match is enough.
		for (SavedReport report : SavedReports.listForDashboard(store, company)) {
			onHome |= report.getId() == id && "Invoices".equals(report.getName());
		}
		assertTrue(onHome);
	}

	@Test
	public void editingAMissingReportIsRefused() {
		// Action 2 without a report id must close the screen with a not-found message.
		ReportSaveAsActivity edit = Robolectric.buildActivity(ReportSaveAsActivity.class,
				new Intent().putExtra("action", 2)).setup().get();
		assertTrue(edit.isFinishing());
		assertEquals("Report was not found.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void listCopiesPinsAndDeletesReports() {
		SavedReportsActivity screen = Robolectric.buildActivity(SavedReportsActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		SavedReportsFragment list = (SavedReportsFragment) screen.getSupportFragmentManager().findFragmentById(R.id.fragment_1);
		ListAdapter rows = list.getListAdapter();
		// Six saved reports are listed before any change.
		assertEquals(6, rows.getCount());
		long taxes = store.getReportIdByType(company.getId(), 2);

		// Copy is chosen on row position 1 with the taxes report's id; the toast confirms it and
		// the list grows to seven.
		list.onContextItemSelected(rowAction(R.id.menu_copy, 1, taxes));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Report was copied.", ShadowToast.getTextOfLatestToast());
		// The adapter is read again after the reload instead of reusing the old reference.
		rows = list.getListAdapter();
		assertEquals(7, rows.getCount());
		// The copy is the last row, position 6; the adapter item is a Cursor at that row.
		Cursor copy = (Cursor) rows.getItem(6);
		assertEquals("Monthly Taxes (copy)", AppUtils.getString(copy, "rpt_title"));
		long copyId = AppUtils.getLong(copy, "_id");

		list.onContextItemSelected(rowAction(R.id.menu_dashboard_add, 6, copyId));
		shadowOf(Looper.getMainLooper()).idle();
		// Pinning the copy leaves exactly one report on the dashboard.
		assertEquals(1, store.getDashboardReports(company.getId()).getCount());

		// The delete callback is called directly with the id as a string: the taxes report is
		// refused with a failure toast, while the copy is removed, the list returns to six, and
		// its row is gone from the store.
		list.onReportDeleted(String.valueOf(taxes));
		assertEquals("Failed to delete report", ShadowToast.getTextOfLatestToast());
		list.onReportDeleted(String.valueOf(copyId));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Report was deleted", ShadowToast.getTextOfLatestToast());
		assertEquals(6, list.getListAdapter().getCount());
		assertFalse(store.getReport(copyId).moveToFirst());
	}
}
