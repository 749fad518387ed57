/*
 * Robolectric tests for the item filter screen, which turns the chosen type, category, stock
 * comparison and sort fields into an ItemFilter returned in the result intent. open builds the
 * screen with an optional JSON criteria string and the inventory sort fields for both the sort and
 * column lists. latest idles the main looper and returns the newest dialog, and ok presses its
 * neutral button, which confirms these pickers. One test feeds a saved filter back through toJson
 * to check that it restores the form. Another runs the inventory report through the screen and
 * reads its generated HTML.
 */
package com.ixnelio.android.mobilebiz.trial.items;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.backup.BackupTest;
import com.ixnelio.android.mobilebiz.trial.core.MyApplication;
import com.ixnelio.android.mobilebiz.trial.ui.CheckableItem;
import com.ixnelio.android.mobilebiz.trial.ui.ItemFilter;
import com.ixnelio.android.mobilebiz.trial.ui.ItemFiltersActivity;
import com.ixnelio.android.mobilebiz.trial.ui.ReportItemInventory;
import com.ixnelio.android.mobilebiz.trial.util.ReportDatabase2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ItemFiltersTest {

	private ItemFiltersActivity open(String criteria) {
		Intent intent = new Intent().putExtra("criteria", criteria).putExtra("sortfields", R.array.sort_rpt_iteminventory_fields)
				.putExtra("columnfields", R.array.sort_rpt_iteminventory_fields);
		return Robolectric.buildActivity(ItemFiltersActivity.class, intent).setup().get();
	}

	private AlertDialog latest() {
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	private void ok() {
		latest().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void chosenFiltersAndSortComeBackAsItemCriteria() {
		ReportDatabase2 store = ((MyApplication) RuntimeEnvironment.getApplication()).getDataStore();
		store.addCategory(store.getCompanySettings(), 1, "Lamps");
		ItemFiltersActivity screen = open(null);

		screen.onTypeClick(null);
		// Item 2 of the type picker is Service, shown on the form once confirmed.
		shadowOf(latest()).clickOnItem(2);
		ok();
		assertEquals("Service", ((TextView) screen.findViewById(R.id.filter_type_display)).getText().toString());
		screen.onCategoryClick(null);
		int lamps = 0;
		// The index of Lamps is searched for rather than fixed, so the test does not depend on
		// where Lamps sits among the picker's entries.
		while (!"Lamps".equals(latest().getListView().getAdapter().getItem(lamps).toString())) {
			lamps++;
		}
		shadowOf(latest()).clickOnItem(lamps);
		ok();
		assertEquals("Lamps", ((TextView) screen.findViewById(R.id.filter_category_display)).getText().toString());

		((Spinner) screen.findViewById(R.id.filter_onhandqty_compare)).setSelection(2);
		((EditText) screen.findViewById(R.id.filter_onhandqty)).setText("5");
		// Compare position 2 with quantity 5 becomes the string "> 5" in the filter; sort item 4
		// is Stock Qty, stored as the field onhand.
		screen.onSort1Click(null);
		shadowOf(latest()).clickOnItem(4);
		ok();
		assertEquals("Stock Qty", ((TextView) screen.findViewById(R.id.sortby_1_btn)).getText().toString());

		// Apply and save finishes the screen and sets save to true alongside the criteria.
		screen.onApplyAndSaveClick(null);
		assertTrue(screen.isFinishing());
		Intent result = shadowOf(screen).getResultIntent();
		assertTrue(result.getBooleanExtra("save", false));
		ItemFilter filter = (ItemFilter) result.getSerializableExtra("criteria");
		assertEquals("Service", filter.getItemType());
		assertEquals("> 5", filter.getOnHandCompare());
		assertEquals("onhand", filter.getValues("sort1")[0]);

		// Round trip: reopening with the filter's JSON restores the type label, the typed quantity
		// and spinner position 2.
		ItemFiltersActivity again = open(filter.toJson());
		assertEquals("Service", ((TextView) again.findViewById(R.id.filter_type_display)).getText().toString());
		assertEquals("5", ((EditText) again.findViewById(R.id.filter_onhandqty)).getText().toString());
		assertEquals(2, ((Spinner) again.findViewById(R.id.filter_onhandqty_compare)).getSelectedItemPosition());
	}

	@Test
	public void customSortFieldsAloneOrNoExtrasOpenTheScreen() {
		java.util.ArrayList<CheckableItem> custom = new java.util.ArrayList<CheckableItem>();
		custom.add(new CheckableItem("cf_colour", "Colour"));
		// Only custom sort fields are passed, without sortfields or columnfields.
		ItemFiltersActivity screen = Robolectric.buildActivity(ItemFiltersActivity.class,
				new Intent().putExtra("sortcustomfields", custom)).setup().get();
		screen.onSort1Click(null);
		// With only custom fields, the sort picker lists exactly one entry; the screen also opens
		// with no extras at all.
		assertEquals(1, latest().getListView().getCount());
		assertEquals("Colour", latest().getListView().getAdapter().getItem(0).toString());
		assertFalse(Robolectric.buildActivity(ItemFiltersActivity.class).setup().get().isFinishing());
	}

	@Test
	public void itemInventoryReportFiltersThroughTheItemFilterScreen() {
		ReportDatabase2 store = ((MyApplication) RuntimeEnvironment.getApplication()).getDataStore();
		long lamps = store.addCategory(store.getCompanySettings(), 1, "Lamps");
		ContentValues item = new ContentValues();
		// Rows go straight into the item table with the company id set, bypassing insertItem; the
		// same ContentValues is reused, so each row keeps the earlier values unless they are
		// overwritten.
		item.put("companyid", store.getCompanySettings().getId());
		item.put("itemid", "Desk lamp");
		item.put("category", lamps);
		item.put("itemtype", 3);
		item.put("onhand", 8);
		store.getWritableDatabase().insert("item", null, item);
		item.put("itemid", "Floor lamp");
		item.put("onhand", 2);
		store.getWritableDatabase().insert("item", null, item);
		item.put("itemid", "Lamp shade");
		item.put("itemtype", 1);
		store.getWritableDatabase().insert("item", null, item);
		// Chair keeps itemtype 1 and onhand 2 from the rows before, and removing category leaves
		// it with none.
		item.put("itemid", "Chair");
		item.remove("category");
		store.getWritableDatabase().insert("item", null, item);
		BackupTest.runTasksAtOnce();
		ReportItemInventory grid = Robolectric.buildActivity(ReportItemInventory.class,
				new Intent().putExtra("id", store.getReportIdByType(store.getCompanySettings().getId(), 7))).setup().get();
		// Menu item 1 starts the filter screen for a result; its intent is kept so the result can
		// be delivered back to the report.
		grid.onOptionsItemSelected(new RoboMenuItem(1));
		Intent next = shadowOf(grid).getNextStartedActivityForResult().intent;
		assertEquals(ItemFiltersActivity.class.getName(), next.getComponent().getClassName());

		ItemFiltersActivity screen = Robolectric.buildActivity(ItemFiltersActivity.class, next).setup().get();
		screen.onCategoryClick(null);
		int row = 0;
		while (!"Lamps".equals(latest().getListView().getAdapter().getItem(row).toString())) {
			row++;
		}
		shadowOf(latest()).clickOnItem(row);
		ok();
		screen.onTypeClick(null);
		shadowOf(latest()).clickOnItem(2);
		ok();
		((Spinner) screen.findViewById(R.id.filter_onhandqty_compare)).setSelection(2);
		((EditText) screen.findViewById(R.id.filter_onhandqty)).setText("5");
		// Spinner selection callbacks arrive through the main looper, so it is idled before apply
		// reads the form.
		shadowOf(Looper.getMainLooper()).idle();
		screen.onApplyClick(null);
		// The filter screen's result is handed back to the report as an OK result for the request
		// intent, and the looper is idled so the report reloads.
		shadowOf(grid).receiveResult(next, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		// The grid is the first child of report_grid_parent, a WebView whose last loaded HTML is
		// searched for item names.
		WebView page = (WebView) ((LinearLayout) grid.findViewById(R.id.report_grid_parent)).getChildAt(0);
		String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
		// Desk lamp, 8 on hand in Lamps, is the only row above 5; Floor lamp, Lamp shade and Chair
		// all carry 2 on hand, and Chair also has no category.
		assertTrue(html.contains("Desk lamp"));
		assertFalse(html.contains("Floor lamp"));
		assertFalse(html.contains("Chair"));
		assertFalse(html.contains("Lamp shade"));
	}

	@Test
	public void aStockComparisonWithoutQuantityIsRefused() {
		ItemFiltersActivity screen = open(null);
		((Spinner) screen.findViewById(R.id.filter_onhandqty_compare)).setSelection(3);
		// Compare position 3 is chosen with the quantity left empty; apply refuses it with a toast
		// and leaves the screen open.
		shadowOf(Looper.getMainLooper()).idle();
		screen.onApplyClick(null);
		assertFalse(screen.isFinishing());
		assertEquals("Invalid Stock Qty", ShadowToast.getTextOfLatestToast());

		// Clear all puts reset in the result and returns no criteria string array.
		screen.onClearAllClick(null);
		assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("reset", false));
		assertArrayEquals(null, (Object[]) shadowOf(screen).getResultIntent().getStringArrayExtra("criteria"));
	}
}
