package com.ixnelio.android.mobilebiz.trial.home;

import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.ui.AboutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

	private static String page(AboutActivity about) {
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		Fragment page = about.getSupportFragmentManager().findFragmentById(R.id.container);
		View text = ((ScrollView) page.getView()).getChildAt(0);
		return ((TextView) text).getText().toString();
	}

	@Test
	public void tabsShowWhatsNewAndLicence() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertTrue(page(about).contains("PIN lock"));
		about.getSupportActionBar().selectTab(about.getSupportActionBar().getTabAt(1));
		assertTrue(page(about).contains("Licence"));
	}
}
