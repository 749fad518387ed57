/*
 * Robolectric tests that drive the app's screens and check what they show. The first test picks a
 * bar colour and hides the logo on Screens, then builds fresh activities to see the stored choice
 * reach their theme. It also opens several detail and settings screens against rows seeded in the
 * shared store. The second test walks from home through first steps, the customer list, a customer
 * and an item, passing each screen's decor view to assertWords, which gathers the visible text and
 * hints through shown. tabs reads tab labels through Robolectric's TabHost shadow.
 */
package com.ixnelio.android.mobilebiz.trial.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.MyApplication;
import com.ixnelio.android.mobilebiz.trial.ui.ContactViewActivity;
import com.ixnelio.android.mobilebiz.trial.ui.ContactsActivity;
import com.ixnelio.android.mobilebiz.trial.ui.DashboardActivity;
import com.ixnelio.android.mobilebiz.trial.ui.FirstSteps;
import com.ixnelio.android.mobilebiz.trial.ui.ListsMenu;
import com.ixnelio.android.mobilebiz.trial.ui.ProductViewActivity;
import com.ixnelio.android.mobilebiz.trial.ui.ProductsActivity;
import com.ixnelio.android.mobilebiz.trial.ui.MemorizeListActivity;
import com.ixnelio.android.mobilebiz.trial.ui.PreferencesActivity;
import com.ixnelio.android.mobilebiz.trial.ui.PreferencesSubFeatureRecurringTransactions;
import com.ixnelio.android.mobilebiz.trial.ui.PreferencesSubFeatureSignatures;
import com.ixnelio.android.mobilebiz.trial.ui.SalesViewActivity;
import com.ixnelio.android.mobilebiz.trial.ui.Screens;
import com.ixnelio.android.mobilebiz.trial.util.ReportDatabase2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/**
	 * Resolves the theme's colorPrimary with references followed, since the last argument is true,
	 * so data holds the final colour int rather than a resource id and can be compared with
	 * Color.parseColor values.
	 */
	private static int primaryColour(android.app.Activity activity) {
		TypedValue value = new TypedValue();
		activity.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
		return value.data;
	}

	@Test
	public void chosenColourAndLogoApplyToOtherScreens() {
		Screens screens = Robolectric.buildActivity(Screens.class).setup().get();
		// The colour choice is stored in default shared preferences under ab_color, as the next
		// assertion reads back.
		screens.findViewById(R.id.color_red).performClick();
		screens.findViewById(R.id.hide_mb_icon).performClick();
		assertEquals("red", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("ab_color", null));
		assertFalse(Screens.isLogoShown(screens));

		// ListsMenu is built after the click, so its theme is taken at creation from the saved
		// colour.
		ListsMenu lists = Robolectric.buildActivity(ListsMenu.class).setup().get();
		assertEquals(Color.parseColor("#a90050"), primaryColour(lists));

		screens.findViewById(R.id.color_turquoise).performClick();
		// A second ListsMenu is needed because the first keeps the colour it was created with; the
		// inequality below compares the old screen with the new one.
		ListsMenu other = Robolectric.buildActivity(ListsMenu.class).setup().get();
		assertEquals(Color.parseColor("#03a0b3"), primaryColour(other));
		assertTrue(primaryColour(other) != primaryColour(lists));

		// Home and the screens on the platform action bar still get theirs after a colour is picked.
		ReportDatabase2 store = ((MyApplication) RuntimeEnvironment.getApplication()).getDataStore();
		// Marks first steps as done; on a fresh store home starts FirstSteps, as the second test
		// shows.
		store.getCompanySettings().saveSetting("co_firststeps", "true");
		ContentValues contact = new ContentValues();
		contact.put("entityid", "Acme");
		contact.put("iscustomer", 1);
		// The returned ids are passed as extras below, so each detail screen opens on an existing
		// row.
		long customer = store.addContact(contact);
		ContentValues item = new ContentValues();
		item.put("itemid", "Lamp");
		long lamp = store.insertItem(item);
		ContentValues sale = new ContentValues();
		sale.put("trantype", "invoice");
		sale.put("entity", customer);
		long invoice = store.insertTransaction(sale, false);
		assertNotNull(open(DashboardActivity.class, new Intent()).getActionBar());
		assertNotNull(open(PreferencesActivity.class, new Intent()).getActionBar());
		assertNotNull(open(PreferencesSubFeatureSignatures.class, new Intent()).getActionBar());
		assertNotNull(open(PreferencesSubFeatureRecurringTransactions.class, new Intent()).getActionBar());
		assertNotNull(open(SalesViewActivity.class, new Intent().putExtra("transaction", invoice)).getActionBar());
		assertNotNull(open(ContactViewActivity.class, new Intent().putExtra("contact", customer).putExtra("type", 2)).getActionBar());
		assertNotNull(open(ProductViewActivity.class, new Intent().putExtra("item", lamp)).getActionBar());
		assertNotNull(open(MemorizeListActivity.class, new Intent()).getActionBar());
	}

	/**
	 * Runs the screen through its full setup and fails, with the class name as the message, if it
	 * is already finishing.
	 */
	private static Activity open(Class<? extends Activity> screen, Intent intent) {
		Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
		assertFalse(screen.getSimpleName(), activity.isFinishing());
		return activity;
	}

	/** The texts a user sees under view: those shown, with hints of empty fields. */
	private static List<String> shown(View view, List<String> texts) {
		// A view that is not VISIBLE hides its whole subtree, so neither it nor its children are
		// collected; GONE and INVISIBLE are treated alike.
		if (view.getVisibility() != View.VISIBLE) {
			return texts;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// The hint is used only when the text is empty, so a filled field reports what was
			// typed; buttons and edit fields count because they extend TextView.
			CharSequence words = text.getText().length() > 0 ? text.getText() : text.getHint();
			if (words != null && words.length() > 0) {
				texts.add(words.toString());
			}
		}
		// Depth-first with parents before children, so texts come back in child order; the same
		// list is filled and returned.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				shown(((ViewGroup) view).getChildAt(i), texts);
			}
		}
		return texts;
	}

	/** Fails on a shown text that only repeats its view's id name, or reads Text1, Button1 and the like. */
	private static void assertWords(View view) {
		// After trimming and lowercasing, texts such as Text1, button 2, Title Text or a bare cbox
		// match and fail, while Buttons does not.
		for (String text : shown(view, new ArrayList<String>())) {
			String words = text.trim().toLowerCase();
			assertFalse(text, words.matches("(text|button|title text|header button|cbox)\\s*\\d*"));
		}
		// Only ids whose top byte is 0x7f, the app's own resource package, have an entry name to
		// look up; NO_ID is -1, whose top byte is 0xff, so views without an id are skipped.
		if (view.getVisibility() == View.VISIBLE && view instanceof TextView && (view.getId() >>> 24) == 0x7f) {
			String name = view.getResources().getResourceEntryName(view.getId()).replace('_', ' ');
			String words = ((TextView) view).getText().toString().toLowerCase();
			// Fails when the text equals the id name with underscores turned to spaces or removed:
			// an id first_name showing "First name" or "Firstname" fails.
			assertFalse(words, words.equals(name) || words.equals(name.replace(" ", "")));
		}
		// Each child gets both checks, so a failure anywhere in the tree names its text.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				assertWords(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	/** The labels of the tabs a screen has, of those named. */
	private static List<String> tabs(TabHost host, String... tags) {
		List<String> labels = new ArrayList<String>();
		for (String tag : tags) {
			// Tags with no tab are skipped rather than failing, so a missing tab shows only as a
			// shorter list in the caller's comparison.
			TabHost.TabSpec tab = shadowOf(host).getSpecByTag(tag);
			if (tab != null) {
				shown(Shadow.<ShadowTabHost.ShadowTabSpec>extract(tab).getIndicatorAsView(), labels);
			}
		}
		return labels;
	}

	@Test
	public void screensOpenedFromHomeShowWordsNotNames() {
		ReportDatabase2 store = ((MyApplication) RuntimeEnvironment.getApplication()).getDataStore();
		DashboardActivity start = Robolectric.buildActivity(DashboardActivity.class).setup().get();
		// A fresh store sends home straight to FirstSteps; the intent it started is replayed to
		// build that screen.
		FirstSteps steps = Robolectric.buildActivity(FirstSteps.class, shadowOf(start).getNextStartedActivity()).setup().get();
		assertTrue(((TextView) steps.findViewById(R.id.firststeps_msg)).getText().toString().startsWith("Welcome."));
		assertWords(steps.getWindow().getDecorView());

		store.getCompanySettings().saveSetting("co_firststeps", "true");
		ContentValues contact = new ContentValues();
		contact.put("entityid", "Acme Corp");
		contact.put("iscustomer", 1);
		store.addContact(contact);
		ContentValues item = new ContentValues();
		item.put("itemid", "Lamp");
		item.put("itemtype", 1);
		store.insertItem(item);
		DashboardActivity home = Robolectric.buildActivity(DashboardActivity.class).setup().get();
		ExpandableListAdapter groups = home.getExpandableListView().getExpandableListAdapter();
		// Group 0 must show exactly one text, Shortcuts; every group header then gets the wording
		// check.
		assertEquals("[Shortcuts]", shown(groups.getGroupView(0, true, null, null), new ArrayList<String>()).toString());
		for (int i = 0; i < groups.getGroupCount(); i++) {
			assertWords(groups.getGroupView(i, true, null, null));
		}
		// Child 0 of group 1 is expected to be the Expiring quotes reminder; it is built with the
		// expandable list as its parent.
		View reminder = groups.getChildView(1, 0, false, null, home.getExpandableListView());
		assertEquals("Expiring quotes", shown(reminder, new ArrayList<String>()).get(0));
		assertWords(reminder);

		DashboardTest.button(home.getWindow().getDecorView(), "List Customers").performClick();
		ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		ListView rows = contacts.getListView();
		// Adapter position 0 is a header row whose only text is 1; position 1, clicked next, opens
		// the seeded customer.
		View header = rows.getAdapter().getView(0, null, rows);
		assertEquals("[1]", shown(header, new ArrayList<String>()).toString());
		assertWords(header);
		rows.performItemClick(null, 1, rows.getItemIdAtPosition(1));
		ContactViewActivity customer = Robolectric.buildActivity(ContactViewActivity.class, shadowOf(contacts).getNextStartedActivity()).setup().get();
		assertEquals("[Info, Sales, Payments, Projects, Notes]", tabs(customer.getTabHost(), "info", "sales", "payments", "projects", "notes").toString());
		// A PopupMenu supplies an empty Menu to pass to onCreateOptionsMenu, so the options can be
		// read directly.
		Menu menu = new PopupMenu(customer, customer.getWindow().getDecorView()).getMenu();
		customer.onCreateOptionsMenu(menu);
		// findItem looks up ids, not positions: id 0 holds a submenu whose id 1 is Add a sale, and
		// that item's own submenu has Quote at id 6.
		Menu more = menu.findItem(0).getSubMenu();
		assertEquals("Add a sale", more.findItem(1).getTitle().toString());
		assertEquals("Quote", more.findItem(1).getSubMenu().findItem(6).getTitle().toString());
		assertWords(customer.getWindow().getDecorView());

		DashboardTest.button(home.getWindow().getDecorView(), "List Items").performClick();
		ProductsActivity items = Robolectric.buildActivity(ProductsActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		assertWords(items.getWindow().getDecorView());
		ListView itemRows = items.getListView();
		// Position 1 is expected to open the seeded Lamp.
		itemRows.performItemClick(null, 1, itemRows.getItemIdAtPosition(1));
		ProductViewActivity lamp = Robolectric.buildActivity(ProductViewActivity.class, shadowOf(items).getNextStartedActivity()).setup().get();
		assertEquals("[Info, Pricing, Notes]", tabs(lamp.getTabHost(), "info", "pricing", "notes").toString());
	}
}
