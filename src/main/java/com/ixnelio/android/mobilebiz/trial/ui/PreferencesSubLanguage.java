/*
 * Shows the template-language preference screen. The company's stored language code seeds a list
 * preference, and the list is titled with a readable language name. Change and reset listeners are
 * attached to the two preferences. Each reset helper passes one template-group key, with this
 * activity and the shared settings, to ReportDatabase2.resetTemplates, and getResetResultMessage
 * turns the boolean result into user text. onCreateDialog builds confirmation dialogs 1 to 5 on
 * demand, each with its own yes and no listener object. onCreate must run before any helper or
 * message call, because they read the appServices, settings and languagePref it assigns.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.MyApplication;
import com.ixnelio.android.mobilebiz.trial.util.CompanySettings;
import com.ixnelio.android.mobilebiz.trial.util.ReportDatabase2;

public class PreferencesSubLanguage extends PreferenceActivity {

	ListPreference languagePref;
	private Preference resetPref;
	
	/**
	 * Marks "no choice made": initialValue starts from it, and it is the reset preference's
	 * default value.
	 */
	private static String noneValue = "none";
	String initialValue = noneValue;

	ReportDatabase2 appServices;
	CompanySettings settings;

	/**
	 * Each string selects the template group that resetTemplates acts on, and each has one helper
	 * method below.
	 */
	static String emailSmsType = "emailsms";
	static String columnsType = "columns";
	static String totalsType = "totals";
	static String statementType = "statement";
	static String allType = "all";

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle("Language output");
		addPreferencesFromResource(R.xml.preferences_printing_language);

		// appServices and settings must be set here before any listener or reset helper runs,
		// since they read both fields.
		appServices = ((MyApplication) getApplication()).getDataStore();
		settings = appServices.getCompanySettings();

		languagePref = (ListPreference) findPreference("tpl_lang_code");
		languagePref.setOnPreferenceChangeListener(languageChangeListener);
		// The selection is seeded from the company setting rather than from the list preference's
		// own stored value, so the screen reflects company settings each time it opens.
		String value = settings.getString("co_tpl_lang");
		languagePref.setValue(value);
		// The title shows a name instead of the code: "es" gives the Spanish label, and an unknown
		// or null code gives English.
		languagePref.setTitle(getLanguageName(value));

		// Reset Type
		resetPref = (Preference) this.findPreference("tpl_lang_reset");
		resetPref.setDefaultValue(noneValue);
		resetPref.setOnPreferenceChangeListener(this.resetChangeListener);

	}

	/**
	 * Starts from English and overwrites it on a match. The codes are distinct, so at most one if
	 * matches, and any unlisted code, including null, keeps English.
	 */
	final String getLanguageName(String lang) {
		String lbl = getString(R.string.english);
		if ("es".equals(lang))
			lbl = getString(R.string.spanish);
		if ("it".equals(lang))
			lbl = getString(R.string.italian);
		if ("fr".equals(lang))
			lbl = getString(R.string.french);
		if ("de".equals(lang))
			lbl = getString(R.string.german);
		// Japanese has no label of its own and keeps the English one
		"ja".equals(lang);
		if ("pt".equals(lang))
			lbl = getString(R.string.portugese);

		return lbl;
	}	

	/**
	 * With the list value "fr", this yields "Templates were reset to " plus the French label plus
	 * ".". Appending "" turns a null value into "null", which getLanguageName maps to English.
	 */
	String getResetResultMessage(boolean success) {
		return success ? "Templates were reset to "
				+ getLanguageName(languagePref.getValue() + "") + "."
				: "Failed to reset the templates.";
	}

	/**
	 * Returns resetTemplates' result unchanged, so it can be passed straight to
	 * getResetResultMessage.
	 */
	boolean resetAllTemplates() {
		return appServices.resetTemplates(this, settings, allType);
	}

	boolean resetEmailSmsTemplates() {
		return appServices.resetTemplates(this, settings, emailSmsType);
	}

	boolean resetColumnTemplates() {
		return appServices.resetTemplates(this, settings, columnsType);
	}

	boolean resetTotalsTemplates() {
		return appServices.resetTemplates(this, settings, totalsType);
	}

	boolean resetStatementTemplates() {
		return appServices.resetTemplates(this, settings, statementType);
	}

	/**
	 * Created when the activity object is constructed, holding this activity, so the listener
	 * exists before onCreate attaches it.
	 */
	Preference.OnPreferenceChangeListener languageChangeListener = new LanguageChangeListener(
			this);

	Preference.OnPreferenceChangeListener resetChangeListener = new SubLanguageChangeListener(this);

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// Ids map to these confirmations: 1 resets all templates, 2 creates email and SMS
		// templates, 3 sale columns, 4 statement templates, 5 sale totals. Any other id falls back
		// to the platform default.
		switch (id) {
		case 1:
			dialog = new AlertDialog.Builder(this)
					.setTitle("Confirm")
					.setMessage("This will reset all templates. Are you sure?")
					.setPositiveButton(R.string.yes,
							new SubLanguageSummaryListener(this, this))
					.setNegativeButton(R.string.no,
							new SubLanguageOkListener(this)).create();
			break;
		case 2:
			dialog = new AlertDialog.Builder(this)
					.setTitle("Confirm")
					.setMessage(
							"This will create email and sms templates for this language. But only if they don't exist yet. Continue?")
					.setPositiveButton(R.string.yes,
							new SubLanguageDetailListener(this, this))
					.setNegativeButton(R.string.no,
							new SubLanguageCloseListener(this)).create();
			break;
		case 3:
			dialog = new AlertDialog.Builder(this)
					.setTitle("Confirm")
					.setMessage(
							"This will reset existing customization to sale columns. Are you sure?")
					.setPositiveButton(R.string.yes,
							new SubLanguageTipListener(this, this))
					.setNegativeButton(R.string.no,
							new SubLanguageDismissListener(this)).create();
			break;
		case 4:
			dialog = new AlertDialog.Builder(this)
					.setTitle("Confirm")
					.setMessage(
							"This will reset existing customization to statement templates. Are you sure?")
					.setPositiveButton(R.string.yes,
							new LanguageApplyListener(this, this))
					.setNegativeButton(R.string.no,
							new SubLanguageCancelListener(this)).create();
			break;
		case 5:
			dialog = new AlertDialog.Builder(this)
					.setTitle("Confirm")
					.setMessage(
							"This will reset existing customization to sale totals. Are you sure?")
					.setPositiveButton(R.string.yes,
							new SubLanguageHintListener(this, this))
					.setNegativeButton(R.string.no,
							new LanguageDialogListener(this)).create();
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

}
