/*
 * Checks the memorized-transactions tab screen and its lists with one scheduled invoice. The test
 * first stores a memorize record due now. It runs the schedules from the tab screen, which in this
 * trial leads to the upgrade screen. It then opens the schedule list and the created-transaction
 * list, each expected to hold a header row plus one entry. Finally it follows a tap on each list
 * to the screen that tap starts.
 */
package com.ixnelio.android.mobilebiz.trial.extras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.MyApplication;
import com.ixnelio.android.mobilebiz.trial.ui.MemorizeListActivity;
import com.ixnelio.android.mobilebiz.trial.ui.MemorizeListAllActivity;
import com.ixnelio.android.mobilebiz.trial.util.ReportDatabase2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The tab screen and its lists (Robolectric does not start a TabActivity's embedded lists: started here as the "all" tab does). */
@RunWith(RobolectricTestRunner.class)
public class MemorizeListTest {

	@Test
	public void scheduleAndCreatedTransactionShowAndOpen() {
		ReportDatabase2 store = ((MyApplication) RuntimeEnvironment.getApplication()).getDataStore();
		ContentValues invoice = new ContentValues();
		invoice.put("trantype", "invoice");
		invoice.put("tranamount", 80.0);
		ContentValues mem = new ContentValues();
		mem.put("mem_name", "Monthly rent");
		mem.put("mem_action", 1);
		mem.put("mem_freq", 7);
		// The record refers to a new invoice. With mem_action 1 and mem_freq 7, its row is
		// expected to read "Remind : Monthly".
		mem.put("mem_refid", store.insertTransaction(invoice, false));
		mem.put("mem_nextdate", System.currentTimeMillis());
		long memId = store.insertMemorize(mem, store.getCompanySettings().getCompanyId());

		MemorizeListActivity tabs = Robolectric.buildActivity(MemorizeListActivity.class).setup().get();
		assertEquals("Settings and Schedules", ((TextView) tabs.findViewById(R.id.subheader_txt)).getText().toString());
		// Running the schedules needs confirmation. After the looper idles, the started screen
		// must be GetPro flagged "memorized", not a transaction being created.
		tabs.findViewById(R.id.mem_run_btn).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent getPro = shadowOf(tabs).getNextStartedActivity();
		assertTrue(getPro.getComponent().getClassName().endsWith(".GetPro") && getPro.getBooleanExtra("memorized", false));

		MemorizeListAllActivity list = Robolectric.buildActivity(MemorizeListAllActivity.class).setup().get();
		View row = row(list, 1);
		assertEquals("Monthly rent", ((TextView) row.findViewById(R.id.text1)).getText().toString());
		assertEquals("Remind : Monthly", ((TextView) row.findViewById(R.id.text2)).getText().toString());
		// Tapping a schedule opens a choice dialog. Its item at position 1 starts
		// MemorizeEditActivity with the record's id as "mid".
		list.getListView().performItemClick(row, 1, memId);
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		Intent edit = shadowOf(list).getNextStartedActivity();
		assertTrue(edit.getComponent().getClassName().endsWith(".MemorizeEditActivity"));
		assertEquals(memId, edit.getLongExtra("mid", 0));

		// A transaction is created directly in the store so the "tnx" mode list has one entry.
		// Tapping it must start a screen with that id as "transaction".
		long made = store.createTransaction(store.getCompanySettings(), memId);
		MemorizeListAllActivity created = Robolectric.buildActivity(MemorizeListAllActivity.class,
				new Intent().putExtra("mode", "tnx")).setup().get();
		created.getListView().performItemClick(row(created, 1), 1, made);
		assertEquals(made, shadowOf(created).getNextStartedActivity().getLongExtra("transaction", 0));
	}

	/**
	 * Asserts exactly two adapter items: the header at position 0 and the single record at 1. It
	 * then builds the view at the given position with no view to recycle.
	 */
	private static View row(MemorizeListAllActivity list, int position) {
		ListView lv = list.getListView();
		assertEquals(2, lv.getAdapter().getCount());
		return lv.getAdapter().getView(position, null, lv);
	}
}
