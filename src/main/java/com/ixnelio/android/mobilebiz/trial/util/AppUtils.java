package com.ixnelio.android.mobilebiz.trial.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;


import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Calendar;
import java.util.Locale;

/**
 * Shared helpers: navigation between the screens, formats from the company settings and small
 * checks.
 */
public final class AppUtils {

	private AppUtils() {
	}

	// ---- start ----

	/**
	 * Opens the home screen once the licence check has passed.
	 */
	public static void startApp(Activity activity, SharedPreferences prefs) {
		goHome(activity);
	}

	/**
	 * Brings the home screen to the front, closing the screens above it.
	 */
	public static void goHome(Activity activity) {
		Intent intent = new Intent();
		intent.setClassName(activity, "com.ixnelio.android.mobilebiz.trial.ui.DashboardActivity");
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
	}

	public static File getAppDirectory(Context context) {
		return new File(context.getExternalFilesDir(null), "MobileBiz");
	}

	public static String defaultPlanKey() {
		return "default";
	}

	public static boolean isEmpty(String value) {
		return value == null || value.trim().length() == 0;
	}

	public static void showMessage(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	/**
	 * Money with the company currency symbol (co_currencysymbol) and two decimals.
	 */
	public static DecimalFormat getMoneyFormat(ReportDatabase2 store) {
		CompanySettings settings = store.getCompanySettings();
		DecimalFormat format = newFormat(settings, "#,##0.00");
		String symbol = settings.getSetting("co_currencysymbol", "");
		format.setPositivePrefix(symbol);
		format.setNegativePrefix("-" + symbol);
		return format;
	}

	public static DecimalFormat getNumberFormat(ReportDatabase2 store) {
		return newFormat(store.getCompanySettings(), "#,##0.##");
	}

	public static DecimalFormat getAmountFormat(ReportDatabase2 store) {
		return newFormat(store.getCompanySettings(), "#,##0.00");
	}

	public static DecimalFormat getPriceFormat(ReportDatabase2 store) {
		return newFormat(store.getCompanySettings(), "#,##0.00###");
	}

	private static DecimalFormat newFormat(CompanySettings settings, String pattern) {
		return new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(getLocale(settings.getSetting("co_locale"))));
	}

	/**
	 * A locale from its code, such as en_US; the device locale for an empty code.
	 */
	public static Locale getLocale(String code) {
		if (isEmpty(code)) {
			return Locale.getDefault();
		}
		String[] parts = code.split("_");
		return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
	}


	public static boolean isNotEmpty(String value) {
		return !isEmpty(value);
	}

	public static boolean isBlank(String value) {
		return isEmpty(value);
	}

	public static boolean isNotBlank(String value) {
		return !isEmpty(value);
	}

	public static boolean hasText(String value) {
		return !isEmpty(value);
	}

	public static boolean hasValue(String value) {
		return !isEmpty(value);
	}

	public static String nullToEmpty(String value) {
		return value == null ? "" : value;
	}

	public static String safeString(String value) {
		return nullToEmpty(value);
	}

	public static String clean(String value) {
		return value == null ? "" : value.trim();
	}

	public static String toDisplayText(String value) {
		return nullToEmpty(value);
	}

	public static void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static String getText(EditText view) {
		return view.getText().toString().trim();
	}

	public static String getTextValue(EditText view) {
		return getText(view);
	}

	public static double getDoubleValue(EditText view) {
		String text = getText(view);
		return isEmpty(text) ? 0 : Double.parseDouble(text);
	}

