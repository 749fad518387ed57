/*
 * Exercises the information screens. The about screen's tabs swap a text page into one container,
 * and the info screen shows licence text, about text and a support link. Every button on the three
 * other-editions tabs must open a web address through a view intent. The helpers are static, and
 * DashboardTest's button finder is used here too.
 */
package com.ixnelio.android.mobilebiz.trial.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.ui.AboutActivity;
import com.ixnelio.android.mobilebiz.trial.ui.InfoActivity;
import com.ixnelio.android.mobilebiz.trial.ui.OtherAppsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

	/**
	 * Idles the main looper first so that the pending fragment work for the selected tab is done.
	 * It then reads the text inside the container fragment, whose view is a ScrollView wrapping a
	 * TextView.
	 */
	private static String page(AboutActivity about) {
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		Fragment page = about.getSupportFragmentManager().findFragmentById(R.id.container);
		View text = ((ScrollView) page.getView()).getChildAt(0);
		return ((TextView) text).getText().toString();
	}

	@Test
	public void tabsShowWhatsNewAndLicence() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		// The first tab is shown at launch, and its page must mention the PIN lock entry.
		assertTrue(page(about).contains("PIN lock"));
		about.getSupportActionBar().selectTab(about.getSupportActionBar().getTabAt(1));
		assertTrue(page(about).contains("Licence"));
	}

	/**
	 * Depth-first walk that adds every Button under view to found, in layout order; it is public
	 * static so that other tests can reuse it.
	 */
	public static void buttons(View view, ArrayList<Button> found) {
		if (view instanceof Button) {
			found.add((Button) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				buttons(((ViewGroup) view).getChildAt(i), found);
			}
		}
	}

	@Test
	public void infoTabsAndOtherEditionsOpenTheirPages() {
		InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
		info.getTabHost().setCurrentTabByTag("license");
		assertEquals("license", info.getTabHost().getCurrentTabTag());
		// The licence tab is a WebView filled through loadData, so its text is read from the last
		// data the shadow recorded.
		String licence = shadowOf((android.webkit.WebView) info.findViewById(R.id.info_license)).getLastLoadData().data;
		assertTrue(licence, licence.contains("Licence"));
		assertTrue(((TextView) info.findViewById(R.id.info_about)).getText().length() > 0);
		DashboardTest.button(info.getWindow().getDecorView(), "Support").performClick();
		assertEquals("http://apps.company.example/support", shadowOf(info).getNextStartedActivity().getData().toString());

		OtherAppsActivity other = Robolectric.buildActivity(OtherAppsActivity.class).setup().get();
		ArrayList<String> opened = new ArrayList<String>();
		// For each of the three tabs, the looper is idled so the new fragment is attached, then
		// each of its buttons is clicked. Every started intent is read back at once, so each
		// recorded address belongs to the button just clicked; a button that starts nothing leaves
		// page null and fails the test.
		for (int tab = 0; tab < 3; tab++) {
			other.getSupportActionBar().selectTab(other.getSupportActionBar().getTabAt(tab));
			org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
			ArrayList<Button> found = new ArrayList<Button>();
			buttons(other.getSupportFragmentManager().findFragmentById(R.id.container).getView(), found);
			for (Button button : found) {
				button.performClick();
				Intent page = shadowOf(other).getNextStartedActivity();
				assertEquals(Intent.ACTION_VIEW, page.getAction());
				opened.add(page.getDataString());
			}
		}
		// Seven buttons in all across the three tabs, and two known addresses must be among those
		// opened.
		assertEquals(7, opened.size());
		assertTrue(opened.contains("http://market.android.com/details?id=com.example.android.bizapp.pro"));
		assertTrue(opened.contains("http://support.vendor.example"));
	}
}
