/*
 * Boots the application the way the launcher would, then drives the launcher activity through its
 * full lifecycle under Robolectric. It asks the package manager for the package's launch intent
 * and resolves the activity class that intent names. It then prints the visible text of the
 * activity window, and of any dialog still showing, to standard output. It asserts nothing and
 * only prints.
 */
package com.ixnelio.android.mobilebiz.trial.start;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (README): starts the app in its host as Android does, from the launcher intent
 * of the package through the application class, and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		android.app.Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The launch intent's component names the launcher activity. asSubclass makes the class
		// usable by buildActivity and throws ClassCastException if that class is not an Activity.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();
		System.out.println("== " + app.getClass().getSimpleName() + " started " + launcher.getSimpleName()
				+ " (" + screen.getTitle() + ")");
		print(screen.getWindow().getDecorView(), "   ");
		// A dialog opened during setup is not part of the activity's decor view, so it is looked
		// up and printed separately.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("== dialog:");
			print(dialog.getWindow().getDecorView(), "   ");
		}
	}

	/**
	 * Walks the view tree depth first. A view that is not VISIBLE hides its whole subtree. Only a
	 * TextView or a subclass such as Button with non-empty text prints a line. The indent is
	 * passed on unchanged, so nesting does not show in the output.
	 */
	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent);
			}
		}
	}
}
