package com.ixnelio.android.mobilebiz.trial.ui.reports;

import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.util.CompanySettings;
import com.ixnelio.android.mobilebiz.trial.util.ReportDatabase2;

import org.json.JSONObject;

/**
 * Report preferences are kept as a JSON object in the "userpref" setting.
 */
public final class ReportPrefs {

	/**
	 * Get a specific user-defined report preference or return a default value.
	 */
	public static String getUserPref(CompanySettings settings, String name, String defaultValue) {
		// Starting from "" means a missing key, a non-string value or a parse error all fall
		// through to defaultValue.
		String val = "";
		JSONObject root = ReportPrefs.loadPrefs(settings);
		if (root != null) {
			try {
				if (root.has(name)) {
					val = root.getString(name);
				}
			} catch (Exception e) {
				// Ignore.
			}
		}
		// An empty stored value counts as unset and also returns the default.
		if (!AppUtils.isEmpty(val)) {
			return val;
		}
		return defaultValue;
	}

	/**
	 * Load all preferences.
	 */
	private static JSONObject loadPrefs(CompanySettings settings) {
		JSONObject root = null;
		// A missing setting reads as "{}", and a malformed one becomes an empty object, so this
		// never returns null.
		String userpref = settings.getValue("userpref", "{}");
		try {
			root = new JSONObject(userpref);
		} catch (Exception e) {
			root = new JSONObject();
		}
		return root;
	}

	/**
	 * Save a specific preference
	 */
	public static boolean saveUserPref(ReportDatabase2 dataStore, CompanySettings settings, String name, String value) {
		// Writing is skipped when the stored value already equals the new one, and the method then
		// returns false, just as it does on failure.
		String v = getUserPref(settings, name, "");
		if (!v.equals(value)) {
			try {
				JSONObject root = loadPrefs(settings);
				// Set attr/val
				root.put(name, value);
				// The whole JSON object is written back, so all other preferences are preserved
				// alongside the changed one.
				boolean success = dataStore.updateValue(settings.getId(), "userpref", root.toString());
				if (success)
					dataStore.refreshCompany(settings.getId());
				return success;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}
}
