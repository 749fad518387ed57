/*
 * Drives MemorizeEditActivity for an invoice. An empty name is refused with a toast. A named
 * monthly schedule with a picked date is then saved and read back from the memorize table. A
 * second invoice, saved with only a name, gets a row with no next date. Menu.FIRST acts as save
 * throughout.
 */
package com.ixnelio.android.mobilebiz.trial.extras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.Spinner;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.MyApplication;
import com.ixnelio.android.mobilebiz.trial.ui.MemorizeEditActivity;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.util.ReportDatabase2;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MemorizeTest {

	@Test
	public void memorizeAnInvoiceMonthly() {
		ReportDatabase2 store = ((MyApplication) RuntimeEnvironment.getApplication()).getDataStore();
		ContentValues invoice = new ContentValues();
		invoice.put("trantype", "invoice");
		invoice.put("tranamount", 80.0);
		long id = store.insertTransaction(invoice, false);

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MemorizeEditActivity.class)
				.putExtra("recordid", id).putExtra("recordtype", "invoice");
		MemorizeEditActivity edit = Robolectric.buildActivity(MemorizeEditActivity.class, intent).setup().get();
		((EditText) edit.findViewById(R.id.mem_name)).setText("");
		edit.onOptionsItemSelected(new RoboMenuItem(android.view.Menu.FIRST));
		assertEquals("Name of memorized transaction is required", ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());

		((EditText) edit.findViewById(R.id.mem_name)).setText("Monthly rent");
		((Spinner) edit.findViewById(R.id.mem_action)).setSelection(2);
		((Spinner) edit.findViewById(R.id.mem_frequency)).setSelection(
				java.util.Arrays.asList(edit.getResources().getStringArray(R.array.memorize_freq)).indexOf(edit.getString(R.string.memorize_freq_monthly)));
		// Confirming the date picker with its preset date fills in the next date, which must be
		// stored as a positive value.
		edit.onDateClick(null);
		android.app.DatePickerDialog picker = (android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		picker.onClick(picker, android.content.DialogInterface.BUTTON_POSITIVE);
		edit.onOptionsItemSelected(new RoboMenuItem(android.view.Menu.FIRST));
		assertTrue(edit.isFinishing());

		// The saved row is found by mem_refid, because the test does not receive the memorize id.
		Cursor c = store.getReadableDatabase().rawQuery("SELECT * FROM memorize WHERE mem_refid = ?", new String[] { String.valueOf(id) });
		assertTrue(c.moveToFirst());
		assertEquals("Monthly rent", AppUtils.getString(c, "mem_name"));
		assertEquals(3, AppUtils.getInt(c, "mem_action"));
		assertEquals(7, AppUtils.getInt(c, "mem_freq"));
		assertTrue(AppUtils.getLong(c, "mem_nextdate") > 0);
		c.close();

		// saved as it opens (Remind me, Never), with no next date
		long other = store.insertTransaction(invoice, false);
		edit = Robolectric.buildActivity(MemorizeEditActivity.class, new Intent(RuntimeEnvironment.getApplication(), MemorizeEditActivity.class)
				.putExtra("recordid", other).putExtra("recordtype", "invoice")).setup().get();
		((EditText) edit.findViewById(R.id.mem_name)).setText("Spare");
		edit.onOptionsItemSelected(new RoboMenuItem(android.view.Menu.FIRST));
		assertTrue(edit.isFinishing());
		assertEquals(1, store.getReadableDatabase().rawQuery("SELECT * FROM memorize WHERE mem_refid = ? AND mem_nextdate IS NULL",
				new String[] { String.valueOf(other) }).getCount());
	}
}
