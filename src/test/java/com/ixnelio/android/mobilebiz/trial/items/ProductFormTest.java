package com.ixnelio.android.mobilebiz.trial.items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.MyApplication;
import com.ixnelio.android.mobilebiz.trial.ui.ProductEditActivity;
import com.ixnelio.android.mobilebiz.trial.ui.ProductViewActivity;
import com.ixnelio.android.mobilebiz.trial.ui.ProductsActivity;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.util.ReportDatabase2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProductFormTest {

	private ReportDatabase2 store() {
		return ((MyApplication) RuntimeEnvironment.getApplication()).getDataStore();
	}

	private ProductEditActivity form(Intent intent) {
		return Robolectric.buildActivity(ProductEditActivity.class, intent).setup().get();
	}

	@Test
	public void addedItemOpensItsViewAndShowsInTheList() {
		ProductEditActivity form = form(new Intent().putExtra("action", 1));
		((EditText) form.findViewById(R.id.item_code)).setText("Lamp");
		((EditText) form.findViewById(R.id.item_description)).setText("Desk lamp");
		((EditText) form.findViewById(R.id.item_baseprice)).setText("20");
		form.onSelectItemTypeClick(null);
		AlertDialog types = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		android.widget.ListView typeList = types.getListView();
		assertEquals("Service", ((TextView) typeList.getAdapter().getView(2, null, typeList)).getText().toString());
		shadowOf(types).clickOnItem(2);
		form.onSaveClick(null);

		assertTrue(form.isFinishing());
		Intent view = shadowOf(form).getNextStartedActivity();
		assertTrue(view.getComponent().getClassName().endsWith("ProductViewActivity"));
		ProductsActivity list = Robolectric.buildActivity(ProductsActivity.class).setup().get();
		assertEquals(1, list.getUnwrappedAdapter().getCount());
		Cursor row = (Cursor) list.getUnwrappedAdapter().getItem(0);
		assertEquals("Lamp", AppUtils.getString(row, "itemid"));
		assertEquals(20.0, AppUtils.getDouble(row, "retailprice"), 0.001);
		assertEquals(3, AppUtils.getInt(row, "itemtype"));
		assertEquals(view.getLongExtra("item", 0), AppUtils.getLong(row, "_id"));
	}

	@Test
	public void emptyNameIsRefused() {
		ProductEditActivity form = form(new Intent().putExtra("action", 1));
		((EditText) form.findViewById(R.id.item_baseprice)).setText("5");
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
		long id = store().insertItem(v);

		ProductEditActivity form = form(new Intent().putExtra("action", 2).putExtra("item", id));
		assertEquals("Lamp", ((EditText) form.findViewById(R.id.item_code)).getText().toString());
		((EditText) form.findViewById(R.id.item_baseprice)).setText("25");
		form.onSaveClick(null);
		Cursor c = store().getItem(id);
		assertEquals(25.0, AppUtils.getDouble(c, "retailprice"), 0.001);
		c.close();

		form = form(new Intent().putExtra("action", 2).putExtra("item", id));
		form.onDeleteClick(null);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(form.isFinishing());
		assertEquals(0, store().getItem(id).getCount());
	}

	@Test
	public void viewShowsTheItemAndAdjustsItsStock() {
		ContentValues v = new ContentValues();
		v.put("itemid", "Lamp");
		v.put("itemtype", 1);
		v.put("retailprice", 20.0);
		v.put("onhand", 2.0);
		long id = store().insertItem(v);

		ProductViewActivity view = Robolectric.buildActivity(ProductViewActivity.class,
				new Intent().putExtra("item", id)).setup().get();
		assertEquals("Lamp", ((TextView) view.findViewById(R.id.text1)).getText().toString());
		assertEquals("Inventory", ((TextView) view.findViewById(R.id.text2)).getText().toString());

		shadowOf(view).clickMenuItem(5);
		AlertDialog adjust = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((Spinner) adjust.findViewById(R.id.stockadj_options)).setSelection(0);
		((EditText) adjust.findViewById(R.id.stockadj_qty)).setText("4");
		adjust.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("6.0", ((TextView) view.findViewById(R.id.itemview_stockqty)).getText().toString());

		// Every button the pricing tab shows can be pressed
		android.widget.TabHost.TabSpec pricing = shadowOf(view.getTabHost()).getSpecByTag("pricing");
		android.content.Intent tab = ((org.robolectric.shadows.ShadowTabHost.ShadowTabSpec) org.robolectric.shadow.api.Shadow.extract(pricing))
				.getContentAsIntent();
		android.app.Activity levels = Robolectric.buildActivity(com.ixnelio.android.mobilebiz.trial.ui.ProductPriceLevelsActivity.class, tab)
				.setup().get();
		android.view.View window = levels.getWindow().getDecorView();
		window.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
				android.view.View.MeasureSpec.makeMeasureSpec(800, android.view.View.MeasureSpec.EXACTLY));
		window.layout(0, 0, 480, 800);
		java.util.ArrayList<android.widget.Button> buttons = new java.util.ArrayList<android.widget.Button>();
		com.ixnelio.android.mobilebiz.trial.home.AboutTest.buttons(window, buttons);
		for (android.widget.Button button : buttons) {
			if (button.isShown()) {
				button.performClick();
			}
		}
	}
}
