/*
 * Exercises the PrintColumns screen for the invoice type. It covers saving the header text,
 * reloading it, resetting it to the default column list and copying a tag from the tag picker to
 * the clipboard. The screen takes its document type from the "type" extra. The saved value appears
 * in company settings under a key that ends in that type.
 */
package com.ixnelio.android.mobilebiz.trial.statements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.MyApplication;
import com.ixnelio.android.mobilebiz.trial.ui.PrintColumns;
import com.ixnelio.android.mobilebiz.trial.util.CompanySettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PrintColumnsTest {

	private static CompanySettings settings() {
		return ((MyApplication) RuntimeEnvironment.getApplication()).getDataStore().getCompanySettings();
	}

	/**
	 * PrintColumns reads the document type from this extra; "invoice" here matches the
	 * tpl_col_headers_invoice key checked below.
	 */
	private static Intent type(String type) {
		return new Intent().putExtra("type", type);
	}

	@Test
	public void columnsTextIsSavedOnOneLineAndResetShowsDefaults() {
		PrintColumns screen = Robolectric.buildActivity(PrintColumns.class, type("invoice")).setup().get();
		EditText header = (EditText) screen.findViewById(R.id.printcols_header);
		EditText rows = (EditText) screen.findViewById(R.id.printcols_rows);
		// With nothing saved, the field is empty and the default list shows only as its hint. Each
		// entry is a title followed by a one-letter suffix.
		assertEquals("Item_L,Description_L,Qty_C,Rate_R,Amount_R", header.getHint().toString());
		header.setText("Qty_C,\nItem_L");
		rows.setText("{LINE.QTY}_C,{LINE.ITEM}_L");
		screen.findViewById(R.id.printcols_save).performClick();
		assertTrue(screen.isFinishing());
		// The newline typed after the comma is stored as a space, so "Qty_C,\nItem_L" becomes
		// "Qty_C, Item_L" and the stored text stays on one line.
		assertEquals("Qty_C, Item_L", settings().getSetting("tpl_col_headers_invoice"));

		PrintColumns again = Robolectric.buildActivity(PrintColumns.class, type("invoice")).setup().get();
		assertEquals("Qty_C, Item_L", ((EditText) again.findViewById(R.id.printcols_header)).getText().toString());
		// Reset puts the default list into the field as its text, not just as its hint.
		again.onResetClick(null);
		assertEquals("Item_L,Description_L,Qty_C,Rate_R,Amount_R", ((EditText) again.findViewById(R.id.printcols_header)).getText().toString());
		again.onTagClick(null);
		AlertDialog tags = (AlertDialog) ShadowDialog.getLatestDialog();
		// Item 2 of the tag list copies the tag text {LINE.QTY} to the clipboard, where the next
		// assertion reads it.
		shadowOf(tags).clickOnItem(2);
		ClipboardManager clip = (ClipboardManager) again.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("{LINE.QTY}", clip.getPrimaryClip().getItemAt(0).getText().toString());
	}
}
