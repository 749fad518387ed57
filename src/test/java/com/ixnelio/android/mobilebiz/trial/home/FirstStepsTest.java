package com.ixnelio.android.mobilebiz.trial.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.ixnelio.android.mobilebiz.trial.core.MyApplication;
import com.ixnelio.android.mobilebiz.trial.ui.FirstSteps;
import com.ixnelio.android.mobilebiz.trial.util.CompanySettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class FirstStepsTest {

	@Test
	public void guidesThroughEachSetupScreenThenMarksDone() {
		CompanySettings company = ((MyApplication) RuntimeEnvironment.getApplication()).getDataStore().getCompanySettings();
		FirstSteps steps = Robolectric.buildActivity(FirstSteps.class).setup().get();
		ShadowActivity shadow = shadowOf(steps);
		String[] screens = { "CompanyAddressActivity", "CompanyCurrencyDatesActivity", "CompanyTax", "ProductEditActivity" };
		DashboardTest.button(steps.getWindow().getDecorView(), "Next").performClick();
		for (int i = 0; i < screens.length; i++) {
			ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
			assertEquals("com.ixnelio.android.mobilebiz.trial.ui." + screens[i], started.intent.getComponent().getClassName());
			assertTrue(started.intent.getBooleanExtra("firststep", false));
			assertEquals(null, company.getSetting("co_firststeps"));
			shadow.receiveResult(started.intent, Activity.RESULT_OK, new Intent());
		}
		assertEquals("true", company.getSetting("co_firststeps"));
		assertEquals("com.ixnelio.android.mobilebiz.trial.ui.DashboardActivity",
				shadow.getNextStartedActivity().getComponent().getClassName());
		assertTrue(steps.isFinishing());
	}
}