	public static void setViewVisible(Activity activity, int id, boolean visible) {
		View view = activity.findViewById(id);
		if (view != null) {
			view.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	public static void setVisible(Activity activity, int id, boolean visible) {
		setViewVisible(activity, id, visible);
	}

	public static void setViewEnabled(Activity activity, int id, boolean enabled) {
		View view = activity.findViewById(id);
		if (view != null) {
			view.setEnabled(enabled);
		}
	}

	public static void setMenuItemVisible(Menu menu, int id, boolean visible) {
		MenuItem item = menu.findItem(id);
		if (item != null) {
			item.setVisible(visible);
		}
	}

	// Cursor columns by name; a missing column or a null value reads as empty, false or zero.

	public static String getString(Cursor cursor, String column) {
		int index = cursor.getColumnIndex(column);
		return index < 0 || cursor.isNull(index) ? "" : cursor.getString(index);
	}

	public static String getCursorString(Cursor cursor, String column) {
		return getString(cursor, column);
	}

	public static String cursorString(Cursor cursor, String column) {
		return getString(cursor, column);
	}

	public static String getStringColumn(Cursor cursor, String column) {
		return getString(cursor, column);
	}

	public static boolean getBoolean(Cursor cursor, String column) {
		int index = cursor.getColumnIndex(column);
		if (index < 0 || cursor.isNull(index)) {
			return false;
		}
		String value = cursor.getString(index);
		return "1".equals(value) || "true".equalsIgnoreCase(value) || "T".equals(value);
	}

	public static boolean cursorBoolean(Cursor cursor, String column) {
		return getBoolean(cursor, column);
	}

	public static double getDouble(Cursor cursor, String column) {
		int index = cursor.getColumnIndex(column);
		return index < 0 || cursor.isNull(index) ? 0 : cursor.getDouble(index);
	}

	public static Double getDoubleColumn(Cursor cursor, String column) {
		return getDouble(cursor, column);
	}

	public static long getLong(Cursor cursor, String column) {
		int index = cursor.getColumnIndex(column);
		return index < 0 || cursor.isNull(index) ? 0 : cursor.getLong(index);
	}

	public static long getCursorLong(Cursor cursor, String column) {
		return getLong(cursor, column);
	}

	public static long cursorLong(Cursor cursor, String column) {
		return getLong(cursor, column);
	}

	public static int getInt(Cursor cursor, String column) {
		return (int) getLong(cursor, column);
	}

	public static Integer getIntColumn(Cursor cursor, String column) {
		return getInt(cursor, column);
	}

	/**
	 * A date column kept as milliseconds; null when the column is empty.
	 */
	public static Calendar getCalendar(Cursor cursor, String column) {
		int index = cursor.getColumnIndex(column);
		if (index < 0 || cursor.isNull(index)) {
			return null;
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(cursor.getLong(index));
		return calendar;
	}

	public static String toFlag(boolean value) {
		return value ? "T" : "F";
	}

	public static int toInt(boolean value) {
		return value ? 1 : 0;
	}

	public static Calendar getDate(Cursor cursor, String column) {
		return getCalendar(cursor, column);
	}

	public static double getDecimal(Cursor cursor, String column) {
		return getDouble(cursor, column);
	}

	public static long getNumber(Cursor cursor, String column) {
		return getLong(cursor, column);
	}

	public static String formatDecimal(double value) {
		return new DecimalFormat("0.00######", DecimalFormatSymbols.getInstance(Locale.US)).format(value);
	}

	/**
	 * A date in the company's short date pattern (co_dateshort); MM/dd/yyyy when none is set.
	 */
	public static String formatDate(CompanySettings settings, Date date) {
		return new SimpleDateFormat(settings.getSettingOrDefault("co_dateshort", "MM/dd/yyyy"),
				getLocale(settings.getSetting("co_locale"))).format(date);
	}

	// Date ranges: both ends are days at midnight, the end day included.

	public static Date normalizeDate(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return clearTime(calendar).getTime();
	}

	public static Calendar normalizeDate(Calendar calendar) {
		return clearTime(calendar);
	}

	public static Calendar clearTime(Calendar calendar) {
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar;
	}

	public static Date startOfDay(Date date) {
		return normalizeDate(date);
	}

	public static Date dateOnly(Date date) {
		return normalizeDate(date);
	}

	private static Calendar today() {
		return clearTime(Calendar.getInstance());
	}

	/**
	 * The first day of the period (a Calendar field: WEEK_OF_YEAR, MONTH, YEAR, or -1 for a
	 * quarter) that holds today, moved by the given number of periods.
	 */
	private static Calendar periodStart(int field, int periods) {
		Calendar start = today();
		if (field == Calendar.WEEK_OF_YEAR) {
			start.set(Calendar.DAY_OF_WEEK, start.getFirstDayOfWeek());
		} else {
			start.set(Calendar.DAY_OF_MONTH, 1);
			if (field == -1) {
				start.set(Calendar.MONTH, start.get(Calendar.MONTH) / 3 * 3);
			} else if (field == Calendar.YEAR) {
				start.set(Calendar.MONTH, Calendar.JANUARY);
			}
		}
		if (field == -1) {
			start.add(Calendar.MONTH, 3 * periods);
		} else {
			start.add(field, periods);
		}
		return start;
	}

	private static Date[] range(Calendar from, Calendar to) {
		return new Date[] { from.getTime(), to.getTime() };
	}

	/**
	 * From the first day of the period that is `periods` away to the last day of the period
	 * `count` periods later.
	 */
	private static Date[] periods(int field, int periods, int count) {
		Calendar from = periodStart(field, periods);
		Calendar to = periodStart(field, periods + count);
		to.add(Calendar.DAY_OF_MONTH, -1);
		return range(from, to);
	}

	public static Date[] weekToDate() {
		return range(periodStart(Calendar.WEEK_OF_YEAR, 0), today());
	}

	public static Date[] monthToDate() {
		return range(periodStart(Calendar.MONTH, 0), today());
	}

	public static Date[] quarterToDate() {
		return range(periodStart(-1, 0), today());
	}

	public static Date[] yearToDate() {
		return range(periodStart(Calendar.YEAR, 0), today());
	}

	/**
	 * Yesterday when back is true, else tomorrow.
	 */
	public static Date[] adjacentDay(boolean back) {
		Calendar day = today();
		day.add(Calendar.DAY_OF_MONTH, back ? -1 : 1);
		return range(day, day);
	}

	/**
	 * The last `days` days up to today, or the next ones from today.
	 */
	public static Date[] dayRange(int days, boolean ago) {
		Calendar other = today();
		other.add(Calendar.DAY_OF_MONTH, ago ? -days : days);
		return ago ? range(other, today()) : range(today(), other);
	}

	/**
	 * The first `days` days of this week, month or year.
	 */
	public static Date[] weekDaysRange(int days) {
		return firstDays(Calendar.WEEK_OF_YEAR, days);
	}

	public static Date[] monthDaysRange(int days) {
		return firstDays(Calendar.MONTH, days);
	}

	public static Date[] yearDaysRange(int days) {
		return firstDays(Calendar.YEAR, days);
	}

	private static Date[] firstDays(int field, int days) {
		Calendar from = periodStart(field, 0);
		Calendar to = periodStart(field, 0);
		to.add(Calendar.DAY_OF_MONTH, days - 1);
		return range(from, to);
	}

	/**
	 * The whole week, month or year that lies `count` periods back (ago) or ahead.
	 */
	public static Date[] weekRange(int count, boolean ago) {
		return periods(Calendar.WEEK_OF_YEAR, ago ? -count : count, 1);
	}

	public static Date[] monthRange(int count, boolean ago) {
		return periods(Calendar.MONTH, ago ? -count : count, 1);
	}

	public static Date[] yearRange(int count, boolean ago) {
		return periods(Calendar.YEAR, ago ? -count : count, 1);
	}

	/**
	 * The `count` whole months (weeks) before the current one, or after it.
	 */
	public static Date[] lastMonthRange(int count) {
		return periods(Calendar.MONTH, -count, count);
	}

	public static Date[] nextMonthRange(int count) {
		return periods(Calendar.MONTH, 1, count);
	}

	public static Date[] lastWeekRange(int count) {
		return periods(Calendar.WEEK_OF_YEAR, -count, count);
	}

	public static Date[] nextWeekRange(int count) {
		return periods(Calendar.WEEK_OF_YEAR, 1, count);
	}

	/**
	 * The paid edition's features; this trial edition has them only once an upgrade is bought.
	 */
	public static boolean isPro(Context context) {
		return hasPremium(context);
	}

	/**
	 * No upgrade is bought through this edition's billing yet.
	 */
	public static boolean hasPremium(Context context) {
		return false;
	}

	public static boolean isProVersion(Context context) {
		return isPro(context);
	}

	/**
	 * A date as the store keeps it: milliseconds.
	 */
	public static Long formatDbDate(Date date) {
		return date == null ? null : date.getTime();
	}

	// ---- start end ----
	// ---- home ----
	// Home: preferences, recent records, date filters and the screens the home screens open.

	public static SharedPreferences preferences(Context context) {
		return android.preference.PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * The name shown for a company that has none of its own, e.g. "Company 3".
	 */
	public static String getDefaultCompanyName(Context context, String companyId) {
		return "Company " + companyId;
	}

	/**
	 * Entries of a "label|key" string array as a KeyValueTable.
	 */
	public static com.ixnelio.android.mobilebiz.trial.core.KeyValueTable loadDateFilters(Context context, int arrayId) {
		return new com.ixnelio.android.mobilebiz.trial.core.KeyValueTable(context.getResources().getStringArray(arrayId));
	}

	private static String recentRecordsKey(long companyId) {
		return "recentrec_co_" + companyId;
	}

	/**
	 * Adds a record to the company's recently viewed list (newest last), kept as lines of
	 * SaveRequest pipe strings; the same record moves to the end, and the list keeps at most
	 * recentrec_co_maxsize_<company> entries (10 by default).
	 */
	public static void addRecentItem(SharedPreferences prefs, com.ixnelio.android.mobilebiz.trial.ui.SaveRequest request, long companyId) {
		java.util.ArrayList<String> lines = new java.util.ArrayList<String>();
		String stored = prefs.getString(recentRecordsKey(companyId), "");
		String id = request.code + "|" + request.name + "|";
		for (String line : stored.split("\n")) {
			if (line.length() > 0 && !line.startsWith(id)) {
				lines.add(line);
			}
		}
		lines.add(request.toPipeString().replace("\n", " "));
		int max = prefs.getInt("recentrec_co_maxsize_" + companyId, 10);
		while (lines.size() > max) {
			lines.remove(0);
		}
		StringBuilder text = new StringBuilder();
		for (String line : lines) {
			text.append(line).append('\n');
		}
		prefs.edit().putString(recentRecordsKey(companyId), text.toString()).commit();
	}

	public static void addRecentlyViewed(SharedPreferences prefs, com.ixnelio.android.mobilebiz.trial.ui.SaveRequest request, long companyId) {
		addRecentItem(prefs, request, companyId);
	}

	public static void saveRecentRecord(SharedPreferences prefs, com.ixnelio.android.mobilebiz.trial.ui.SaveRequest request, long companyId) {
		addRecentItem(prefs, request, companyId);
	}

	public static void queueSaveRequest(SharedPreferences prefs, com.ixnelio.android.mobilebiz.trial.ui.SaveRequest request, long companyId) {
		addRecentItem(prefs, request, companyId);
	}

	/**
	 * The company's recently viewed records, oldest first.
	 */
	public static java.util.ArrayList<com.ixnelio.android.mobilebiz.trial.ui.ReminderEntry> getRecentRecords(ReportDatabase2 store, long companyId) {
		java.util.ArrayList<com.ixnelio.android.mobilebiz.trial.ui.ReminderEntry> entries = new java.util.ArrayList<com.ixnelio.android.mobilebiz.trial.ui.ReminderEntry>();
		String stored = preferences(store.context).getString(recentRecordsKey(companyId), "");
		for (String line : stored.split("\n")) {
			if (line.split("\\|").length >= 4) {
				entries.add(new com.ixnelio.android.mobilebiz.trial.ui.ReminderEntry(line));
			}
		}
		return entries;
	}

	/**
	 * Empties the recently viewed list of the company in use.
	 */
	public static void clearRecentRecords(Activity activity, SharedPreferences prefs) {
		ReportDatabase2 store = new ReportDatabase2(activity.getApplicationContext());
		long companyId = store.getCompanySettings().getCompanyId();
		store.close();
		prefs.edit().remove(recentRecordsKey(companyId)).commit();
	}

	private static final String UI = "com.ixnelio.android.mobilebiz.trial.ui.";

	private static Intent homeScreen(Context context, String screen) {
		Intent intent = new Intent();
		intent.setClassName(context, UI + screen);
		return intent;
	}

	private static void homeOpen(Activity activity, Intent intent) {
		activity.startActivity(intent);
	}

	public static void showLists(Activity activity) {
		homeOpen(activity, homeScreen(activity, "ListsMenu"));
	}

	public static void showReminders(Activity activity, int reminderType, String dateRange) {
		homeOpen(activity, homeScreen(activity, "RemindersActivity").putExtra("type", reminderType).putExtra("range", dateRange));
	}

	/**
	 * mode "tnx" lists created records, "sched" the schedules; tab picks "today", "thisweek" or
	 * "all".
	 */
	public static void showMemorizedTransactions(Activity activity, String mode, String tab) {
		Intent intent = homeScreen(activity, "MemorizeListActivity");
		if (mode != null) {
			intent.putExtra("mode", mode);
		}
		if (tab != null) {
			intent.putExtra("tab", tab);
		}
		homeOpen(activity, intent);
	}

	public static void openMemorizedTransactions(Activity activity) {
		homeOpen(activity, homeScreen(activity, "MemorizeListAllActivity"));
	}

	/**
	 * The reports home for the dashboard report, otherwise the summary report of the type, with
	 * the given extras.
	 */
	public static void showReport(Activity activity, com.ixnelio.android.mobilebiz.trial.ui.reports.ReportType type, android.os.Bundle details) {
		Intent intent;
		if (type == com.ixnelio.android.mobilebiz.trial.ui.reports.ReportType.DASHBOARD) {
			intent = homeScreen(activity, "reports.ReportsHomeActivity");
		} else {
			intent = homeScreen(activity, "reports.ReportSalesActivity");
			intent.putExtra("report", type.name());
		}
		if (details != null) {
			intent.putExtras(details);
		}
		homeOpen(activity, intent);
	}

	public static void showReports(Activity activity) {
		homeOpen(activity, homeScreen(activity, "reports.ReportsHomeActivity"));
	}

	/**
	 * Runs a saved report.
	 */
	public static void openRecord(Activity activity, long reportId, int reportType) {
		homeOpen(activity, homeScreen(activity, "ReportBaseGridActivity").putExtra("id", reportId).putExtra("type", reportType));
	}

	public static void createReport(Activity activity) {
		homeOpen(activity, homeScreen(activity, "ReportSaveAsActivity").putExtra("action", 1));
	}

	public static void showCustomer(Activity activity, long contactId) {
		homeOpen(activity, homeScreen(activity, "ContactViewActivity").putExtra("contact", contactId).putExtra("type", 2));
	}

	public static void showItem(Activity activity, long itemId) {
		homeOpen(activity, homeScreen(activity, "ProductViewActivity").putExtra("item", itemId));
	}

	public static void showTransaction(Activity activity, long transactionId) {
		homeOpen(activity, homeScreen(activity, "SalesViewActivity").putExtra("transaction", transactionId));
	}

	public static void showItemReceipt(Activity activity, long receiptId) {
		homeOpen(activity, homeScreen(activity, "ReceiveItemsActivity").putExtra("action", 2).putExtra("id", receiptId));
	}

	public static void showCompanies(Activity activity) {
		homeOpen(activity, homeScreen(activity, "CompaniesActivity"));
	}

	public static void showCompanySetup(Activity activity) {
		homeOpen(activity, homeScreen(activity, "CompanyAddressActivity"));
	}

	public static void showPaymentMethods(Activity activity) {
		homeOpen(activity, homeScreen(activity, "PaymethodsActivity"));
	}

	public static void openPaymentMethods(Activity activity) {
		showPaymentMethods(activity);
	}

	public static void showTransactionNumbers(Activity activity) {
		homeOpen(activity, homeScreen(activity, "TransactionNumbersActivity"));
	}

	public static void showEmailTemplates(Activity activity) {
		homeOpen(activity, homeScreen(activity, "EmailTemplateActivity").putExtra("type", 1));
	}

	public static void openEmailTemplates(Activity activity) {
		showEmailTemplates(activity);
	}

	public static void showSmsTemplates(Activity activity) {
		homeOpen(activity, homeScreen(activity, "EmailTemplateActivity").putExtra("type", 3));
	}

	public static void openSmsTemplates(Activity activity) {
		showSmsTemplates(activity);
	}

	public static void showPrintSetup(Activity activity) {
		homeOpen(activity, homeScreen(activity, "PrintSetupTemplatesActivity"));
	}

	public static void openPrintSetup(Activity activity) {
		showPrintSetup(activity);
	}

	private static void showCustomFields(Activity activity, int customType) {
		homeOpen(activity, homeScreen(activity, "CustomValueListActivity").putExtra("customtype", customType));
	}

	public static void showCustomBodyFields(Activity activity) {
		showCustomFields(activity, 1);
	}

	public static void showCustomColumnFields(Activity activity) {
		showCustomFields(activity, 2);
	}

	public static void showCustomEntityFields(Activity activity) {
		showCustomFields(activity, 3);
	}

	public static void showCustomItemFields(Activity activity) {
		showCustomFields(activity, 4);
	}

	public static void showCustomProjectFields(Activity activity) {
		showCustomFields(activity, 6);
	}

	public static void showCustomCompanyFields(Activity activity) {
		showCustomFields(activity, 7);
	}

	public static void openCustomBodyFields(Activity activity) {
		showCustomFields(activity, 1);
	}

	public static void openCustomColumnFields(Activity activity) {
		showCustomFields(activity, 2);
	}

	public static void openCustomEntityFields(Activity activity) {
		showCustomFields(activity, 3);
	}

	public static void openCustomItemFields(Activity activity) {
		showCustomFields(activity, 4);
	}

	public static void openCustomProjectFields(Activity activity) {
		showCustomFields(activity, 6);
	}

	public static void openCustomCompanyFields(Activity activity) {
		showCustomFields(activity, 7);
	}

	/**
	 * A new transaction of the type (estimate, salesorder, invoice, cashsale, purchaseorder).
	 */
	private static void newTransaction(Activity activity, String transactionType) {
		homeOpen(activity, homeScreen(activity, "SalesBodyActivity").putExtra("mode", 1).putExtra("transactiontype", transactionType));
	}

	public static void newQuote(Activity activity) {
		newTransaction(activity, "estimate");
	}

	public static void newSalesOrder(Activity activity) {
		newTransaction(activity, "salesorder");
	}

	public static void newCashSale(Activity activity) {
		newTransaction(activity, "cashsale");
	}

	public static void newInvoice(Activity activity) {
		newTransaction(activity, "invoice");
	}

	public static void newPurchaseOrder(Activity activity) {
		newTransaction(activity, "purchaseorder");
	}

	public static void newCustomer(Activity activity) {
		homeOpen(activity, homeScreen(activity, "ContactEditActivity").putExtra("action", 1).putExtra("type", 2));
	}

	public static void newVendor(Activity activity) {
		homeOpen(activity, homeScreen(activity, "ContactEditActivity").putExtra("action", 1).putExtra("type", 1));
	}

	public static void newItemReceipt(Activity activity) {
		homeOpen(activity, homeScreen(activity, "ReceiveItemsActivity").putExtra("action", 1));
	}

	public static void newItem(Activity activity) {
		homeOpen(activity, homeScreen(activity, "ProductEditActivity").putExtra("action", 1));
	}

	public static void newPayment(Activity activity, long customerId) {
		homeOpen(activity, homeScreen(activity, "PaymentAddActivity").putExtra("customer", customerId));
	}

	/**
	 * The transaction list of a type; all types for a null type. useFilters applies the list's
	 * saved criteria.
	 */
	private static void listOfType(Activity activity, String transactionType, boolean useFilters) {
		Intent intent = homeScreen(activity, "SalesActivity").putExtra("usefilterpreference", useFilters);
		if (transactionType != null) {
			intent.putExtra("transactiontype", transactionType);
		}
		homeOpen(activity, intent);
	}

	public static void listSales(Activity activity, String transactionType) {
		listOfType(activity, transactionType, true);
	}

	public static void listTransactions(Activity activity, String transactionType) {
		listOfType(activity, transactionType, true);
	}

	public static void listCashSales(Activity activity) {
		listOfType(activity, "cashsale", true);
	}

	public static void listInvoices(Activity activity, boolean useFilters) {
		listOfType(activity, "invoice", useFilters);
	}

	public static void listQuotes(Activity activity, boolean useFilters) {
		listOfType(activity, "estimate", useFilters);
	}

	public static void listSalesOrders(Activity activity, boolean useFilters) {
		listOfType(activity, "salesorder", useFilters);
	}

	/**
	 * Contacts of a type: 1 vendors, 2 customers.
	 */
	public static void listContacts(Activity activity, int contactType) {
		homeOpen(activity, homeScreen(activity, "ContactsActivity").putExtra("type", contactType));
	}

	public static void openContacts(Activity activity) {
		listContacts(activity, 2);
	}

	/**
	 * The contacts of a type to pick one from (action 5).
	 */
	public static void openListForResult(Activity activity, int contactType) {
		activity.startActivityForResult(homeScreen(activity, "ContactsActivity").putExtra("type", contactType).putExtra("action", 5), contactType);
	}

	public static void listItems(Activity activity) {
		homeOpen(activity, homeScreen(activity, "ProductsActivity"));
	}

	public static void openItems(Activity activity) {
		listItems(activity);
	}

	public static void openTaxCodes(Activity activity) {
		homeOpen(activity, homeScreen(activity, "TaxCodesActivity"));
	}

	public static void openTerms(Activity activity) {
		homeOpen(activity, homeScreen(activity, "PaymentTermsActivity"));
	}

	public static void openPriceLevels(Activity activity) {
		homeOpen(activity, homeScreen(activity, "PriceLevelsActivity"));
	}

	public static void openItemCategories(Activity activity) {
		homeOpen(activity, homeScreen(activity, "CategoryActivity"));
	}

	private static void showStatuses(Activity activity, String transactionType) {
		homeOpen(activity, homeScreen(activity, "SalesStatusActivity").putExtra("transactiontype", transactionType));
	}

	public static void showQuoteStatuses(Activity activity) {
		showStatuses(activity, "estimate");
	}

	public static void showOrderStatuses(Activity activity) {
		showStatuses(activity, "salesorder");
	}

	public static void openQuotes(Activity activity) {
		showStatuses(activity, "estimate");
	}

	public static void openSalesOrders(Activity activity) {
		showStatuses(activity, "salesorder");
	}

	public static void openInvoices(Activity activity) {
		showStatuses(activity, "invoice");
	}

	public static void openCashSales(Activity activity) {
		showStatuses(activity, "cashsale");
	}

	public static void showQuickbooks(Activity activity) {
		homeOpen(activity, homeScreen(activity, "MBQBH"));
	}

	/**
	 * The device settings, with the cursor on the email field.
	 */
	public static void setDeviceEmail(Activity activity) {
		homeOpen(activity, homeScreen(activity, "PreferencesSubDevicesUserSetup").putExtra("focus", "useremail"));
	}

	public static void openPlayStore(Activity activity, String packageName) {
		Intent intent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("market://details?id=" + packageName));
		try {
			activity.startActivity(intent);
		} catch (android.content.ActivityNotFoundException e) {
			showToast(activity, "Play Store is not available");
		}
	}

	public static boolean hasInternetConnection(Context context) {
		android.net.ConnectivityManager manager = (android.net.ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	// First steps: each setup screen in first-step mode, for a result.

	public static void launchCompanySetup(Activity activity, long companyId, Integer requestCode) {
		activity.startActivityForResult(homeScreen(activity, "CompanyAddressActivity").putExtra("firststep", true)
				.putExtra("id", companyId).putExtra("mode", 2), requestCode.intValue());
	}

	public static void launchCurrencySetup(Activity activity, Integer requestCode) {
		activity.startActivityForResult(homeScreen(activity, "CompanyCurrencyDatesActivity").putExtra("firststep", true), requestCode.intValue());
	}

	public static void launchTaxSetup(Activity activity, Integer requestCode) {
		activity.startActivityForResult(homeScreen(activity, "CompanyTax").putExtra("firststep", true), requestCode.intValue());
	}

	public static void launchItemSetup(Activity activity, boolean firstStep, Long categoryId, Integer requestCode) {
		Intent intent = homeScreen(activity, "ProductEditActivity").putExtra("action", 1).putExtra("firststep", firstStep);
		if (categoryId != null) {
			intent.putExtra("category", categoryId.longValue());
		}
		activity.startActivityForResult(intent, requestCode.intValue());
	}
	// ---- home end ----
	// ---- contacts ----
	// ---- contacts end ----
	// ---- items ----
	// ---- items end ----
	// ---- sales ----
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
