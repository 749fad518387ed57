/*
 * Reads and edits the action-bar appearance settings kept in default shared preferences under
 * "ab_color", "ab_logo_hide" and "ab_title_company". The static helpers let other activities turn
 * the saved colour name into a theme or a drawable resource id, so every screen that calls them
 * follows one setting, and applyTheme has to run before the caller's super.onCreate. As an
 * activity, onCreate shows the current colour on a preview button, attaches listeners to each
 * colour button and to the close button, and shows the two boolean settings in checkboxes whose
 * click handlers write changes straight back.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseActivity_;

public class Screens extends BaseActivity_ {
	/**
	 * Colours are stored as six hex digits without the leading '#', which onCreate adds before
	 * parsing, and each one is paired there with a name that can be stored in "ab_color".
	 */
	String blueHex = "143688";
	String redHex = "a90050";
	String greenHex = "669900";
	String orangeHex = "d97b1c";
	String purpleHex = "7f3e98";
	String grayHex = "6b747b";
	String darkgrayHex = "2d2d2d";
	String brownHex = "632a02";
	String turquoiseHex = "03a0b3";

	/**
	 * Preview swatch whose background shows the colour that is currently saved.
	 */
	Button colorButton;

	public static boolean isCompanyTitleShown(final Activity context) {
		// Defaults to false, so the company name stays hidden until the setting is written.
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("ab_title_company", false);
	}

	public static boolean isLogoShown(final Activity context) {
		// The stored flag records hiding, so it is negated: a missing key reads as false and the
		// logo is shown.
		return !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("ab_logo_hide", false);
	}

	public static void applyTheme(final Activity context) {
		final String colorName = PreferenceManager.getDefaultSharedPreferences(context).getString("ab_color", null);
		// With no saved colour, or with a name that none of the branches recognises, setTheme is
		// never called and the activity keeps its default theme.
		if (colorName != null) {
			// The names are all different, so at most one of these separate ifs matches and
			// setTheme is called at most once.
			if ("blue".equals(colorName)) {
				context.setTheme(R.style.Theme_Blue);
			}
			if ("red".equals(colorName)) {
				context.setTheme(R.style.Theme_Red);
			}
			if ("green".equals(colorName)) {
				context.setTheme(R.style.Theme_Green);
			}
			if ("orange".equals(colorName)) {
				context.setTheme(R.style.Theme_Orange);
			}
			if ("purple".equals(colorName)) {
				context.setTheme(R.style.Theme_Purple);
			}
			if ("gray".equals(colorName)) {
				context.setTheme(R.style.Theme_Gray);
			}
			if ("darkgray".equals(colorName)) {
				context.setTheme(R.style.Theme_Darkgray);
			}
			if ("brown".equals(colorName)) {
				context.setTheme(R.style.Theme_Brown);
			}
			if ("turquoise".equals(colorName)) {
				context.setTheme(R.style.Theme_Turquoise);
			}
		}
	}

	public static int getSolidColorDrawable(final Activity context) {
		final String colorName = PreferenceManager.getDefaultSharedPreferences(context).getString("ab_color", null);
		// The first test also supplies the fallback, and each later line replaces id only for its
		// own name. For example "red" ends as ab_solid_red, while null or "pink" fails every test
		// and returns ab_solid_gray.
		int id = "blue".equals(colorName) ? R.drawable.ab_solid_blue : R.drawable.ab_solid_gray;
		id = "red".equals(colorName) ? R.drawable.ab_solid_red : id;
		id = "green".equals(colorName) ? R.drawable.ab_solid_green : id;
		id = "orange".equals(colorName) ? R.drawable.ab_solid_orange : id;
		id = "purple".equals(colorName) ? R.drawable.ab_solid_purple : id;
		id = "gray".equals(colorName) ? R.drawable.ab_solid_gray : id;
		id = "darkgray".equals(colorName) ? R.drawable.ab_solid_darkgray : id;
		id = "brown".equals(colorName) ? R.drawable.ab_solid_brown : id;
		id = "turquoise".equals(colorName) ? R.drawable.ab_solid_turquoise : id;
		return id;
	}

	public static int getAndroidStateColorDrawable(final Activity context) {
		final String colorName = PreferenceManager.getDefaultSharedPreferences(context).getString("ab_color", null);
		// Here the fallback is the blue variant, and "gray" and "darkgray" also map to the blue
		// drawable, so these cases all return the same id.
		int id = "blue".equals(colorName) ? R.drawable.state_color_android_blue : R.drawable.state_color_android_blue;
		id = "red".equals(colorName) ? R.drawable.state_color_android_red : id;
		id = "green".equals(colorName) ? R.drawable.state_color_android_green : id;
		id = "orange".equals(colorName) ? R.drawable.state_color_android_orange : id;
		id = "purple".equals(colorName) ? R.drawable.state_color_android_purple : id;
		id = "gray".equals(colorName) ? R.drawable.state_color_android_blue : id;
		id = "darkgray".equals(colorName) ? R.drawable.state_color_android_blue : id;
		id = "brown".equals(colorName) ? R.drawable.state_color_android_brown : id;
		id = "turquoise".equals(colorName) ? R.drawable.state_color_android_turquoise : id;
		return id;
	}

	/**
	 * The background of a list's header row: the gray state drawable of the saved colour.
	 */
	public static int getListRowBackground(final Activity context) {
		return getGrayStateColorDrawable(context);
	}

	public static int getGrayStateColorDrawable(final Activity context) {
		final String colorName = PreferenceManager.getDefaultSharedPreferences(context).getString("ab_color", null);
		// Unknown or missing names fall back to the blue variant, but unlike the android-state
		// set, gray and darkgray each have their own drawable here.
		int id = "blue".equals(colorName) ? R.drawable.state_color_gray_blue : R.drawable.state_color_gray_blue;
		id = "red".equals(colorName) ? R.drawable.state_color_gray_red : id;
		id = "green".equals(colorName) ? R.drawable.state_color_gray_green : id;
		id = "orange".equals(colorName) ? R.drawable.state_color_gray_orange : id;
		id = "purple".equals(colorName) ? R.drawable.state_color_gray_purple : id;
		id = "gray".equals(colorName) ? R.drawable.state_color_gray_gray: id;
		id = "darkgray".equals(colorName) ? R.drawable.state_color_gray_darkgray : id;
		id = "brown".equals(colorName) ? R.drawable.state_color_gray_brown : id;
		id = "turquoise".equals(colorName) ? R.drawable.state_color_gray_turquoise : id;
		return id;
	}

	public static int getBlackStateColorDrawable(final Activity context) {
		final String colorName = PreferenceManager.getDefaultSharedPreferences(context).getString("ab_color", null);
		// Same fallback as the gray set: anything unmatched, including null, returns
		// state_color_black_blue.
		int id = "blue".equals(colorName) ? R.drawable.state_color_black_blue : R.drawable.state_color_black_blue;
		id = "red".equals(colorName) ? R.drawable.state_color_black_red : id;
		id = "green".equals(colorName) ? R.drawable.state_color_black_green : id;
		id = "orange".equals(colorName) ? R.drawable.state_color_black_orange : id;
		id = "purple".equals(colorName) ? R.drawable.state_color_black_purple : id;
		id = "gray".equals(colorName) ? R.drawable.state_color_black_gray : id;
		id = "darkgray".equals(colorName) ? R.drawable.state_color_black_darkgray : id;
		id = "brown".equals(colorName) ? R.drawable.state_color_black_brown : id;
		id = "turquoise".equals(colorName) ? R.drawable.state_color_black_turquoise : id;
		return id;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_ui_customize);

		colorButton = (Button) findViewById(R.id.color);
		// set current color
		String colorHex = blueHex;
		final String colorName = PreferenceManager.getDefaultSharedPreferences(this).getString("ab_color", null);
		if (colorName != null) {
			colorHex = "blue".equals(colorName) ? blueHex : colorHex;
			colorHex = "red".equals(colorName) ? redHex : colorHex;
			colorHex = "green".equals(colorName) ? greenHex : colorHex;
			colorHex = "orange".equals(colorName) ? orangeHex : colorHex;
			colorHex = "purple".equals(colorName) ? purpleHex : colorHex;
			colorHex = "gray".equals(colorName) ? grayHex : colorHex;
			colorHex = "darkgray".equals(colorName) ? darkgrayHex : colorHex;
			colorHex = "brown".equals(colorName) ? brownHex : colorHex;
			colorHex = "turquoise".equals(colorName) ? turquoiseHex : colorHex;
		}
		// For example a saved "red" gives "#a90050", which Color.parseColor reads as an opaque
		// RRGGBB colour.
		colorButton.setBackgroundColor(Color.parseColor("#" + colorHex));

		final Button grayButton = (Button) findViewById(R.id.color_gray);
		// Each colour button gets its own ColorSelectListener built on this activity, and the
		// close button gets a CloseScreensListener.
		grayButton.setOnClickListener(new ColorSelectListener(this));

		final Button greenButton = (Button) findViewById(R.id.color_green);
		greenButton.setOnClickListener(new ColorSelectListener(this));

		final Button orangeButton = (Button) findViewById(R.id.color_orange);
		orangeButton.setOnClickListener(new ColorSelectListener(this));

		final Button redButton = (Button) findViewById(R.id.color_red);
		redButton.setOnClickListener(new ColorSelectListener(this));

		final Button blueButton = (Button) findViewById(R.id.color_blue);
		blueButton.setOnClickListener(new ColorSelectListener(this));

		final Button purpleButton = (Button) findViewById(R.id.color_purple);
		purpleButton.setOnClickListener(new ColorSelectListener(this));

		final Button DarkgrayButton = (Button) findViewById(R.id.color_darkgray);
		DarkgrayButton.setOnClickListener(new ColorSelectListener(this));

		final Button brownButton = (Button) findViewById(R.id.color_brown);
		brownButton.setOnClickListener(new ColorSelectListener(this));

		final Button turquoiseButton = (Button) findViewById(R.id.color_turquoise);
		turquoiseButton.setOnClickListener(new ColorSelectListener(this));

		final Button closeButton = (Button) findViewById(R.id.btn_ok);
		closeButton.setOnClickListener(new CloseScreensListener(this));

		// These values are read through the inherited preferences field, with the same keys and
		// false defaults that the static helpers use.
		final boolean logoHide = preferences.getBoolean("ab_logo_hide", false);
		final CheckBox cbLogo = (CheckBox) findViewById(R.id.hide_mb_icon);
		cbLogo.setChecked(logoHide);

		final boolean titleComp = preferences.getBoolean("ab_title_company", false);
		final CheckBox cbtitleComp = (CheckBox) findViewById(R.id.show_companyname_on_title);
		cbtitleComp.setChecked(titleComp);

	}

	public void onHideMbLogoClick(final View view) {
		// Is the view now checked?
		final boolean checked = ((CheckBox) view).isChecked();
		// A CheckBox has already toggled by the time its click is handled, so the new state is
		// what gets saved; commit writes synchronously, so isLogoShown sees the value as soon as
		// this returns.
		PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("ab_logo_hide", checked).commit();
	}

	public void onMyCompanyOnTitleClick(final View view) {
		// Is the view now checked?
		final boolean checked = ((CheckBox) view).isChecked();
		// Same pattern for the company-title flag that isCompanyTitleShown reads.
		PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("ab_title_company", checked).commit();
	}

	/**
	 * Asks for the options menu panel; called before the screen's content is set.
	 */
	public static void requestOptionMenu(final Activity context) {
		context.requestWindowFeature(android.view.Window.FEATURE_OPTIONS_PANEL);
	}
}
