/*
 * Checks that the invoice watermark preferences screen stores a text for each invoice status and
 * loads it back. `open` starts the screen for the "invoice" type and drains the main looper. `row`
 * finds a status line by its label. The test edits the "Paid" line and saves. It then parses the
 * stored setting with PrintOptions and opens a second screen to see the text again.
 */
package com.ixnelio.android.mobilebiz.trial.documents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.model.print.PrintOptions;
import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.MyApplication;
import com.ixnelio.android.mobilebiz.trial.ui.PreferencesSubDocumentWatermarks;
import com.ixnelio.android.mobilebiz.trial.util.CompanySettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WatermarksTest {

	/**
	 * Rows are matched on the text of their "wm_label" child, so changing a label breaks the
	 * lookup. A status with no row fails the test with an AssertionError instead of returning
	 * null.
	 */
	private static View row(PreferencesSubDocumentWatermarks screen, String status) {
		LinearLayout lines = (LinearLayout) screen.findViewById(R.id.wm_lines);
		for (int i = 0; i < lines.getChildCount(); i++) {
			View line = lines.getChildAt(i);
			if (status.equals(((TextView) line.findViewWithTag("wm_label")).getText().toString())) {
				return line;
			}
		}
		throw new AssertionError("no row for " + status);
	}

	private static PreferencesSubDocumentWatermarks open() {
		PreferencesSubDocumentWatermarks screen = Robolectric.buildActivity(PreferencesSubDocumentWatermarks.class,
				new Intent().putExtra("type", "invoice")).setup().get();
		// Idling the main looper runs the work the screen has posted, so the status rows exist
		// before the caller searches them.
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	@Test
	public void aWatermarkIsKeptForAnInvoiceStatus() {
		CompanySettings company = ((MyApplication) RuntimeEnvironment.getApplication()).getDataStore().getCompanySettings();
		PreferencesSubDocumentWatermarks screen = open();
		// The invoice type is expected to show exactly four status rows.
		assertEquals(4, ((LinearLayout) screen.findViewById(R.id.wm_lines)).getChildCount());
		((EditText) row(screen, "Paid").findViewWithTag("wm_text")).setText("PAID");
		screen.findViewById(R.id.savebtn).performClick();
		assertEquals("Setting was saved", ShadowToast.getTextOfLatestToast());

		// The value saved under "co_doc_wm_invoice" must map the text "PAID" back to the Paid
		// row's hidden "wm_status_id". It must also have PDF display switched on.
		PrintOptions options = new PrintOptions(company.getSetting("co_doc_wm_invoice"));
		String paidId = ((EditText) row(screen, "Paid").findViewWithTag("wm_status_id")).getText().toString();
		assertEquals(paidId, options.getIdForText("PAID"));
		assertTrue(options.isShowPdf());

		// A fresh instance can only show "PAID" if it reads the saved setting, not the first
		// screen's fields.
		PreferencesSubDocumentWatermarks again = open();
		assertEquals("PAID", ((EditText) row(again, "Paid").findViewWithTag("wm_text")).getText().toString());
	}
}
