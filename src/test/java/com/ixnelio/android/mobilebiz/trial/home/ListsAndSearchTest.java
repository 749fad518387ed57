/*
 * Checks that the lists menu opens the list its label names, that the terms and customer lists
 * lead on to their edit and view screens, and that a search in the contacts context finds matching
 * contacts and is the app's declared search screen. Started intents are read off the starting
 * screen's shadow rather than followed, except where the next screen is built to press something
 * inside it. row renders one adapter row to text, so tests compare what a user would read.
 */
package com.ixnelio.android.mobilebiz.trial.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ixnelio.android.mobilebiz.trial.core.MyApplication;
import com.ixnelio.android.mobilebiz.trial.ui.ContactViewActivity;
import com.ixnelio.android.mobilebiz.trial.ui.ContactsActivity;
import com.ixnelio.android.mobilebiz.trial.ui.GlobalSearchActivity;
import com.ixnelio.android.mobilebiz.trial.ui.ListsMenu;
import com.ixnelio.android.mobilebiz.trial.ui.PaymentTermsActivity;
import com.ixnelio.android.mobilebiz.trial.util.ReportDatabase2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ListsAndSearchTest {

	/** The texts a list row shows, joined by " | ". */
	public static String row(ListView list, int position) {
		// Passing null as the recycled view makes the adapter build a fresh row; the row must be a
		// ViewGroup whose visible children are all TextViews.
		android.view.ViewGroup row = (android.view.ViewGroup) list.getAdapter().getView(position, null, list);
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < row.getChildCount(); i++) {
			// Hidden children are left out, so a field the row hides adds no text and no
			// separator.
			if (row.getChildAt(i).getVisibility() == android.view.View.VISIBLE) {
				shown.append(shown.length() > 0 ? " | " : "").append(((android.widget.TextView) row.getChildAt(i)).getText());
			}
		}
		return shown.toString();
	}

	@Test
	public void listsMenuRowsOpenTheListOfTheirLabel() {
		ListsMenu menu = Robolectric.buildActivity(ListsMenu.class).setup().get();
		ListView list = menu.getListView();
		ListAdapter adapter = list.getAdapter();
		// The menu rows are plain strings at fixed positions: 1 Contacts, 2 Items, 4 Tax codes, 5
		// Terms; moving a row breaks these indexes.
		assertEquals("Tax codes", adapter.getItem(4));
		// The row view is passed as null and the id as the position, so the menu's handler must
		// choose the list by position alone.
		list.performItemClick(null, 4, 4);
		assertEquals("com.ixnelio.android.mobilebiz.trial.ui.TaxCodesActivity",
				shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		// Terms opens its list, whose Add button opens a new term
		assertEquals("Terms", adapter.getItem(5));
		list.performItemClick(null, 5, 5);
		Intent terms = shadowOf(menu).getNextStartedActivity();
		assertEquals(PaymentTermsActivity.class.getName(), terms.getComponent().getClassName());
		PaymentTermsActivity termList = Robolectric.buildActivity(PaymentTermsActivity.class, terms).setup().get();
		DashboardTest.button(termList.getWindow().getDecorView(), "Add").performClick();
		assertEquals("com.ixnelio.android.mobilebiz.trial.ui.PaymentTermEditActivity",
				shadowOf(termList).getNextStartedActivity().getComponent().getClassName());

		assertEquals("Items", adapter.getItem(2));
		list.performItemClick(null, 2, 2);
		assertEquals("com.ixnelio.android.mobilebiz.trial.ui.ProductsActivity",
				shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

		// Contacts opens the customer list, where a tapped customer opens
		ContentValues values = new ContentValues();
		values.put("entityid", "Acme Traders");
		values.put("iscustomer", 1);
		// addContact returns the new row id, which the contact view intent must later carry.
		long acme = ((MyApplication) RuntimeEnvironment.getApplication()).getDataStore().addContact(values);
		assertEquals("Contacts", adapter.getItem(1));
		list.performItemClick(null, 1, 1);
		// The customer list is built from the intent the menu started, so it opens with the same
		// extras.
		ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		ListView rows = contacts.getListView();
		// Header rows come first, so the first contact sits at getHeaderViewsCount(); its adapter
		// id is the contact's row id.
		rows.performItemClick(null, rows.getHeaderViewsCount(), rows.getItemIdAtPosition(rows.getHeaderViewsCount()));
		Intent opened = shadowOf(contacts).getNextStartedActivity();
		assertEquals(ContactViewActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(acme, opened.getLongExtra("contact", 0));
		// Opening a contact leaves the customer list open underneath.
		assertFalse(contacts.isFinishing());
	}

	@Test
	public void searchFindsContactsByText() {
		ReportDatabase2 store = ((MyApplication) RuntimeEnvironment.getApplication()).getDataStore();
		long companyId = store.getCompanySettings().getCompanyId();
		String[] names = { "Acme Traders", "Blue Hill Farm" };
		for (String name : names) {
			ContentValues values = new ContentValues();
			// Rows go straight into the entity table, tagged with the current company id.
			values.put("companyid", companyId);
			values.put("entityid", name);
			values.put("email", name.substring(0, 4).toLowerCase() + "@example.com");
			values.put("iscustomer", 1);
			store.getWritableDatabase().insert("entity", null, values);
		}
		Bundle appData = new Bundle();
		// The app data bundle gives the search screen its context, here contacts.
		appData.putString("context", "contacts");
		Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "hill").putExtra(SearchManager.APP_DATA, appData);
		GlobalSearchActivity results = Robolectric.buildActivity(GlobalSearchActivity.class, search).setup().get();
		ListAdapter adapter = results.getListView().getAdapter();
		// The lower-case query "hill" finds only "Blue Hill Farm", so matching ignores case and
		// Acme Traders is left out.
		assertEquals(1, adapter.getCount());
		android.database.Cursor row = (android.database.Cursor) adapter.getItem(0);
		assertEquals("Blue Hill Farm", row.getString(row.getColumnIndexOrThrow("entityid")));
		assertEquals("Blue Hill Farm | blue@example.com", row(results.getListView(), 0));
	}

	@Test
	public void searchRequestsOfTheAppGoToTheSearchScreen() throws Exception {
		android.app.Application app = RuntimeEnvironment.getApplication();
		android.content.pm.PackageManager packages = app.getPackageManager();
		// default_searchable in the application's meta-data names the search screen relative to
		// the package, hence the leading dot.
		Bundle appMeta = packages.getApplicationInfo(app.getPackageName(), android.content.pm.PackageManager.GET_META_DATA).metaData;
		assertEquals(".ui.GlobalSearchActivity", appMeta.getString("android.app.default_searchable"));
		Bundle searchMeta = packages.getActivityInfo(new android.content.ComponentName(app, GlobalSearchActivity.class),
				android.content.pm.PackageManager.GET_META_DATA).metaData;
		// The activity's android.app.searchable meta-data holds the id of the searchable XML
		// resource.
		android.content.res.XmlResourceParser searchable = app.getResources().getXml(searchMeta.getInt("android.app.searchable"));
		// Skips the document start and anything before the root element.
		while (searchable.next() != org.xmlpull.v1.XmlPullParser.START_TAG) {
		}
		assertEquals("searchable", searchable.getName());
		// The label is read as a resource id from the Android namespace and must resolve to the
		// app's name.
		int label = searchable.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "label", 0);
		assertEquals(app.getString(com.ixnelio.android.mobilebiz.trial.R.string.app_name), app.getString(label));
	}
}
