package com.ixnelio.android.mobilebiz.trial.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.TypedValue;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.ui.ListsMenu;
import com.ixnelio.android.mobilebiz.trial.ui.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	private static int primaryColour(android.app.Activity activity) {
		TypedValue value = new TypedValue();
		activity.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
		return value.data;
	}

	@Test
	public void chosenColourAndLogoApplyToOtherScreens() {
		Screens screens = Robolectric.buildActivity(Screens.class).setup().get();
		screens.findViewById(R.id.color_red).performClick();
		screens.findViewById(R.id.hide_mb_icon).performClick();
		assertEquals("red", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("ab_color", null));
		assertFalse(Screens.isLogoShown(screens));

		ListsMenu lists = Robolectric.buildActivity(ListsMenu.class).setup().get();
		assertEquals(Color.parseColor("#a90050"), primaryColour(lists));

		screens.findViewById(R.id.color_turquoise).performClick();
		ListsMenu other = Robolectric.buildActivity(ListsMenu.class).setup().get();
		assertEquals(Color.parseColor("#03a0b3"), primaryColour(other));
		assertTrue(primaryColour(other) != primaryColour(lists));
	}
}
