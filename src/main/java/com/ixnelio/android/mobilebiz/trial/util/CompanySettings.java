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
		return value == null ? defaultValue : "true".equalsIgnoreCase(value) || "T".equals(value) || "1".equals(value);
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
	/**
	 * The name of the company's category for items without one (Uncategorized).
	 */
	public String getDefaultCategory() {
		android.database.Cursor c = store.getCategory(store.getDefaultCategoryId(String.valueOf(companyId)));
		try {
			return AppUtils.getString(c, "name");
		} finally {
			c.close();
		}
	}
	// ---- items end ----
	// ---- sales ----
	/** The company the screens work for (the code's older names for the company id). */
	public long getUserId() {
		return companyId;
	}

	public long getAccountId() {
		return companyId;
	}
	/**
	 * The label of a transaction's first tax: the name of the company's first tax code (co_tax_1);
	 * empty when none is set.
	 */
	public String getTaxLabel(String transactionType, int taxType) {
		return taxCodeName(getSetting("co_tax_1"));
	}

	public String getTax2Label(String transactionType, int taxType) {
		return taxCodeName(getSetting("co_tax_2"));
	}

	/** The rate of the company's first tax code (co_tax_1), as text; empty when none is set. */
	public String getDefaultTaxRate() {
		String taxCodeId = getSetting("co_tax_1");
		if (taxCodeId == null || !taxCodeId.trim().matches("\\d+")) {
			return "";
		}
		android.database.Cursor c = store.getReadableDatabase().rawQuery("SELECT rate FROM taxcodes WHERE _id = ?",
				new String[] { taxCodeId.trim() });
		try {
			return c.moveToFirst() && !c.isNull(0) ? c.getString(0) : "";
		} finally {
			c.close();
		}
	}

	private String taxCodeName(String taxCodeId) {
		if (taxCodeId == null || !taxCodeId.trim().matches("\\d+")) {
			return "";
		}
		android.database.Cursor c = store.getReadableDatabase().rawQuery(
				"SELECT IFNULL(NULLIF(displayname, ''), name) FROM taxcodes WHERE _id = ?", new String[] { taxCodeId.trim() });
		try {
			return c.moveToFirst() && c.getString(0) != null ? c.getString(0) : "";
		} finally {
			c.close();
		}
	}
	// ---- sales end ----
	// ---- extras ----
	// ---- extras end ----
	// ---- payments ----
	// PayPal settings of the company (saved by CompanyPayPal through updateCompany).

	public String getPaypalBusinessId() {
		return getSetting("co_pp_bussid", "");
	}

	public String getPaypalCountry() {
		return getSetting("co_pp_country", "");
	}

	public String getPaypalCurrency() {
		return getSetting("co_pp_currency", "");
	}

	public String getPaypalButtonUrl() {
		return getSetting("co_pp_btnurl", "");
	}

	public String getPaypalLinkText() {
		return getSetting("co_pp_paynow", "");
	}
	// ---- payments end ----
	// ---- company ----
	public String getName() {
		return getCompanyName();
	}

	public String getSlogan() {
		return getSetting("co_slogan", "");
	}

	public String getAddress() {
		return getSetting("co_address", "");
	}

	public String getPhone() {
		return getSetting("co_phone", "");
	}

	public String getEmail() {
		return getSetting("co_email", "");
	}

	public String getCompanyEmail() {
		return getEmail();
	}

	public String getWebsite() {
		return getSetting("co_website", "");
	}

	/**
	 * The company locale as "language,country", e.g. "en,US"; empty when none was chosen.
	 */
	public String getLocale() {
		return getSetting("co_locale", "");
	}

	/**
	 * The currency symbol the company shows before amounts (co_currency).
	 */
	public String getCurrency() {
		return getSetting("co_currency", "");
	}

	public String getCurrencySymbol() {
		return getCurrency();
	}

	/**
	 * 1 no tax, 2 one tax, 3 two taxes, 4 two taxes with the second on top of the first; 0 unset.
	 */
	public int getTaxType() {
		return (int) parseLong(getSetting("co_tax_type"));
	}

	public long getTax1Id() {
		return parseLong(getSetting("co_tax_1"));
	}

	public long getTax2Id() {
		return parseLong(getSetting("co_tax_2"));
	}

	public boolean isTaxInclusive() {
		String value = getSetting("co_taxinc");
		return "true".equalsIgnoreCase(value) || "1".equals(value);
	}

	/**
	 * The rate of the company's first (or second) tax code, "" when none is set.
	 */
	public String getPrimaryTaxRate() {
		return taxRate(getTax1Id());
	}

	public String getSecondaryTaxRate() {
		return taxRate(getTax2Id());
	}

	private String taxRate(long taxCodeId) {
		if (taxCodeId <= 0) {
			return "";
		}
		android.database.Cursor c = store.getTaxCode(taxCodeId);
		try {
			return c.getCount() > 0 ? AppUtils.formatDecimal(c.getDouble(c.getColumnIndex("rate"))) : "";
		} finally {
			c.close();
		}
	}

	private static long parseLong(String value) {
		try {
			return AppUtils.isEmpty(value) ? 0 : Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Company logo (CompanyLogoDropboxActivity): the logo's web address or Dropbox path (co_lgurl). */
	public String getLogoUrl() {
		return getSetting("co_lgurl", "");
	}

	/** The logo's copy on the device (co_lglocal). */
	public String getLogoLocalPath() {
		return getSetting("co_lglocal", "");
	}

	public String getLogoUrlWidth() {
		return getSetting("co_lgurlwidth", "");
	}

	public String getLogoUrlHeight() {
		return getSetting("co_lgurlheight", "");
	}

	public String getLogoLocalWidth() {
		return getSetting("co_lglocalwidth", "");
	}

	public String getLogoLocalHeight() {
		return getSetting("co_lglocalheight", "");
	}

	// ---- company end ----
	// ---- documents ----
	public String getStringOrDefault(String name, String defaultValue) {
		return getSettingOrDefault(name, defaultValue);
	}

	/** The preference holding the name of the device's user (set in user setup). */
	public String getUserNameKey() {
		return "dev_alias";
	}

	/** The preference holding the e-mail address of the device's user (set in user setup). */
	public String getEmailKey() {
		return "dev_email";
	}
	// ---- documents end ----

	// ---- statements ----
	// ---- statements end ----
	// ---- reports ----
	public String getValue(String name, String defaultValue) {
		return getSetting(name, defaultValue);
	}

	/** The company's locale as a java.util.Locale (co_locale, "language,country"; the device's when unset). */
	public java.util.Locale getJavaLocale() {
		String tag = getLocale();
		if (AppUtils.isEmpty(tag)) {
			return java.util.Locale.getDefault();
		}
		String[] parts = tag.split("[,_-]");
		return parts.length > 1 ? new java.util.Locale(parts[0], parts[1]) : new java.util.Locale(parts[0]);
	}
	// ---- reports end ----
	// ---- backup ----
	// ---- backup end ----
	// ---- data ----
	// ---- data end ----
	// ---- custom ----
	/**
	 * The key custom field settings are kept under: the company in use.
	 */
	public long getSessionKey() {
		return companyId;
	}

	// ---- custom end ----
}
