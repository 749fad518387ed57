/*
 * Drives the item screens: the add and edit form, the item view with its stock, pricing, copy and
 * picture actions, and the use of an item on a purchase order. Each test seeds the application's
 * data store directly or through the form. It then checks both what the screens show and the rows
 * the store ends up holding. The "action" extra opens the form for a new item (1) or to edit the
 * item whose id is in "item" (2). Dialogs are reached through the latest AlertDialog, and idling
 * the main looper delivers posted clicks, so the order of click, idle and assert matters.
 * MediaStoreProvider answers the "media" authority so the camera and gallery flows get a file path
 * back.
 */
package com.ixnelio.android.mobilebiz.trial.items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.backup.BackupTest;
import com.ixnelio.android.mobilebiz.trial.core.MyApplication;
import com.ixnelio.android.mobilebiz.trial.ui.ProductEditActivity;
import com.ixnelio.android.mobilebiz.trial.ui.ProductViewActivity;
import com.ixnelio.android.mobilebiz.trial.ui.ProductsActivity;
import com.ixnelio.android.mobilebiz.trial.ui.SalesViewLineActivity;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.util.ReportDatabase2;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProductFormTest {

	/**
	 * Each call returns the application's single data store, shared with the screens under test.
	 */
	private ReportDatabase2 store() {
		return ((MyApplication) RuntimeEnvironment.getApplication()).getDataStore();
	}

	private ProductEditActivity form(Intent intent) {
		return Robolectric.buildActivity(ProductEditActivity.class, intent).setup().get();
	}

	@Test
	public void addedItemOpensItsViewAndShowsInTheList() {
		// The first form is used only to press each of its shown buttons. A fresh form is then
		// opened so the entry starts from an untouched screen.
		ProductEditActivity form = form(new Intent().putExtra("action", 1));
		ProductsTest.pressEach(form);
		form = form(new Intent().putExtra("action", 1));
		((EditText) form.findViewById(R.id.item_code)).setText("Lamp");
		((EditText) form.findViewById(R.id.item_description)).setText("Desk lamp");
		((EditText) form.findViewById(R.id.item_baseprice)).setText("20");
		// A new item's menu has nothing to delete
		android.view.Menu menu = new android.widget.PopupMenu(form, form.getWindow().getDecorView()).getMenu();
		// The options menu is built on a throwaway PopupMenu's menu to inspect what a new item
		// offers: only Cancel and Save, with no Delete.
		form.onCreateOptionsMenu(menu);
		assertEquals(2, menu.size());
		assertEquals("Cancel", menu.getItem(0).getTitle().toString());
		assertEquals("Save", menu.getItem(1).getTitle().toString());
		ProductsTest.button(form, "Item type").performClick();
		AlertDialog types = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		android.widget.ListView typeList = types.getListView();
		// Row 2 of the item-type dialog reads Service. Picking it is what gives the saved row an
		// itemtype of 3, which is checked below.
		assertEquals("Service", ((TextView) typeList.getAdapter().getView(2, null, typeList).findViewById(R.id.text1)).getText().toString());
		shadowOf(types).clickOnItem(2);
		form.onSaveClick(null);

		assertTrue(form.isFinishing());
		// Saving a new item finishes the form and starts the item's view. That intent's "item"
		// extra must equal the new row's _id.
		Intent view = shadowOf(form).getNextStartedActivity();
		assertTrue(view.getComponent().getClassName().endsWith("ProductViewActivity"));
		ProductsActivity list = Robolectric.buildActivity(ProductsActivity.class).setup().get();
		assertEquals(1, list.getUnwrappedAdapter().getCount());
		Cursor row = (Cursor) list.getUnwrappedAdapter().getItem(0);
		assertEquals("Lamp", AppUtils.getString(row, "itemid"));
		// Typed as "20" in item_baseprice, the value lands in the retailprice column.
		assertEquals(20.0, AppUtils.getDouble(row, "retailprice"), 0.001);
		assertEquals(3, AppUtils.getInt(row, "itemtype"));
		assertEquals(view.getLongExtra("item", 0), AppUtils.getLong(row, "_id"));

		// A blank sales price is kept once the question is answered yes.
		form = form(new Intent().putExtra("action", 1));
		((EditText) form.findViewById(R.id.item_code)).setText("Shade");
		// "Shade" is saved with no price, so saving stops to ask. Idling shows the question, and
		// the form stays open until its positive button is pressed.
		form.onSaveClick(null);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(form.isFinishing());
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(form.isFinishing());
		// Two items now exist: Lamp and Shade.
		assertEquals(2, store().getAllItems(store().getCompanySettings(), false).getCount());
		// The question survives the screen being rebuilt from its saved state
		org.robolectric.android.controller.ActivityController<ProductEditActivity> screen = Robolectric.buildActivity(
				ProductEditActivity.class, new Intent().putExtra("action", 1)).setup();
		((EditText) screen.get().findViewById(R.id.item_code)).setText("Bulb");
		screen.get().onSaveClick(null);
		shadowOf(Looper.getMainLooper()).idle();
		// The state is saved while the price question is showing, then a new form is built from
		// it. The question must return as the "confirm_price" dialog fragment, and answering yes
		// saves Bulb as the third item.
		Bundle state = new Bundle();
		screen.saveInstanceState(state);
		form = Robolectric.buildActivity(ProductEditActivity.class, new Intent().putExtra("action", 1)).setup(state).get();
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ((android.support.v4.app.DialogFragment) form.getSupportFragmentManager().findFragmentByTag("confirm_price")).getDialog())
				.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, store().getAllItems(store().getCompanySettings(), false).getCount());

		// A new item starts as Inventory, or as the type set as the default
		form = form(new Intent().putExtra("action", 1));
		assertEquals("Inventory", ((TextView) form.findViewById(R.id.item_typebtn)).getText().toString());
		// commit writes synchronously, so the next form reads "3" as the default type and opens as
		// Service.
		PreferenceManager.getDefaultSharedPreferences(form).edit().putString("def_itemtype", "3").commit();
		form = form(new Intent().putExtra("action", 1));
		assertEquals("Service", ((TextView) form.findViewById(R.id.item_typebtn)).getText().toString());
	}

	@Test
	public void emptyNameIsRefused() {
		ProductEditActivity form = form(new Intent().putExtra("action", 1));
		((EditText) form.findViewById(R.id.item_baseprice)).setText("5");
		// With a price but no name, saving shows the toast, keeps the form open and writes no row.
		form.onSaveClick(null);
		assertFalse(form.isFinishing());
		assertEquals("Item Name is required", ShadowToast.getTextOfLatestToast());
		assertEquals(0, store().getAllItems(store().getCompanySettings(), false).getCount());
	}

	@Test
	public void editThenDelete() {
		ContentValues v = new ContentValues();
		v.put("itemid", "Lamp");
		v.put("retailprice", 20.0);
		v.put("purchaseprice", 4.0);
		v.put("poprice", 5.0);
		// Cost is 4 and purchase price is 5, so the form's fields can be told apart. purchaseprice
		// shows in item_cost and poprice shows in item_purchase_price.
		long id = store().insertItem(v);

		ProductEditActivity form = form(new Intent().putExtra("action", 2).putExtra("item", id));
		assertEquals("Lamp", ((EditText) form.findViewById(R.id.item_code)).getText().toString());
		assertEquals("4", ((EditText) form.findViewById(R.id.item_cost)).getText().toString());
		assertEquals("5", ((EditText) form.findViewById(R.id.item_purchase_price)).getText().toString());
		// The number fields take numbers alone: of "0.5O" typed the letter is not taken
		int[] numbers = { R.id.item_cost, R.id.item_purchase_price, R.id.item_stockqty, R.id.item_availableqty, R.id.item_baseprice };
		// Each field is cleared and then typed "0.5O" key by key; the trailing letter O is
		// refused, leaving "0.5". After saving, base price, cost and purchase price land in
		// retailprice, purchaseprice and poprice, each 0.5.
		for (int number : numbers) {
			EditText field = (EditText) form.findViewById(number);
			field.setText("");
			type(field, "0.5O");
			assertEquals("0.5", field.getText().toString());
		}
		form.onSaveClick(null);
		Cursor c = store().getItem(id);
		assertEquals(0.5, AppUtils.getDouble(c, "retailprice"), 0.001);
		assertEquals(0.5, AppUtils.getDouble(c, "purchaseprice"), 0.001);
		assertEquals(0.5, AppUtils.getDouble(c, "poprice"), 0.001);
		c.close();

		form = form(new Intent().putExtra("action", 2).putExtra("item", id));
		// Delete asks first. The positive button confirms, and idling lets the confirmation's
		// effects land before the form and the row are checked.
		form.onDeleteClick(null);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(form.isFinishing());
		assertEquals(0, store().getItem(id).getCount());

		// Picked for a purchase order, an item comes at its purchase price, not its cost.
		ContentValues header = new ContentValues();
		header.put("trantype", "purchaseorder");
		// The header carries only its type, purchaseorder, which decides which price the added
		// line gets.
		long order = store().insertTransaction(header, false);
		SalesViewLineActivity lines = Robolectric.buildActivity(SalesViewLineActivity.class,
				new Intent().putExtra("transaction", order)).setup().get();
		lines.onAddLineClick(null);
		ArrayList<String> picked = new ArrayList<String>();
		// The same values are inserted again, with cost 4 and purchase price 5, because the first
		// item was deleted. The line's rate must be 5 (the poprice), not 4.
		picked.add(String.valueOf(store().insertItem(v)));
		// Set before the result is delivered, so it is in effect for whatever that result sets
		// going.
		BackupTest.runTasksAtOnce();
		// The result answers the intent that the add-line click started, carrying one item id and
		// a quantity of 2.0.
		shadowOf(lines).receiveResult(shadowOf(lines).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("items", picked).putExtra("itemqty", 2.0));
		shadowOf(Looper.getMainLooper()).idle();
		c = store().getTransactionLines(order);
		assertTrue(c.moveToFirst());
		assertEquals(5.0, AppUtils.getDouble(c, "rate"), 0.001);
		c.close();
	}

	/** Types the text key by key, as on the device's keyboard. */
	public static void type(EditText field, String text) {
		// The virtual keyboard's key map turns each character into key events, so input filters
		// see the text as it is typed. setText bypasses those events and is used only to clear.
		for (android.view.KeyEvent key : android.view.KeyCharacterMap.load(android.view.KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(text.toCharArray())) {
			field.dispatchKeyEvent(key);
		}
	}

	/** The label shown before a value of a view's info tab. */
	public static String label(android.app.Activity screen, int valueId) {
		// Expects the value view to sit in a row ViewGroup whose first child is the label
		// TextView; any other layout would fail the cast or read the wrong text.
		android.view.ViewGroup row = (android.view.ViewGroup) screen.findViewById(valueId).getParent();
		return ((TextView) row.getChildAt(0)).getText().toString();
	}

	@Test
	public void viewShowsTheItemAndAdjustsItsStock() {
		ContentValues v = new ContentValues();
		ContentValues tax = new ContentValues();
		tax.put("companyid", store().getCompanySettings().getCompanyId());
		tax.put("name", "GST");
		tax.put("rate", 5.0);
		// The tax code is inserted straight into the taxcodes table so the item can hold its row
		// id; the copy made below must keep that same id.
		long taxCode = store().getWritableDatabase().insert("taxcodes", null, tax);
		v.put("itemid", "Lamp");
		v.put("itemtype", 1);
		v.put("retailprice", 20.0);
		v.put("onhand", 2.0);
		v.put("itemtaxcode", taxCode);
		long id = store().insertItem(v);

		ProductViewActivity view = Robolectric.buildActivity(ProductViewActivity.class,
				new Intent().putExtra("item", id)).setup().get();
		assertEquals("Lamp", ((TextView) view.findViewById(R.id.text1)).getText().toString());
		assertEquals("Inventory", ((TextView) view.findViewById(R.id.text2)).getText().toString());

		// Menu item 5 opens the stock adjustment dialog, and option 0 of its spinner is chosen.
		shadowOf(view).clickMenuItem(5);
		AlertDialog adjust = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((Spinner) adjust.findViewById(R.id.stockadj_options)).setSelection(0);
		// A lone point is no quantity: it is refused and the stock stays
		type((EditText) adjust.findViewById(R.id.stockadj_qty), ".");
		// A lone "." is refused with "Invalid quantity", and the stock stays at 2.
		adjust.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Invalid quantity", ShadowToast.getTextOfLatestToast());
		shadowOf(view).clickMenuItem(5);
		adjust = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) adjust.findViewById(R.id.stockadj_qty)).setText("");
		// "4x" typed key by key leaves "4". The stock goes from 2 to 6.0, so the quantity is added
		// to what is on hand.
		type((EditText) adjust.findViewById(R.id.stockadj_qty), "4x");
		adjust.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("6.0", ((TextView) view.findViewById(R.id.itemview_stockqty)).getText().toString());
		// Each value stands beside the label that says what it is
		assertEquals("Quantity in stock", label(view, R.id.itemview_stockqty));
		assertEquals("Taxable", label(view, R.id.itemview_taxable));
		assertEquals("Tax code", label(view, R.id.itemview_taxcode));

		// Every button the pricing tab shows can be pressed
		android.widget.TabHost.TabSpec pricing = shadowOf(view.getTabHost()).getSpecByTag("pricing");
		android.content.Intent tab = ((org.robolectric.shadows.ShadowTabHost.ShadowTabSpec) org.robolectric.shadow.api.Shadow.extract(pricing))
				.getContentAsIntent();
		android.app.Activity levels = Robolectric.buildActivity(com.ixnelio.android.mobilebiz.trial.ui.ProductPriceLevelsActivity.class, tab)
				.setup().get();
		ProductsTest.pressEach(levels);
		// On a new company it lists the built-in levels, each with its rate and price and no id
		android.widget.ListView levelRows = ((android.app.ListActivity) levels).getListView();
		// Three levels are listed. Row 1 is Retail at 0 %, so its price equals the retail price of
		// 20.
		assertEquals(3, levelRows.getCount());
		assertEquals("Retail | 0 % | 20", com.ixnelio.android.mobilebiz.trial.home.ListsAndSearchTest.row(levelRows, 1));
		// The Edit and More buttons offer what the action bar's submenus offer.
		view.onDropClick(null);
		AlertDialog more = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(3, more.getListView().getAdapter().getCount());
		assertEquals("Custom fields", more.getListView().getAdapter().getItem(1));
		more.dismiss();
		view.onEditClick(null);
		AlertDialog edit = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(4, edit.getListView().getAdapter().getCount());
		assertEquals("Copy item", edit.getListView().getAdapter().getItem(2));

		// Copy item, with its tax code, gives a new item that opens in its view.
		shadowOf(edit).clickOnItem(2);
		// Copying shows a toast and starts the copy's view. The new row is named "Copy of Lamp"
		// and keeps the same itemtaxcode.
		assertEquals("This is the copied item", ShadowToast.getTextOfLatestToast());
		long copy = shadowOf(view).getNextStartedActivity().getLongExtra("item", 0);
		Cursor c = store().getItem(copy);
		assertEquals("Copy of Lamp", AppUtils.getString(c, "itemid"));
		assertEquals(taxCode, AppUtils.getLong(c, "itemtaxcode"));
		c.close();
	}

	/** Stands in for the device's media store: it notes the camera's file and answers the gallery's pick. */
	public static class MediaStoreProvider extends ContentProvider {
		/**
		 * Shared between the provider instance the framework creates and the test: call records
		 * the path, query reports it back, and the test rewrites it for the gallery case.
		 */
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// arg is noted as the file the camera writes to. The returned bundle carries a fixed
			// content URI under EXTRA_STREAM.
			path = arg;
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return out;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// Any query, whatever its URI, returns one row holding the last noted path in the DATA
			// column. Both picture flows therefore resolve to the current path.
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { path });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	/**
	 * Writes three bytes so that a file exists at the path before the result is delivered.
	 */
	private static void write(String path) throws Exception {
		FileOutputStream out = new FileOutputStream(path);
		out.write(new byte[] { 1, 2, 3 });
		out.close();
	}

	@Test
	public void picturesTakenOrPickedShowAndOpenAsImages() throws Exception {
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("use_itempics", true).commit();
		ContentValues v = new ContentValues();
		v.put("itemid", "Lamp");
		long id = store().insertItem(v);
		ProductViewActivity view = Robolectric.buildActivity(ProductViewActivity.class,
				new Intent().putExtra("item", id)).setup().get();

		// Take picture: the picture is kept as a file URI, which the image loader takes.
		view.onPictureClick(null);
		// Option 1 takes a picture. The started intent is answered with RESULT_OK and no data,
		// after the file has been written at the path the provider noted.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
		Intent camera = shadowOf(view).getNextStartedActivityForResult().intent;
		write(MediaStoreProvider.path);
		shadowOf(view).receiveResult(camera, Activity.RESULT_OK, null);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Uri taken = Uri.fromFile(new File(MediaStoreProvider.path));
		Cursor c = store().getItem(id);
		String stored = AppUtils.getString(c, "itempicurl");
		c.close();
		assertEquals(taken.toString(), stored);
		// The stored value is a file URI, which the image loader's scheme parser reads as FILE.
		assertEquals(ImageDownloader.Scheme.FILE, ImageDownloader.Scheme.ofUri(stored));

		// View full picture sends it as an image.
		view.onPictureClick(null);
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
		Intent shown = (Intent) shadowOf(view).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, shown.getAction());
		assertEquals(taken, shown.getData());
		assertEquals("image/*", shown.getType());

		// Get from gallery: the picked picture's file is kept the same way.
		MediaStoreProvider.path = new File(new File(MediaStoreProvider.path).getParentFile(), "shelf.jpg").getPath();
		write(MediaStoreProvider.path);
		view.onPictureClick(null);
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(2);
		Intent gallery = shadowOf(view).getNextStartedActivityForResult().intent;
		// The gallery returns a content URI. The provider's query turns it into shelf.jpg, which
		// is stored as a file URI.
		shadowOf(view).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/2")));
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		c = store().getItem(id);
		assertEquals(Uri.fromFile(new File(MediaStoreProvider.path)).toString(), AppUtils.getString(c, "itempicurl"));
		c.close();
	}
}
