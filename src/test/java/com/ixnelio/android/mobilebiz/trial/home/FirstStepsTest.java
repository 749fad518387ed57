/*
 * Drives a fresh install from the home screen through every first-run step by pressing Next,
 * filling each form and handing its result back, then checks what was saved and that home now
 * stays open. The helper opened takes the screen an activity started for a result, checks its
 * class and builds it from that same intent; answer hands a finished screen's result back to its
 * starter. The two calls must alternate, opened then answer, because the starter only opens its
 * next step once the previous step's result has reached it. The store and company settings are
 * read once at the start and checked at the end.
 */
package com.ixnelio.android.mobilebiz.trial.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.MyApplication;
import com.ixnelio.android.mobilebiz.trial.ui.CompanyAddressActivity;
import com.ixnelio.android.mobilebiz.trial.ui.CompanyCurrencyDatesActivity;
import com.ixnelio.android.mobilebiz.trial.ui.CompanyTax;
import com.ixnelio.android.mobilebiz.trial.ui.DashboardActivity;
import com.ixnelio.android.mobilebiz.trial.ui.FirstSteps;
import com.ixnelio.android.mobilebiz.trial.ui.ProductEditActivity;
import com.ixnelio.android.mobilebiz.trial.ui.TaxCodeEditActivity;
import com.ixnelio.android.mobilebiz.trial.util.CompanySettings;
import com.ixnelio.android.mobilebiz.trial.util.ReportDatabase2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FirstStepsTest {

	/** Opens the screen the activity started for a result. */
	private static <T extends Activity> T opened(Activity from, Class<T> screen) {
		// The recorded request is used as it stands, so the screen built from it gets the same
		// extras the app put on it.
		Intent started = shadowOf(from).getNextStartedActivityForResult().intent;
		assertEquals(screen.getName(), started.getComponent().getClassName());
		// setup() runs create, start and resume, so the screen's views are ready to fill.
		return Robolectric.buildActivity(screen, started).setup().get();
	}

	/** The screen has closed: its answer goes back to the one that started it. */
	private static void answer(Activity from, Activity screen) {
		// The save button is expected to have closed the screen; a screen still open would not
		// have delivered a result in the app.
		assertTrue(screen.isFinishing());
		// receiveResult finds the pending request for the screen's intent and calls the starter's
		// onActivityResult with the code and data, which is what moves the steps on.
		shadowOf(from).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	@Test
	public void aNewInstallPressedThroughWithNextEndsAtHomeWithTheSetupSaved() {
		ReportDatabase2 store = ((MyApplication) RuntimeEnvironment.getApplication()).getDataStore();
		CompanySettings company = store.getCompanySettings();
		DashboardActivity first = Robolectric.buildActivity(DashboardActivity.class).setup().get();
		// With no setup saved, the first home screen closes itself at once and starts the
		// first-steps screen instead.
		assertTrue(first.isFinishing());
		Intent toSteps = shadowOf(first).getNextStartedActivity();
		assertEquals(FirstSteps.class.getName(), toSteps.getComponent().getClassName());
		FirstSteps steps = Robolectric.buildActivity(FirstSteps.class, toSteps).setup().get();
		DashboardTest.button(steps.getWindow().getDecorView(), "Next").performClick();

		CompanyAddressActivity details = opened(steps, CompanyAddressActivity.class);
		((EditText) details.findViewById(R.id.co_name)).setText("Acme Supplies");
		details.findViewById(R.id.savebtn).performClick();
		answer(steps, details);

		CompanyCurrencyDatesActivity currency = opened(steps, CompanyCurrencyDatesActivity.class);
		((EditText) currency.findViewById(R.id.co_currencysymbol)).setText("£");
		currency.findViewById(R.id.savebtn).performClick();
		answer(steps, currency);

		CompanyTax tax = opened(steps, CompanyTax.class);
		// The click handlers are called directly with a null view, as with the tax-code and item
		// save handlers below.
		tax.onTaxTypeClick(null);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // one tax
		tax.onTax1Click(null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick(); // Add new
		// Lets the work queued by Add new run on the main thread before opened looks for the
		// tax-code editor.
		shadowOf(Looper.getMainLooper()).idle();
		TaxCodeEditActivity code = opened(tax, TaxCodeEditActivity.class);
		((EditText) code.findViewById(R.id.taxcode_name)).setText("VAT");
		((EditText) code.findViewById(R.id.taxcode_rate)).setText("20");
		code.onSaveClick(null);
		answer(tax, code);
		// Only after the editor's result has reached the tax screen is that screen saved, so its
		// own result goes back to the steps.
		tax.findViewById(R.id.savebtn).performClick();
		answer(steps, tax);

		ProductEditActivity item = opened(steps, ProductEditActivity.class);
		((EditText) item.findViewById(R.id.item_code)).setText("Lamp");
		((EditText) item.findViewById(R.id.item_baseprice)).setText("20");
		item.onSaveClick(null);
		answer(steps, item);

		assertEquals("Acme Supplies", company.getCompanyName());
		assertEquals("£", company.getCurrency());
		// Worked: item 1 of the tax type list was picked, and the stored type is 2.
		assertEquals(2, company.getTaxType());
		// The rate typed as "20" is kept with two decimals, as "20.00".
		assertEquals("20.00", company.getPrimaryTaxRate());
		Cursor items = store.getReadableDatabase().rawQuery("SELECT itemid FROM item", null);
		assertTrue(items.moveToFirst());
		assertEquals("Lamp", items.getString(0));
		// Exactly one row shows the item save added one item and nothing else wrote to the table.
		assertEquals(1, items.getCount());
		items.close();
		// This flag lets the home screen stay open later instead of sending the user back to the
		// steps.
		assertEquals("true", company.getSetting("co_firststeps"));
		assertTrue(steps.isFinishing());

		// Robolectric hands out started intents newest first, so the home screen, started as the
		// steps finish, comes out before the step screens, which the loop below then drains.
		Intent toHome = shadowOf(steps).getNextStartedActivity();
		assertEquals(DashboardActivity.class.getName(), toHome.getComponent().getClassName());
		while (shadowOf(steps).getNextStartedActivity() != null) {
			// the screens of the steps, started before
		}
		DashboardActivity home = Robolectric.buildActivity(DashboardActivity.class, toHome).setup().get();
		assertFalse(home.isFinishing());
		// A null here shows the new home screen did not send the user back to the steps.
		assertEquals(null, shadowOf(home).getNextStartedActivity());
	}
}
