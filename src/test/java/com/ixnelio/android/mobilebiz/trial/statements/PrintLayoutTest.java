/*
 * Tests the print layout editors reached from the sale-columns, extra-grid and sale-totals
 * preference screens. Line columns are added, moved and removed in a block list. Extra grid
 * columns are cleared back to their defaults. Totals labels are saved and then reset. Each test
 * opens the editor through SettingsTest.open with a preference key, works through the screen's
 * buttons and reads back the company settings the screen wrote. The main looper is idled after
 * steps whose dialogs or results are posted to it.
 */
package com.ixnelio.android.mobilebiz.trial.statements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.backup.BackupTest;
import com.ixnelio.android.mobilebiz.trial.core.MyApplication;
import com.ixnelio.android.mobilebiz.trial.home.SettingsTest;
import com.ixnelio.android.mobilebiz.trial.ui.PreferencesSubAdditionalBlocksColumns;
import com.ixnelio.android.mobilebiz.trial.ui.PreferencesSubSaleColumns;
import com.ixnelio.android.mobilebiz.trial.ui.PreferencesSubSaleTotals;
import com.ixnelio.android.mobilebiz.trial.ui.PrintAdditionalBlocks;
import com.ixnelio.android.mobilebiz.trial.ui.PrintLineItemBlocks;
import com.ixnelio.android.mobilebiz.trial.ui.PrintTotals;
import com.ixnelio.android.mobilebiz.trial.util.CompanySettings;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PrintLayoutTest {

	@Before
	public void setUp() {
		BackupTest.runTasksAtOnce();
	}

	/**
	 * The company settings of the application's data store, where every editor here saves its
	 * values.
	 */
	private static CompanySettings settings() {
		return ((MyApplication) RuntimeEnvironment.getApplication()).getDataStore().getCompanySettings();
	}

	private static Intent type(String type) {
		return new Intent().putExtra("type", type);
	}

	@Test
	public void lineColumnsAreAddedEditedMovedAndRemoved() throws Exception {
		// The preference key picks the editor and the document type; the setting keys checked
		// below end in _estimate.
		PrintLineItemBlocks screen = SettingsTest.open(Robolectric.buildActivity(PreferencesSubSaleColumns.class).setup().get(), "salecolumns_estimate");
		// Idling runs anything posted during setup before the rows are counted.
		shadowOf(Looper.getMainLooper()).idle();
		LinearLayout list = (LinearLayout) screen.findViewById(R.id.blocks_list);
		// Five rows, one for each default column from Item to Amount.
		assertEquals(5, list.getChildCount());

		screen.findViewById(R.id.btn_add).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.block_editor).getVisibility());
		((EditText) screen.findViewById(R.id.block_edit_title)).setText("Tax");
		((EditText) screen.findViewById(R.id.block_edit_value)).setText("{LINE.TAXCODE}");
		// Saving appends the new column last, so there are six rows. Its header is stored as
		// Tax_C, after the five defaults.
		screen.findViewById(R.id.btn_save).performClick();
		assertEquals("Column was saved", ShadowToast.getTextOfLatestToast());
		assertEquals(6, list.getChildCount());
		assertEquals("Item_L,Description_L,Qty_C,Rate_R,Amount_R,Tax_C", settings().getSetting("tpl_col_headers_estimate"));

		// the new column moves up one place
		list.getChildAt(5).performClick();
		// The click on row 5 just before this line selected the new Tax column. Moving it up swaps
		// it with Amount, so Tax now sits at index 4.
		screen.findViewById(R.id.btn_moveup).performClick();
		assertEquals("Tax", ((TextView) list.getChildAt(4).findViewById(R.id.block_title)).getText().toString());
		screen.findViewById(R.id.btn_save).performClick();
		// After this save, the stored values follow the new order, with the tax tag placed before
		// the amount tag.
		assertEquals("{LINE.ITEM}_L,{LINE.DESCRIPTION}_L,{LINE.QTY}_C,{LINE.RATE}_R,{LINE.TAXCODE}_L,{LINE.AMOUNT}_R",
				settings().getSetting("tpl_col_values_estimate"));

		// removing asks first
		list.getChildAt(0).performClick();
		// Remove first shows a confirmation dialog. The looper must be idled before that dialog is
		// the latest one. Only its positive button removes the selected row 0, Item.
		screen.findViewById(R.id.btn_remove).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Column was removed", ShadowToast.getTextOfLatestToast());
		// With Item gone and Tax moved before Amount, five headers remain.
		assertEquals("Description_L,Qty_C,Rate_R,Tax_C,Amount_R", settings().getSetting("tpl_col_headers_estimate"));
	}

	@Test
	public void extraGridDefaultsClearTheStoredColumns() throws Exception {
		// Seeds one stored extra grid column, so the list opens with one row.
		settings().saveSetting("tpl_blks_headers_invoice", "Terms");
		settings().saveSetting("tpl_blks_values_invoice", "{TNX.DUEDATE}");
		PrintAdditionalBlocks screen = SettingsTest.open(Robolectric.buildActivity(PreferencesSubAdditionalBlocksColumns.class).setup().get(),
				"extragrid_invoice");
		shadowOf(Looper.getMainLooper()).idle();
		LinearLayout list = (LinearLayout) screen.findViewById(R.id.blocks_list);
		assertEquals(1, list.getChildCount());
		// Defaults also asks first. After the positive button, the stored headers become the empty
		// string and the list empties, so the default extra grid has no columns.
		screen.findViewById(R.id.btn_defaults).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Used the default values", ShadowToast.getTextOfLatestToast());
		assertEquals(0, list.getChildCount());
		assertEquals("", settings().getSetting("tpl_blks_headers_invoice"));
	}

	@Test
	public void totalsLabelsAreSavedAndResetToDefaults() throws Exception {
		PrintTotals screen = SettingsTest.open(Robolectric.buildActivity(PreferencesSubSaleTotals.class).setup().get(), "saletotals_invoice");
		((EditText) screen.findViewById(R.id.printtotals_total)).setText("Grand total");
		CheckBox hide = (CheckBox) screen.findViewById(R.id.printtotals_hidezero);
		CheckBox show = (CheckBox) screen.findViewById(R.id.printtotals_showzero);
		// Checking hide after show unchecks show, so this order leaves only hide checked.
		show.performClick();
		hide.performClick();
		assertTrue(hide.isChecked() && !show.isChecked());
		screen.findViewById(R.id.printtotals_save).performClick();
		// Delayed UI tasks are run as well as pending ones, so the save toast has been shown
		// before it is read.
		ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("All settings were saved.", ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
		assertEquals("Grand total", settings().getSetting("tpl_tot_total_invoice"));
		// The checked hide box is stored as the word "hide".
		assertEquals("hide", settings().getSetting("tpl_tot_zero_invoice"));

		// Opened directly with the type extra rather than through the preference screen, it loads
		// the label saved above.
		PrintTotals again = Robolectric.buildActivity(PrintTotals.class, type("invoice")).setup().get();
		assertEquals("Grand total", ((EditText) again.findViewById(R.id.printtotals_total)).getText().toString());
		// Reset asks for confirmation. After the positive button, the label returns to "Total" and
		// the zero setting returns to the empty string.
		again.onResetClick(null);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Setting was reset to default values.", ShadowToast.getTextOfLatestToast());
		assertEquals("Total", settings().getSetting("tpl_tot_total_invoice"));
		assertEquals("", settings().getSetting("tpl_tot_zero_invoice"));
	}
}
