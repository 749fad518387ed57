/*
 * Robolectric tests cover custom fields: defining one in the field editor, listing it, and
 * changing its activation and company use from the list's long-press menu. They also filter the
 * list, store a field's value on a customer, and keep default values for number and amount fields.
 * newCustomerField fills in and saves the editor and returns it, so a caller can check whether it
 * finished. Results are read back from the store, which must agree with the list screens. The
 * value 3 is passed as the editor's subtype, the list's customtype and getFieldCursor's first
 * argument, which ties the saved fields to the lists that read them.
 */
package com.ixnelio.android.mobilebiz.trial.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.MyApplication;
import com.ixnelio.android.mobilebiz.trial.sales.CopyConvertDeleteTest;
import com.ixnelio.android.mobilebiz.trial.ui.CustomFieldEditActivity;
import com.ixnelio.android.mobilebiz.trial.ui.CustomValueEditActivity;
import com.ixnelio.android.mobilebiz.trial.ui.CustomValueListActivity;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.util.ReportDatabase2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class CustomFieldsTest {
	/**
	 * Set before each test; intents for the screens under test are built on this application
	 * context.
	 */
	private Application app;
	private ReportDatabase2 store;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		store = ((MyApplication) app).getDataStore();
	}

	/**
	 * Action 1 opens the editor for a new field; the recordtype array makes the new field apply to
	 * customers.
	 */
	private CustomFieldEditActivity newCustomerField(String name) {
		Intent intent = new Intent(app, CustomFieldEditActivity.class).putExtra("action", 1).putExtra("subtype", 3)
				.putExtra("recordtype", new String[] { "customer" });
		CustomFieldEditActivity edit = Robolectric.buildActivity(CustomFieldEditActivity.class, intent).setup().get();
		((EditText) edit.findViewById(R.id.cf_label)).setText(name);
		edit.onInputTypeClick(null);
		// The first input type is picked so the field can be saved; the other tests pick other
		// positions.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		// When the name is valid the editor finishes; when it is empty it stays open and shows an
		// error dialog.
		edit.onSaveClick(null);
		return edit;
	}

	@Test
	public void defineACustomerFieldAndSaveItsValueOnACustomer() {
		assertTrue(newCustomerField("Loyalty level").isFinishing());
		assertEquals("Custom field was added.", ShadowToast.getTextOfLatestToast());

		CustomValueListActivity list = Robolectric.buildActivity(CustomValueListActivity.class,
				new Intent(app, CustomValueListActivity.class).putExtra("customtype", 3)).setup().get();
		ListView rows = list.getListView();
		// Data rows start after the header views, so this is the first field.
		Cursor field = (Cursor) rows.getItemAtPosition(rows.getHeaderViewsCount());
		assertEquals("Loyalty level", AppUtils.getString(field, "cf_name"));
		long fieldId = AppUtils.getLong(field, "_id");
		// The names are the record types the field applies to in this company, here only
		// customers.
		assertEquals("[customer]", store.getCustomFieldNames(store.getCompanySettings().getCompanyId(), fieldId).toString());

		// Long-press on the field: deactivate it, then use it no more in this company
		long company = store.getCompanySettings().getCompanyId();
		// Every action opens a new context menu for the same row; choose looks an item up by its
		// title.
		int row = rows.getHeaderViewsCount();
		list.onContextItemSelected(CopyConvertDeleteTest.choose(CopyConvertDeleteTest.longPress(list, rows, row, fieldId), "Deactivate"));
		ContextMenu actions = CopyConvertDeleteTest.longPress(list, rows, row, fieldId);
		// Activate and Move up are only looked up in the menu, not passed to
		// onContextItemSelected, so the field stays deactivated.
		CopyConvertDeleteTest.choose(actions, "Activate");
		CopyConvertDeleteTest.choose(actions, "Move up");
		list.onContextItemSelected(CopyConvertDeleteTest.choose(actions, "Don't use in this company"));
		assertFalse(store.isAppliedToCompany(fieldId, company));
		list.onContextItemSelected(CopyConvertDeleteTest.choose(CopyConvertDeleteTest.longPress(list, rows, row, fieldId), "Use in this company"));
		assertTrue(store.isAppliedToCompany(fieldId, company));

		// The Help button starts HelpActivity; its WebView content is loaded with
		// loadDataWithBaseURL and must contain the section title.
		com.ixnelio.android.mobilebiz.trial.home.DashboardTest.button(list.getWindow().getDecorView(), "Help").performClick();
		Intent help = shadowOf(list).getNextStartedActivity();
		com.ixnelio.android.mobilebiz.trial.ui.HelpActivity page = Robolectric.buildActivity(com.ixnelio.android.mobilebiz.trial.ui.HelpActivity.class, help)
				.setup().get();
		String shown = shadowOf((android.webkit.WebView) page.findViewById(R.id.help_content)).getLastLoadDataWithBaseURL().data;
		// The message is the loaded page itself, so a failure shows what was loaded.
		assertTrue(shown, shown.contains("Custom fields"));
		// a second field, deactivated from the list's menu; the Active / Inactive filters show one each
		newCustomerField("Old code");
		// The list is built again so that it reads both fields from the store.
		list = Robolectric.buildActivity(CustomValueListActivity.class,
				new Intent(app, CustomValueListActivity.class).putExtra("customtype", 3)).setup().get();
		rows = list.getListView();
		assertEquals(2, rows.getCount() - rows.getHeaderViewsCount());
		// The second field sits one row below the first data row, and its id is taken from the
		// list at that position.
		final AdapterView.AdapterContextMenuInfo second = new AdapterView.AdapterContextMenuInfo(null,
				rows.getHeaderViewsCount() + 1, rows.getItemIdAtPosition(rows.getHeaderViewsCount() + 1));
		// A menu item with overridden menu info deactivates the second field directly, without a
		// long-press.
		list.onContextItemSelected(new RoboMenuItem(R.id.menu_deactivate) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return second;
			}
		});
		// The filters refill the same ListView, so rows is read again without rebuilding the
		// activity.
		shadowOf(list).clickMenuItem(R.id.menu_filter_activated);
		assertEquals(1, rows.getCount() - rows.getHeaderViewsCount());
		assertEquals("Loyalty level", AppUtils.getString((Cursor) rows.getItemAtPosition(rows.getHeaderViewsCount()), "cf_name"));
		shadowOf(list).clickMenuItem(R.id.menu_filter_inactivated);
		assertEquals(1, rows.getCount() - rows.getHeaderViewsCount());
		assertEquals("Old code", AppUtils.getString((Cursor) rows.getItemAtPosition(rows.getHeaderViewsCount()), "cf_name"));
		shadowOf(list).clickMenuItem(R.id.menu_filter_all);
		assertEquals(2, rows.getCount() - rows.getHeaderViewsCount());

		ContentValues customer = new ContentValues();
		customer.put("companyid", store.getCompanySettings().getCompanyId());
		customer.put("entityid", "Jane Roe");
		customer.put("iscustomer", 1);
		// The customer is inserted straight into the entity table with the company id, so it
		// belongs to the current company.
		long customerId = store.getWritableDatabase().insert("entity", null, customer);
		CustomValueEditActivity value = Robolectric.buildActivity(CustomValueEditActivity.class,
				new Intent(app, CustomValueEditActivity.class).putExtra("fieldid", fieldId).putExtra("recordid", customerId)
						.putExtra("recordtype", "customer")).setup().get();
		((EditText) value.findViewById(R.id.cfv_content_block).findViewWithTag("valuefld")).setText("Gold");
		value.onSaveClick(null);
		assertEquals("Record was updated.", ShadowToast.getTextOfLatestToast());
		// Values are kept under a name built from "cf" and the field id; the saved text comes back
		// as textvalue.
		assertEquals("Gold", store.getFieldValues("customer", "cf" + fieldId, customerId, 1).getAsString("textvalue"));

		// Tapped in the list, the field opens its editor: the customer box shows ticked, and unticked it is saved off
		rows.performItemClick(null, rows.getHeaderViewsCount(), fieldId);
		CustomFieldEditActivity edit = Robolectric.buildActivity(CustomFieldEditActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		// Each record-type box in the apply table is tagged with its record type; the customer box
		// is ticked because the field applies to customers.
		CheckBox customers = (CheckBox) edit.findViewById(R.id.cf_applytable).findViewWithTag("customer");
		assertTrue(customers.isShown());
		assertTrue(customers.isChecked());
		assertEquals("Customers", customers.getText().toString());
		customers.performClick();
		ArrayList<View> helpButtons = new ArrayList<View>();
		edit.getWindow().getDecorView().findViewsWithText(helpButtons, "Help", View.FIND_VIEWS_WITH_TEXT);
		// The first view with the text "Help" opens help on the "customization" topic.
		helpButtons.get(0).performClick();
		assertEquals("customization", shadowOf(edit).getNextStartedActivity().getStringExtra("topic"));
		// Saving through the options menu with the box unticked finishes the editor and removes
		// customers from the field's record types.
		edit.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save));
		assertTrue(edit.isFinishing());
		assertEquals("[]", store.getCustomFieldNames(store.getCompanySettings().getCompanyId(), fieldId).toString());
	}

	@Test
	public void numberAndAmountDefaultsAreSavedAndShownAgain() {
		// No recordtype extra is passed, so these fields apply to no record type.
		Intent add = new Intent(app, CustomFieldEditActivity.class).putExtra("action", 1).putExtra("subtype", 3);
		CustomFieldEditActivity edit = Robolectric.buildActivity(CustomFieldEditActivity.class, add).setup().get();
		((EditText) edit.findViewById(R.id.cf_label)).setText("Visits");
		edit.onInputTypeClick(null);
		// The input type at position 4 is used with the cf_number_value box filled in below.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(4);
		((EditText) edit.findViewById(R.id.cf_number_value)).setText("42");
		edit.onSaveClick(null);
		edit = Robolectric.buildActivity(CustomFieldEditActivity.class, add).setup().get();
		((EditText) edit.findViewById(R.id.cf_label)).setText("Credit");
		edit.onInputTypeClick(null);
		// The input type at position 6 is used with the cf_decimal_value box filled in below.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(6);
		((EditText) edit.findViewById(R.id.cf_decimal_value)).setText("12.5");
		edit.onSaveClick(null);

		Cursor c = store.getFieldCursor(3, store.getCompanySettings().getCompanyId());
		// The test relies on the cursor returning the two fields in the order they were added.
		assertEquals(2, c.getCount());
		c.moveToFirst();
		// getFieldValue returns a default as text, so 42 comes back as "42".
		assertEquals("42", store.getFieldValue(AppUtils.getLong(c, "_id"), 0));
		c.moveToNext();
		long amount = AppUtils.getLong(c, "_id");
		c.close();
		assertEquals("12.5", store.getFieldValue(amount, 0));
		// Action 2 with the field id opens the saved amount field, which must show its default
		// again.
		CustomFieldEditActivity open = Robolectric.buildActivity(CustomFieldEditActivity.class,
				new Intent(app, CustomFieldEditActivity.class).putExtra("action", 2).putExtra("id", amount)).setup().get();
		assertEquals("12.5", ((EditText) open.findViewById(R.id.cf_decimal_value)).getText().toString());
	}

	@Test
	public void aFieldWithoutNameIsNotSaved() {
		// With an empty name the editor stays open and explains why in an alert dialog.
		assertFalse(newCustomerField("").isFinishing());
		assertTrue(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().contains("Name is required."));
		Cursor c = store.getFieldCursor(3, store.getCompanySettings().getCompanyId());
		// Nothing is stored for the refused field.
		assertEquals(0, c.getCount());
		c.close();
	}
}
