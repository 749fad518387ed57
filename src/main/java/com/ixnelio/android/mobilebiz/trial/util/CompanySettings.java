package com.ixnelio.android.mobilebiz.trial.util;

/**
 * The company in use and its settings, read from and saved to the store's settings table.
 */
public class CompanySettings {
	private final ReportDatabase2 store;
	private final long companyId;

	public CompanySettings(ReportDatabase2 store, long companyId) {
		this.store = store;
		this.companyId = companyId;
	}

	public long getCompanyId() {
		return companyId;
	}

	public long getId() {
		return companyId;
	}

	public long companyId() {
		return companyId;
	}

	public ReportDatabase2 getDatabase() {
		return store;
	}

	public String getSetting(String name) {
		return store.readSetting(companyId, name);
	}

	public String getSetting(String name, String defaultValue) {
		String value = getSetting(name);
		return value == null ? defaultValue : value;
	}

	public String getSettingOrDefault(String name, String defaultValue) {
		String value = getSetting(name);
		return AppUtils.isEmpty(value) ? defaultValue : value;
	}

	public String getVariable(String name, String defaultValue) {
		return getSetting(name, defaultValue);
	}

	public String getString(String name) {
		return getSetting(name, "");
	}

	public String getString(String name, String defaultValue) {
		return getSetting(name, defaultValue);
	}

	public boolean getBoolean(String name, boolean defaultValue) {
		String value = getSetting(name);
		return value == null ? defaultValue : Boolean.parseBoolean(value);
	}

	public boolean getBooleanSetting(String name, boolean defaultValue) {
		return getBoolean(name, defaultValue);
	}

	public void saveSetting(String name, String value) {
		store.writeSetting(companyId, name, value);
	}

	public String getCompanyName() {
		return getSetting("co_name", "");
	}

	// ---- home ----
	// ---- home end ----
	// ---- contacts ----
	// ---- contacts end ----
	// ---- items ----
	// ---- items end ----
	// ---- sales ----
	/** The company the screens work for (the code's older names for the company id). */
	public long getUserId() {
		return companyId;
	}

	public long getAccountId() {
		return companyId;
	}
	// ---- sales end ----
	// ---- extras ----
	// ---- extras end ----
	// ---- payments ----
	// ---- payments end ----
	// ---- company ----
	// ---- company end ----
	// ---- documents ----
	// ---- documents end ----
	// ---- reports ----
	// ---- reports end ----
	// ---- backup ----
	// ---- backup end ----
	// ---- data ----
	// ---- data end ----
	// ---- custom ----
	// ---- custom end ----
}
