/*
 * Tests the items list: filtering by search and by category, what its buttons, menu and long-press
 * actions open, the barcode-scan route into inventory, and stock changes in the store. setUp seeds
 * three items that the tests rely on by name and position: Hammer and Hand saw in Tools, with
 * barcodes 111 and 333, and Nails with no category, barcode 222. button and pressEach are shared
 * helpers called from other tests as well. button lays the window out at 480x800 and finds a shown
 * button by its text. pressEach clicks each shown non-compound button and requires each to report
 * a handled click.
 */
package com.ixnelio.android.mobilebiz.trial.items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.ContextMenu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.MyApplication;
import com.ixnelio.android.mobilebiz.trial.sales.CopyConvertDeleteTest;
import com.ixnelio.android.mobilebiz.trial.ui.ProductEditActivity;
import com.ixnelio.android.mobilebiz.trial.ui.ProductsActivity;
import com.ixnelio.android.mobilebiz.trial.ui.ScanBarcodeActivity;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.util.ReportDatabase2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ProductsTest {

	/**
	 * Set afresh in setUp before each test.
	 */
	private ReportDatabase2 store;
	/**
	 * Ids kept for the rows that later steps filter, press or check.
	 */
	private long toolsId;
	private long hammerId;
	private long nailsId;

	/**
	 * Every seeded item gets a retail price of 9.5. A category of 0 leaves the item outside any
	 * category.
	 */
	private long addItem(String code, String barcode, long category, double onHand) {
		ContentValues v = new ContentValues();
		v.put("itemid", code);
		v.put("barcode", barcode);
		v.put("category", category);
		v.put("onhand", onHand);
		v.put("retailprice", 9.5);
		return store.insertItem(v);
	}

	/** The shown button with that text on a default 480x800 screen, with room to be pressed. */
	public static Button button(Activity screen, String text) {
		// Measuring and laying out the decor view gives buttons real sizes; without it getHeight
		// stays 0 and every button would fail the room check.
		View window = screen.getWindow().getDecorView();
		window.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		window.layout(0, 0, 480, 800);
		java.util.ArrayList<Button> buttons = new java.util.ArrayList<Button>();
		com.ixnelio.android.mobilebiz.trial.home.AboutTest.buttons(window, buttons);
		StringBuilder shown = new StringBuilder();
		for (Button button : buttons) {
			if (button.isShown()) {
				if (text.equals(button.getText().toString())) {
					assertTrue(text + " has no room on the screen", button.getHeight() > 0);
					return button;
				}
				// Only shown buttons are collected, so a failure names what a user could see.
				shown.append(button.getText()).append(';');
			}
		}
		throw new AssertionError(text + " is not among " + shown);
	}

	/** Presses every button the screen shows (boxes that tick themselves aside); each one acts. */
	public static void pressEach(Activity screen) {
		java.util.ArrayList<Button> buttons = new java.util.ArrayList<Button>();
		com.ixnelio.android.mobilebiz.trial.home.AboutTest.buttons(screen.getWindow().getDecorView(), buttons);
		for (Button button : buttons) {
			// performClick returns true only when a click listener ran, so a button without one
			// fails. Compound buttons are skipped.
			if (button.isShown() && !(button instanceof android.widget.CompoundButton)) {
				assertTrue(button.getText() + " does nothing", button.performClick());
			}
		}
	}

	@Before
	public void setUp() {
		store = ((MyApplication) RuntimeEnvironment.getApplication()).getDataStore();
		// Inserted in order as Hammer, Nails and Hand saw, and the list shows Hammer first.
		toolsId = store.addCategory(store.getCompanySettings(), 1, "Tools");
		hammerId = addItem("Hammer", "111", toolsId, 2);
		nailsId = addItem("Nails", "222", 0, 0);
		addItem("Hand saw", "333", toolsId, 1);
	}

	@Test
	public void listShowsItemsAndSearchAndCategoryFilterThem() {
		ProductsActivity list = Robolectric.buildActivity(ProductsActivity.class).setup().get();
		ListAdapter rows = list.getUnwrappedAdapter();
		assertEquals(3, rows.getCount());
		assertEquals("Hammer", AppUtils.getString((Cursor) rows.getItem(0), "itemid"));

		// The list searches through the action bar's search view, its one search box.
		assertNull(list.findViewById(R.id.search_box));
		Menu menu = new PopupMenu(list, list.getListView()).getMenu();
		list.onCreateOptionsMenu(menu);
		((SearchView) MenuItemCompat.getActionView(menu.getItem(0))).setQuery("ham", false);
		assertEquals(1, list.getUnwrappedAdapter().getCount());
		assertEquals("1", ((TextView) list.findViewById(R.id.countbox)).getText().toString());

		ProductsActivity tools = Robolectric.buildActivity(ProductsActivity.class,
				new Intent().putExtra("category", toolsId)).setup().get();
		// The Tools filter leaves Hammer and Hand saw, and each row carries its category name.
		assertEquals(2, tools.getUnwrappedAdapter().getCount());
		assertEquals("Tools", AppUtils.getString((Cursor) tools.getUnwrappedAdapter().getItem(0), "CATEGORY_NAME"));

		// The list's buttons and menu keep it open: adding an item opens the plain form, not the picker's
		java.util.ArrayList<Button> buttons = new java.util.ArrayList<Button>();
		com.ixnelio.android.mobilebiz.trial.home.AboutTest.buttons(list.getWindow().getDecorView(), buttons);
		for (Button button : buttons) {
			if (button.isShown()) {
				button.performClick();
			}
		}
		// Every menu item except the search at index 0 is selected.
		for (int i = 1; i < menu.size(); i++) {
			list.onOptionsItemSelected(menu.getItem(i));
		}
		assertTrue(!list.isFinishing());
		// getNextStartedActivity pops one intent at a time and returns null when none remain, so
		// the loop checks each intent started; none may ask for the picker with "pick".
		for (Intent next = shadowOf(list).getNextStartedActivity(); next != null; next = shadowOf(list).getNextStartedActivity()) {
			assertTrue(!next.getBooleanExtra("pick", false));
		}

		// The picker offers its own choices in words; No item closes it
		ProductsActivity picker = Robolectric.buildActivity(ProductsActivity.class, new Intent().putExtra("action", 5)).setup().get();
		button(picker, "Options");
		button(picker, "Item list");
		// The height is read after button() has laid the window out at 800 pixels high.
		assertTrue("the picker's list has room for its rows", picker.getListView().getHeight() > 300);
		button(picker, "No item").performClick();
		assertTrue(picker.isFinishing());

		// Long-press on a row: edit, adjust stock (stock items), change category, delete
		store.getWritableDatabase().execSQL("UPDATE item SET itemtype = 1 WHERE _id = ?", new Object[] { hammerId });
		list = Robolectric.buildActivity(ProductsActivity.class).setup().get();
		// Long-presses position 1 with Hammer's id. Menu choices are then picked by their titles.
		ContextMenu actions = CopyConvertDeleteTest.longPress(list, list.getListView(), 1, hammerId);
		list.onContextItemSelected(CopyConvertDeleteTest.choose(actions, "Edit"));
		Intent edit = shadowOf(list).getNextStartedActivity();
		assertEquals("com.ixnelio.android.mobilebiz.trial.ui.ProductEditActivity", edit.getComponent().getClassName());
		assertEquals(hammerId, edit.getLongExtra("item", 0));
		list.onContextItemSelected(CopyConvertDeleteTest.choose(actions, "Change category"));
		assertEquals("com.ixnelio.android.mobilebiz.trial.ui.CategoryItemPickActivity",
				shadowOf(list).getNextStartedActivityForResult().intent.getComponent().getClassName());
		list.onContextItemSelected(CopyConvertDeleteTest.choose(actions, "Adjust stock"));
		assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
		ShadowAlertDialog.getLatestDialog().dismiss();
		// Nails at position 2 is deleted, and its row is gone right after the selection.
		list.onContextItemSelected(CopyConvertDeleteTest.choose(CopyConvertDeleteTest.longPress(list, list.getListView(), 2, nailsId), "Delete"));
		assertEquals(0, store.getItem(nailsId).getCount());
	}

	@Test
	public void inventoryScanFindsTheItemOrOffersToCreateIt() {
		Intent scan = new Intent("com.google.zxing.client.android.SCAN");
		ResolveInfo scanner = new ResolveInfo();
		scanner.activityInfo = new android.content.pm.ActivityInfo();
		scanner.activityInfo.packageName = "com.google.zxing.client.android";
		scanner.activityInfo.name = "CaptureActivity";
		// Registering a resolver for the SCAN action lets the package manager find a scanner for
		// that intent.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(scan, scanner);

		// Scan home starts the inventory scan with the category it keeps
		android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putLong("sb_cat_" + store.getCompanySettings().getCompanyId(), toolsId).commit();
		ScanBarcodeActivity home = Robolectric.buildActivity(ScanBarcodeActivity.class).setup().get();
		home.findViewById(R.id.btn_scan_to_inventory).performClick();
		ProductsActivity list = Robolectric.buildActivity(ProductsActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		Intent started = shadowOf(list).getNextStartedActivityForResult().intent;
		assertEquals("com.google.zxing.client.android.SCAN", started.getAction());

		// Barcode 333 is Hand saw's, so the list reports that it exists. Confirming starts another
		// scan.
		shadowOf(list).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "333"));
		AlertDialog found = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Item with barcode 333 already exist.", shadowOf(found).getMessage().toString());

		found.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent again = shadowOf(list).getNextStartedActivityForResult().intent;
		// Barcode 999 matches no item. Confirming opens the form with barcode 999, and the form's
		// category button reads Tools.
		shadowOf(list).receiveResult(again, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "999"));
		AlertDialog notFound = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		notFound.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent form = shadowOf(list).getNextStartedActivity();
		assertTrue(form.getComponent().getClassName().endsWith("ProductEditActivity"));
		assertEquals("999", form.getStringExtra("barcode"));
		// The new item is saved in the scan's category
		ProductEditActivity edit = Robolectric.buildActivity(ProductEditActivity.class, form).setup().get();
		assertEquals("Tools", ((Button) edit.findViewById(R.id.item_categorybtn)).getText().toString());
		((EditText) edit.findViewById(R.id.item_code)).setText("Chisel");
		((EditText) edit.findViewById(R.id.item_baseprice)).setText("7");
		edit.onSaveClick(null);
		// The result intent carries the new item's id under "item", and its row is read back to
		// check the category.
		Cursor saved = store.getItem(shadowOf(edit).getResultIntent().getLongExtra("item", 0));
		assertEquals("Tools", AppUtils.getString(saved, "CATEGORY_NAME"));
		saved.close();
	}

	@Test
	public void stockAdjustmentAddsAndResets() {
		// Worked numbers: 3 on hand plus 2 gives 5, and reset then sets the stock to 1 rather than
		// subtracting from it.
		long id = addItem("Glue", "444", 0, 3);
		assertTrue(store.addStock(id, 2));
		Cursor c = store.getItem(id);
		assertEquals(5.0, AppUtils.getDouble(c, "onhand"), 0.001);
		c.close();
		assertTrue(store.resetStock(id, 1));
		c = store.getItem(id);
		assertEquals(1.0, AppUtils.getDouble(c, "onhand"), 0.001);
		c.close();
	}
}
