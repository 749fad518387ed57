/*
 * Drives the contact screens under Robolectric against the application's own data store. Rows are
 * seeded straight through the store, and each activity is built from an intent whose extras choose
 * its mode. The test then taps views or calls click handlers directly and checks toasts, started
 * intents, results and the rows the store returns afterwards. setUp reads the store and company id
 * before each test, and the helpers below share them. Tests that confirm a dialog idle the main
 * looper before checking the toast, so the work posted by the click has run.
 */
package com.ixnelio.android.mobilebiz.trial.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.MyApplication;
import com.ixnelio.android.mobilebiz.trial.items.ProductFormTest;
import com.ixnelio.android.mobilebiz.trial.items.ProductsTest;
import com.ixnelio.android.mobilebiz.trial.ui.ContactEditActivity;
import com.ixnelio.android.mobilebiz.trial.ui.ContactViewActivity;
import com.ixnelio.android.mobilebiz.trial.ui.ContactsActivity;
import com.ixnelio.android.mobilebiz.trial.util.ReportDatabase2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Customers and vendors: the list, the contact form and the contact view, as a user runs them.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
	/**
	 * Both are read again in setUp before every test; addContact and count scope their rows by
	 * companyId.
	 */
	private ReportDatabase2 store;
	private long companyId;

	@Before
	public void setUp() {
		store = ((MyApplication) RuntimeEnvironment.getApplication()).getDataStore();
		companyId = store.getCompanySettings().getCompanyId();
	}

	/**
	 * Returns the id the store gives the new contact. Type 2 sets iscustomer and type 1 sets
	 * isvendor, so any other value stores a contact with neither flag. A null email is put as a
	 * null value.
	 */
	private long addContact(String name, int type, String email) {
		ContentValues values = new ContentValues();
		values.put("entitycompany", companyId);
		values.put("entityid", name);
		values.put("email", email);
		values.put("iscustomer", type == 2 ? 1 : 0);
		values.put("isvendor", type == 1 ? 1 : 0);
		return store.addContact(values);
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String menuTitles(Activity screen) {
		// The PopupMenu only supplies an empty Menu for the screen to fill. Each title is followed
		// by ';', so a menu of Search and Add gives "Search;Add;" and an empty menu gives "".
		android.view.Menu menu = new android.widget.PopupMenu(screen, screen.getWindow().getDecorView()).getMenu();
		screen.onCreateOptionsMenu(menu);
		StringBuilder titles = new StringBuilder();
		for (int i = 0; i < menu.size(); i++) {
			titles.append(menu.getItem(i).getTitle()).append(';');
		}
		return titles.toString();
	}

	private int count(int type, String filter) {
		// A null filter counts every contact of the type for this company. The finally block
		// closes the cursor even when getCount throws.
		Cursor c = store.queryContacts(companyId, type, filter);
		try {
			return c.getCount();
		} finally {
			c.close();
		}
	}

	@Test
	public void listShowsCustomersSearchesAndOpensOne() {
		// Two customers and one vendor, so a list opened with type 2 must show exactly 2 rows, and
		// its count box must read "2".
		long acme = addContact("Acme Corp", 2, "buy@acme.test");
		addContact("Zenith Ltd", 2, null);
		addContact("Bolt Supplies", 1, null);

		ContactsActivity list = Robolectric.buildActivity(ContactsActivity.class, new Intent().putExtra("type", 2)).setup().get();
		assertEquals(2, list.adapter.getCount());
		assertEquals("2", text(list, R.id.countbox));

		// The provider is called directly rather than through the adapter's filter. The next
		// assertion expects only the row matching "acme" to remain.
		list.adapter.getFilterQueryProvider().runQuery("acme");
		assertEquals(1, list.adapter.getCount());

		ListView rows = list.getListView();
		// The id passed is the one the list view holds at position 1, and the started intent must
		// carry it as the contact extra, which the assertion ties to Acme.
		rows.performItemClick(null, 1, rows.getItemIdAtPosition(1));
		Intent opened = shadowOf(list).getNextStartedActivity();
		assertEquals(ContactViewActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(acme, opened.getLongExtra("contact", 0));

		// the list's add item opens the form for a new customer
		shadowOf(list).clickMenuItem(R.id.menu_add);
		// getNextStartedActivity takes intents off a queue, so this returns the intent from the
		// menu click, not the one already read above.
		Intent add = shadowOf(list).getNextStartedActivity();
		assertEquals(ContactEditActivity.class.getName(), add.getComponent().getClassName());
		assertEquals(2, add.getIntExtra("type", 0));

		// The list's buttons and menu keep it open: adding a contact opens the plain form, not the picker's
		java.util.ArrayList<android.widget.Button> buttons = new java.util.ArrayList<android.widget.Button>();
		// Collects every button under the decor view; only the ones shown are clicked, and each
		// intent they start is checked below.
		com.ixnelio.android.mobilebiz.trial.home.AboutTest.buttons(list.getWindow().getDecorView(), buttons);
		for (android.widget.Button button : buttons) {
			if (button.isShown()) {
				button.performClick();
			}
		}
		assertEquals("Search;Add;Export;Import;", menuTitles(list));
		assertFalse(list.isFinishing());
		// The loop drains the started-intent queue until it returns null, so no intent started
		// from the plain list may ask for pick mode.
		for (Intent next = shadowOf(list).getNextStartedActivity(); next != null; next = shadowOf(list).getNextStartedActivity()) {
			assertFalse(next.getBooleanExtra("pick", false));
		}
	}

	@Test
	public void pickModeReturnsTheTappedVendor() {
		// Type 1 with action 5 opens the list in pick mode over vendors, so only Bolt shows. A tap
		// sets RESULT_OK with the id under the "customer" extra and finishes the list instead of
		// opening the contact.
		long bolt = addContact("Bolt Supplies", 1, null);
		addContact("Acme Corp", 2, null);

		ContactsActivity pick = Robolectric.buildActivity(ContactsActivity.class,
				new Intent().putExtra("type", 1).putExtra("action", 5)).setup().get();
		assertEquals(1, pick.adapter.getCount());
		ListView rows = pick.getListView();
		rows.performItemClick(null, 0, rows.getItemIdAtPosition(0));
		assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
		assertEquals(bolt, shadowOf(pick).getResultIntent().getLongExtra("customer", 0));
		assertTrue(pick.isFinishing());
	}

	@Test
	public void addCustomerSavesItAndOpensIt() {
		ContactEditActivity form = Robolectric.buildActivity(ContactEditActivity.class,
				new Intent().putExtra("action", 1).putExtra("type", 2)).setup().get();
		// The first form is used only by pressEach; a second one is built so the typing below
		// starts on an unused form.
		ProductsTest.pressEach(form);
		form = Robolectric.buildActivity(ContactEditActivity.class,
				new Intent().putExtra("action", 1).putExtra("type", 2)).setup().get();
		type(form, R.id.contact_entityid, "Acme Corp");
		type(form, R.id.contact_email, "buy@acme.test");
		type(form, R.id.contact_phone, "555-0101");
		type(form, R.id.contact_city, "Springfield");
		// One price level is chosen: the wholesale one replaces the default
		ProductsTest.button(form, "Price level").performClick();
		// Item 1 of the dialog's list is the wholesale level. Clicking it relabels the button, and
		// after saving, the contact's custprice must equal the wholesale level's id.
		AlertDialog levels = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Wholesale -10%", levels.getListView().getAdapter().getItem(1));
		shadowOf(levels).clickOnItem(1);
		assertEquals("Wholesale -10%", text(form, R.id.contact_pricelevel_btn));
		ProductsTest.button(form, "Save").performClick();

		// A successful save shows the toast, stores the contact under type 2, opens its view with
		// the new id and finishes the form.
		assertEquals("Contact was added.", ShadowToast.getTextOfLatestToast());
		Cursor c = store.queryContacts(companyId, 2, "Acme");
		assertTrue(c.moveToFirst());
		long id = c.getLong(c.getColumnIndex("_id"));
		assertEquals("buy@acme.test", c.getString(c.getColumnIndex("email")));
		c.close();
		c = store.queryContact(id);
		assertTrue(c.moveToFirst());
		assertEquals(store.getWholesalePriceLevel(companyId).getId(), c.getLong(c.getColumnIndex("custprice")));
		c.close();
		Intent opened = shadowOf(form).getNextStartedActivity();
		assertEquals(ContactViewActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(id, opened.getLongExtra("contact", 0));
		assertTrue(form.isFinishing());
	}

	@Test
	public void emptyNameIsRefused() {
		ContactEditActivity form = Robolectric.buildActivity(ContactEditActivity.class,
				new Intent().putExtra("action", 1).putExtra("type", 2)).setup().get();
		type(form, R.id.contact_email, "nobody@test");
		// The handler is called with a null view. With only an email typed, it must refuse with a
		// toast, store nothing and keep the form open.
		form.onSaveClick(null);
		assertEquals("Name is required", ShadowToast.getTextOfLatestToast());
		assertEquals(0, count(2, null));
		assertFalse(form.isFinishing());

		// The same form can still start the phone contacts picker: an ACTION_PICK intent on the
		// Contacts content URI.
		form.onPhoneContactsClick(null);
		Intent pick = shadowOf(form).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.getData());
	}

	@Test
	public void editChangesTheContactAndDeleteRemovesIt() {
		long id = addContact("Acme Corp", 2, "old@acme.test");
		// Action 2 loads an existing contact into the form. The same intent is used again below to
		// build a second form after the first has saved.
		Intent edit = new Intent().putExtra("action", 2).putExtra("type", 2).putExtra("contact", id);
		ContactEditActivity form = Robolectric.buildActivity(ContactEditActivity.class, edit).setup().get();
		assertEquals("old@acme.test", text(form, R.id.contact_email));
		type(form, R.id.contact_email, "new@acme.test");
		form.onSaveClick(null);
		Cursor c = store.queryContact(id);
		assertTrue(c.moveToFirst());
		assertEquals("new@acme.test", c.getString(c.getColumnIndex("email")));
		c.close();

		form = Robolectric.buildActivity(ContactEditActivity.class, edit).setup().get();
		// Only the edit form lists Delete, and its delete button is visible.
		assertEquals("Cancel;Delete;Save;", menuTitles(form));
		assertEquals(View.VISIBLE, form.findViewById(R.id.btn_delete).getVisibility());
		form.onDeleteClick(null);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work posted after the positive button, so the deletion and its toast have
		// happened before they are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Contact was deleted.", ShadowToast.getTextOfLatestToast());
		assertEquals(0, count(2, null));
	}

	@Test
	public void contactWithAProjectIsKept() throws Exception {
		long id = addContact("Acme Corp", 2, null);
		// A project whose pr_entity points at the contact must block its deletion.
		ContentValues project = new ContentValues();
		project.put("pr_entity", id);
		project.put("pr_name", "Warehouse");
		store.insertProject(project);
		try {
			store.deleteContact(id);
			// Reached only when deleteContact returns, and it fails the test. The catch takes
			// AppException and then checks that the customer is still stored.
			throw new AssertionError("deleted a contact with a project");
		} catch (com.ixnelio.android.mobilebiz.trial.util.AppException e) {
			assertEquals(1, count(2, null));
		}
	}

	/**
	 * Like menuTitles, but reads the submenu of the item with id 0 and lists its item ids, each
	 * followed by ';'.
	 */
	private static String moreIds(Activity screen) {
		android.view.Menu menu = new android.widget.PopupMenu(screen, screen.getWindow().getDecorView()).getMenu();
		screen.onCreateOptionsMenu(menu);
		android.view.Menu more = menu.findItem(0).getSubMenu();
		StringBuilder ids = new StringBuilder();
		for (int i = 0; i < more.size(); i++) {
			ids.append(more.getItem(i).getItemId()).append(';');
		}
		return ids.toString();
	}

	@Test
	public void roleSwitchIsOfferedOnceAndOnlyForAContactWithBothRoles() {
		long vendor = addContact("Bolt Supply", 1, null);
		ContactViewActivity view = Robolectric.buildActivity(ContactViewActivity.class,
				new Intent().putExtra("contact", vendor).putExtra("type", 1)).setup().get();
		// A contact with only the vendor role gets three ids in the submenu.
		assertEquals("1;10;16;", moreIds(view));

		ContentValues values = new ContentValues();
		values.put("entityid", "Both Ways");
		values.put("iscustomer", 1);
		values.put("isvendor", 1);
		// With both iscustomer and isvendor set, two more ids, 11 and 12, come before the same
		// three, and neither of them appears for the vendor-only contact.
		view = Robolectric.buildActivity(ContactViewActivity.class,
				new Intent().putExtra("contact", store.addContact(values)).putExtra("type", 1)).setup().get();
		assertEquals("11;12;1;10;16;", moreIds(view));
	}

	@Test
	public void viewShowsTheContactTabsAndEditsIt() {
		ContentValues values = new ContentValues();
		values.put("entityid", "Acme Corp");
		values.put("iscustomer", 1);
		values.put("iscompany", 1);
		values.put("email", "buy@acme.test");
		values.put("addr1", "1 Main St");
		values.put("city", "Springfield");
		// termdays is stored as "30"; the view's terms text must start with "30 " and carry the
		// label "Terms".
		values.put("termdays", "30");
		long id = store.addContact(values);

		ContactViewActivity view = Robolectric.buildActivity(ContactViewActivity.class,
				new Intent().putExtra("contact", id).putExtra("type", 2)).setup().get();
		assertEquals("Acme Corp", text(view, R.id.customerview_name));
		assertEquals("Company", text(view, R.id.customerview_iscompany));
		assertEquals("buy@acme.test", text(view, R.id.customerview_email));
		// The address view joins addr1 and city with a newline.
		assertEquals("1 Main St\nSpringfield", text(view, R.id.customerview_address));
		assertTrue(text(view, R.id.customerview_terms).startsWith("30 "));
		assertEquals("Terms", ProductFormTest.label(view, R.id.customerview_terms));
		assertEquals("Email", ProductFormTest.label(view, R.id.customerview_email));
		assertEquals(View.GONE, view.findViewById(R.id.customerview_phonecontactbtn).getVisibility());
		view.getTabHost().setCurrentTabByTag("payments");
		assertEquals("payments", view.getTabHost().getCurrentTabTag());

		// Menu item 14 opens the form in edit mode (action 2) for this contact.
		shadowOf(view).clickMenuItem(14);
		Intent edit = shadowOf(view).getNextStartedActivity();
		assertEquals(ContactEditActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(2, edit.getIntExtra("action", 0));
		assertEquals(id, edit.getLongExtra("contact", 0));
	}
	@Test
	public void customFieldIsEditedOnTheFormAndShownOnTheView() {
		ContentValues field = new ContentValues();
		field.put("cf_name", "Account manager");
		field.put("cf_type", 1);
		field.put("cf_subtype", 3);
		// A text field, made with cf_type 1 and cf_subtype 3. The ContentValues is reused for the
		// second field, so cf_subtype 3 stays in it while the name and cf_type change to 3.
		long fieldId = store.insertCustomField(field, "", new java.util.ArrayList<String>(), companyId);
		field.put("cf_name", "Key account");
		field.put("cf_type", 3);
		long checkId = store.insertCustomField(field, "", new java.util.ArrayList<String>(), companyId);

		ContactEditActivity form = Robolectric.buildActivity(ContactEditActivity.class,
				new Intent().putExtra("action", 1).putExtra("type", 2)).setup().get();
		type(form, R.id.contact_entityid, "Acme Corp");
		android.view.ViewGroup box = (android.view.ViewGroup) form.findViewById(R.id.custom_fields_box);
		((EditText) box.getChildAt(1)).setText("Jane");
		android.widget.CheckBox keyAccount = (android.widget.CheckBox) box.getChildAt(3);
		assertEquals("", keyAccount.getText().toString());
		keyAccount.performClick();
		form.onSaveClick(null);
		// The id of the saved contact is read from the intent that opens its view, since the form
		// does not return it.
		long id = shadowOf(form).getNextStartedActivity().getLongExtra("contact", 0);
		// Values are looked up by "cf" plus the field id and the field type. The text field keeps
		// what was typed, and the ticked check box is stored as "T".
		assertEquals("Jane", store.getFieldValues("customer", "cf" + fieldId, id, 1).getAsString("textvalue"));
		assertEquals("T", store.getFieldValues("customer", "cf" + checkId, id, 3).getAsString("textvalue"));

		ContactViewActivity view = Robolectric.buildActivity(ContactViewActivity.class,
				new Intent().putExtra("contact", id).putExtra("type", 2)).setup().get();
		android.view.ViewGroup shown = (android.view.ViewGroup) view.findViewById(R.id.customerview_custom);
		// The view shows each field as "name: value", with the ticked box shown as "Yes", and an
		// edit form reloads it ticked.
		assertEquals("Account manager: Jane", ((TextView) shown.getChildAt(0)).getText().toString());
		assertEquals("Key account: Yes", ((TextView) shown.getChildAt(1)).getText().toString());
		form = Robolectric.buildActivity(ContactEditActivity.class,
				new Intent().putExtra("action", 2).putExtra("type", 2).putExtra("contact", id)).setup().get();
		box = (android.view.ViewGroup) form.findViewById(R.id.custom_fields_box);
		assertTrue(((android.widget.CheckBox) box.getChildAt(3)).isChecked());
	}
}
