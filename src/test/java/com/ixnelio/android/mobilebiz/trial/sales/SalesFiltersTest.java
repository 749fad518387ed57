/*
 * Exercises the filter screen as reached from the sales list. The list's menu item starts it, the
 * test rebuilds that intent into a live filter activity, and choices are made through its dialogs
 * and widgets. The result it sets on finishing is then fed back to the list with receiveResult.
 * returnResult must come after the apply step, since it expects the filter screen to be finishing.
 * Each test checks either the narrowed list or the serialized criteria in the result intent.
 */
package com.ixnelio.android.mobilebiz.trial.sales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.ui.SalesActivity;
import com.ixnelio.android.mobilebiz.trial.ui.SalesFiltersActivity;
import com.ixnelio.android.mobilebiz.trial.ui.SalesSearchFilter;
import com.ixnelio.android.mobilebiz.trial.ui.dialog.GetDateRangeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SalesFiltersTest {

	/** The list's filter menu opens the filter screen on the list's criteria. */
	static SalesFiltersActivity openFilters(SalesActivity list) {
		list.onOptionsItemSelected(new RoboMenuItem(R.id.menu_filter_sort));
		// getNextStartedActivity consumes the intent, and building the filter activity from that
		// same intent keeps the criteria extras the list passed.
		Intent sent = Shadows.shadowOf(list).getNextStartedActivity();
		assertEquals(SalesFiltersActivity.class.getName(), sent.getComponent().getClassName());
		return Robolectric.buildActivity(SalesFiltersActivity.class, sent).setup().get();
	}

	static AlertDialog dialogAfterClick(Activity screen, int buttonId) {
		screen.findViewById(buttonId).performClick();
		// Idling the main looper runs the click's posted work first, so the dialog it opens is the
		// latest one when read.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Replays the filter screen's result code and intent into the list as if the started activity
	 * had returned; the request intent names the filter activity the list started.
	 */
	static void returnResult(SalesActivity list, SalesFiltersActivity filters) {
		ShadowActivity shadow = Shadows.shadowOf(filters);
		assertTrue(filters.isFinishing());
		Shadows.shadowOf(list).receiveResult(new Intent(list, SalesFiltersActivity.class), shadow.getResultCode(), shadow.getResultIntent());
	}

	@Test
	public void pickingATypeNarrowsTheList() {
		long acme = SalesData.customer("Acme");
		long widget = SalesData.item("Widget", 10, false);
		SalesData.transaction("invoice", acme, 0, 1, widget);
		SalesData.transaction("estimate", acme, 0, 1, widget);
		// With an empty type both the invoice and the estimate are listed.
		SalesActivity list = TransactionListTest.openList("");
		assertEquals(2, list.getUnwrappedAdapter().getCount());

		SalesFiltersActivity filters = openFilters(list);
		AlertDialog types = dialogAfterClick(filters, R.id.filter_typebtn);
		Shadows.shadowOf(types).clickOnItem(2); // invoice
		// Neutral records the choice on the filter screen without leaving it, as the display check
		// right after it shows.
		press(types, DialogInterface.BUTTON_NEUTRAL);
		assertEquals("Invoice", SalesData.shown(filters, R.id.filter_type_display));
		press(types, DialogInterface.BUTTON_POSITIVE); // done and apply

		returnResult(list, filters);
		assertEquals(1, list.getUnwrappedAdapter().getCount());
		// The title follows the chosen type, so filtering to invoice renames the list.
		assertEquals("Invoices", list.getTitle().toString());
	}

	@Test
	public void processedYesListsOnlyTheProcessedSales() {
		long acme = SalesData.customer("Acme");
		long widget = SalesData.item("Widget", 10, false);
		// setProcessed marks only the first invoice, so the Yes filter keeps one of the two.
		SalesData.store().setProcessed(true, SalesData.transaction("invoice", acme, 0, 1, widget));
		SalesData.transaction("invoice", acme, 0, 2, widget);
		SalesActivity list = TransactionListTest.openList("invoice");
		assertEquals(2, list.getUnwrappedAdapter().getCount());

		SalesFiltersActivity filters = openFilters(list);
		((Spinner) filters.findViewById(R.id.filter_processed)).setSelection(1); // Yes
		// Idling lets any selection callback the spinner posts run before apply reads the filter.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		filters.onApplyClick(null);
		returnResult(list, filters);
		assertEquals(1, list.getUnwrappedAdapter().getCount());
	}

	@Test
	public void sortDescendingWithAMaximumKeepsTheLargest() {
		long acme = SalesData.customer("Acme");
		// Each invoice holds one unit with no tax, so the totals are 5, 500 and 50.
		SalesData.transaction("invoice", acme, 0, 1, SalesData.item("Small", 5, false));
		SalesData.transaction("invoice", acme, 0, 1, SalesData.item("Big", 500, false));
		SalesData.transaction("invoice", acme, 0, 1, SalesData.item("Middle", 50, false));
		SalesActivity list = TransactionListTest.openList("invoice");

		SalesFiltersActivity filters = openFilters(list);
		AlertDialog sorts = dialogAfterClick(filters, R.id.sortby_1_btn);
		Shadows.shadowOf(sorts).clickOnItem(3); // Amount
		press(sorts, DialogInterface.BUTTON_NEUTRAL);
		assertEquals("Amount", SalesData.shown(filters, R.id.sortby_1_btn));
		assertTrue(((ToggleButton) filters.findViewById(R.id.sortby_1_desc)).isChecked()); // the list default, newest first
		((EditText) filters.findViewById(R.id.filter_maxresults)).setText("2");
		filters.onApplyClick(null);

		SalesSearchFilter criteria = (SalesSearchFilter) Shadows.shadowOf(filters).getResultIntent().getSerializableExtra("criteria");
		// The sort clause keeps its trailing space, so the comparison is on the exact text.
		assertEquals("tranamount desc ", criteria.getSort1());
		returnResult(list, filters);
		assertEquals(2, list.getUnwrappedAdapter().getCount());
		assertEquals("500", TransactionListTest.rowText(list, 0, R.id.tran_totalamt));
		assertEquals("50", TransactionListTest.rowText(list, 1, R.id.tran_totalamt));
	}

	@Test
	public void customDateRangeFromThePickerIsKeptAndShown() {
		SalesActivity list = TransactionListTest.openList("invoice");
		SalesFiltersActivity filters = openFilters(list);
		AlertDialog dates = dialogAfterClick(filters, R.id.filter_trandatebtn);
		press(dates, DialogInterface.BUTTON_POSITIVE); // custom date
		Intent picker = Shadows.shadowOf(filters).getNextStartedActivity();
		assertEquals(GetDateRangeActivity.class.getName(), picker.getComponent().getClassName());

		// The picker's reply is built by hand: action custom, with from and to given as strings.
		Intent picked = new Intent().putExtra("action", "custom").putExtra("from", "86400000").putExtra("to", "172800000");
		Shadows.shadowOf(filters).receiveResult(picker, Activity.RESULT_OK, picked);
		// Once a range has been set, the date button reads Change.
		assertEquals("Change", SalesData.shown(filters, R.id.filter_trandatebtn));
		filters.onApplyAndSaveClick(null);

		Intent result = Shadows.shadowOf(filters).getResultIntent();
		// onApplyAndSaveClick sets the save extra to true alongside the criteria.
		assertTrue(result.getBooleanExtra("save", false));
		SalesSearchFilter criteria = (SalesSearchFilter) result.getSerializableExtra("criteria");
		assertTrue(criteria.hasTranDateRange());
	}

	@Test
	public void clearAllGoesBackToTheListDefaults() {
		SalesActivity list = TransactionListTest.openList("invoice");
		SalesFiltersActivity filters = openFilters(list);
		filters.onClearAllClick(null);

		Intent result = Shadows.shadowOf(filters).getResultIntent();
		// Clear all sets the reset flag and puts no criteria extra in the result.
		assertTrue(result.getBooleanExtra("reset", false));
		assertEquals(null, result.getSerializableExtra("criteria"));
	}
}
