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
	/**
	 * The customer (type 2) or vendor (type 1) list.
	 */
	public static void listContacts(Activity activity, int type) {
		openContactListOfType(activity, type);
	}

	public static void openContacts(Activity activity) {
		openContactListOfType(activity, 2);
	}

	public static void openContactList(Activity activity) {
		openContactListOfType(activity, 2);
	}

	public static void openContactListOfType(Activity activity, int type) {
		Intent intent = new Intent(activity, com.ixnelio.android.mobilebiz.trial.ui.ContactsActivity.class);
		intent.putExtra("type", type);
		activity.startActivity(intent);
	}

	public static void returnToContacts(Activity activity, int type) {
		Intent intent = new Intent(activity, com.ixnelio.android.mobilebiz.trial.ui.ContactsActivity.class);
		intent.putExtra("type", type);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
	}

	public static void newCustomer(Activity activity) {
		openNewContact(activity, 2);
	}

	public static void newVendor(Activity activity) {
		openNewContact(activity, 1);
	}

	/**
	 * The contact form for a new customer (type 2) or vendor (type 1); saving opens the contact.
	 */
	public static void openNewContact(Activity activity, int type) {
		Intent intent = new Intent(activity, com.ixnelio.android.mobilebiz.trial.ui.ContactEditActivity.class);
		intent.putExtra("action", 1);
		intent.putExtra("type", type);
		activity.startActivityForResult(intent, 2);
	}

	/**
	 * The contact form in pick mode: the new contact's id comes back as the "contact" extra.
	 */
	public static void openContactForm(Activity activity, int type, Integer requestCode) {
		Intent intent = new Intent(activity, com.ixnelio.android.mobilebiz.trial.ui.ContactEditActivity.class);
		intent.putExtra("action", 1);
		intent.putExtra("type", type);
		intent.putExtra("pick", true);
		activity.startActivityForResult(intent, requestCode.intValue());
	}

	public static void editContact(Activity activity, long contactId, int type) {
		Intent intent = new Intent(activity, com.ixnelio.android.mobilebiz.trial.ui.ContactEditActivity.class);
		intent.putExtra("action", 2);
		intent.putExtra("type", type);
		intent.putExtra("contact", contactId);
		activity.startActivityForResult(intent, 2);
	}

	public static void openContact(Activity activity, long contactId, int type) {
		Intent intent = new Intent(activity, com.ixnelio.android.mobilebiz.trial.ui.ContactViewActivity.class);
		intent.putExtra("contact", contactId);
		intent.putExtra("type", type);
		activity.startActivity(intent);
	}

	/**
	 * Shows the contact just saved, in place of an older view of it.
	 */
	public static void returnContact(Activity activity, long contactId, int type) {
		Intent intent = new Intent(activity, com.ixnelio.android.mobilebiz.trial.ui.ContactViewActivity.class);
		intent.putExtra("contact", contactId);
		intent.putExtra("type", type);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
	}

	/**
	 * The contact view in another role (1 vendor, 2 customer) on the given tab.
	 */
	public static void switchContactType(Activity activity, long contactId, int type, String tab) {
		Intent intent = new Intent(activity, com.ixnelio.android.mobilebiz.trial.ui.ContactViewActivity.class);
		intent.putExtra("contact", contactId);
		intent.putExtra("type", type);
		intent.putExtra("tab", tab);
		activity.startActivity(intent);
	}

	/**
	 * The price level form, whose new level's id comes back as the "id" extra.
	 */
	public static void openContactFeature(Activity activity, Integer requestCode) {
		Intent intent = new Intent(activity, com.ixnelio.android.mobilebiz.trial.ui.PriceLevelEditActivity.class);
		intent.putExtra("action", 1);
		activity.startActivityForResult(intent, requestCode.intValue());
	}

	/**
	 * Shows the delete button only when the record may be deleted (a Boolean state).
	 */
	public static void setupDeleteButton(Activity activity, int buttonId, Object deleteState) {
		setViewVisible(activity, buttonId, Boolean.TRUE.equals(deleteState));
	}

	public static boolean isProjectsEnabled(CompanySettings settings) {
		String value = settings.getSetting("co_proj_use");
		return value == null || "T".equals(value) || "1".equals(value) || "true".equalsIgnoreCase(value);
	}

	/**
	 * Puts the record first in the company's recent records (pref recentrec_co_<company>, one
	 * SaveRequest pipe string a line), keeping recentrec_co_maxsize_<company> of them.
	 */
	public static void queueSaveRequest(SharedPreferences prefs, com.ixnelio.android.mobilebiz.trial.ui.SaveRequest request, Object companyId) {
		String key = "recentrec_co_" + companyId;
		int max = prefs.getInt("recentrec_co_maxsize_" + companyId, 10);
		StringBuilder list = new StringBuilder(request.toPipeString());
		int count = 1;
		for (String line : prefs.getString(key, "").split("\n")) {
			if (count >= max) {
				break;
			}
			if (line.length() > 0) {
				com.ixnelio.android.mobilebiz.trial.ui.SaveRequest old = new com.ixnelio.android.mobilebiz.trial.ui.SaveRequest(line);
				if (!(request.code.equals(old.code) && request.name.equals(old.name))) {
					list.append('\n').append(line);
					count++;
				}
			}
		}
		prefs.edit().putString(key, list.toString()).commit();
	}

	public static boolean getCursorBoolean(Cursor cursor, String column) {
		return getBoolean(cursor, column);
	}

	public static Calendar getCursorCalendar(Cursor cursor, String column) {
		return getCalendar(cursor, column);
	}

	public static double getCursorDouble(Cursor cursor, String column) {
		return getDouble(cursor, column);
	}

	public static long getLongColumn(Cursor cursor, String column) {
		return getLong(cursor, column);
	}

	public static String displayText(String value) {
		return nullToEmpty(value).trim();
	}

	public static String formatPercent(double value) {
		return new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US)).format(value);
	}

	public static boolean isNumeric(String value) {
		if (isEmpty(value)) {
			return false;
		}
		try {
			Double.parseDouble(value.trim());
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Row of the cursor whose _id is the given id; -1 when none is.
	 */
	public static int findPosition(Cursor cursor, String id) {
		if (cursor != null && cursor.moveToFirst()) {
			do {
				if (getString(cursor, "_id").equals(id)) {
					return cursor.getPosition();
				}
			} while (cursor.moveToNext());
		}
		return -1;
	}

	public static void showError(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	public static void navigateUp(Activity activity) {
		activity.finish();
	}
	// ---- contacts end ----
	// ---- items ----
	private static final String UI = "com.ixnelio.android.mobilebiz.trial.ui.";

	private static Intent screen(Context context, String name) {
		Intent intent = new Intent();
		intent.setClassName(context, UI + name);
		return intent;
	}

	public static void openItemList(Activity activity) {
		activity.startActivity(screen(activity, "ProductsActivity"));
	}

	public static void showItemList(Activity activity) {
		openItemList(activity);
	}

	public static void viewItem(Activity activity, long id) {
		activity.startActivity(screen(activity, "ProductViewActivity").putExtra("item", id));
	}

	public static void openItemDetail(Activity activity, long id) {
		viewItem(activity, id);
	}

	public static void addItem(Activity activity) {
		activity.startActivity(screen(activity, "ProductEditActivity").putExtra("action", 1));
	}

	/**
	 * The add-item form; its result carries the new item's id under "item".
	 */
	public static void addItemForResult(Activity activity, Integer requestCode, String itemType) {
		activity.startActivityForResult(screen(activity, "ProductEditActivity").putExtra("action", 1).putExtra("pick", true),
				requestCode);
	}

	public static void editItem(Activity activity, long id) {
		activity.startActivity(screen(activity, "ProductEditActivity").putExtra("action", 2).putExtra("item", id));
	}

	/**
	 * The item category picker; its result carries "category" (id) and "categoryname".
	 */
	public static void selectCategory(Activity activity, Integer requestCode) {
		activity.startActivityForResult(screen(activity, "CategoryItemPickActivity").putExtra("type", 1), requestCode);
	}

	public static void startPickerActivity(Activity activity, int requestCode) {
		selectCategory(activity, requestCode);
	}

	public static void openCategory(Activity activity, long id) {
		activity.startActivity(screen(activity, "CategoryEditActivity").putExtra("mode", 2).putExtra("type", 1).putExtra("id", id));
	}

	public static void openNewCategory(Activity activity) {
		openCategoryEditor(activity, 1);
	}

	/**
	 * The category form in the given mode (1 add); an added category comes back as request 1.
	 */
	public static void openCategoryEditor(Activity activity, int mode) {
		activity.startActivityForResult(screen(activity, "CategoryEditActivity").putExtra("mode", mode).putExtra("type", 1), 1);
	}

	public static String defaultCategoryLabel(Activity activity) {
		return activity.getString(com.ixnelio.android.mobilebiz.trial.R.string.uncategorized);
	}

	/**
	 * The label of an item type value from the item type arrays; empty for an unknown value.
	 */
	public static String getItemTypeName(Activity activity, int itemType) {
		String[] values = activity.getResources().getStringArray(com.ixnelio.android.mobilebiz.trial.R.array.entryvalues_list_itemtypes);
		String[] labels = activity.getResources().getStringArray(com.ixnelio.android.mobilebiz.trial.R.array.entries_list_itemtypes);
		for (int i = 0; i < values.length && i < labels.length; i++) {
			if (String.valueOf(itemType).equals(values[i])) {
				return labels[i];
			}
		}
		return "";
	}

	public static void editPriceLevel(Activity activity, long id) {
		activity.startActivity(screen(activity, "PriceLevelEditActivity").putExtra("id", id));
	}

	/**
	 * The price level form: a new level for a null id.
	 */
	public static void showPriceLevelForm(Activity activity, Integer id) {
		Intent intent = screen(activity, "PriceLevelEditActivity");
		if (id != null) {
			intent.putExtra("id", id.longValue());
		}
		activity.startActivity(intent);
	}

	public static void addVendorPrice(Activity activity, long itemId) {
		activity.startActivity(screen(activity, "VendorPriceActivity").putExtra("item", itemId));
	}

	public static void editVendorPrice(Activity activity, long id) {
		activity.startActivity(screen(activity, "VendorPriceActivity").putExtra("id", id));
	}

	public static boolean isIntentAvailable(Context context, String action) {
		return !context.getPackageManager().queryIntentActivities(new Intent(action),
				android.content.pm.PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
	}

	public static void setButtonVisible(Activity activity, int id, boolean visible) {
		setViewVisible(activity, id, visible);
	}

	public static boolean isNumber(String value) {
		if (isEmpty(value)) {
			return false;
		}
		try {
			Double.parseDouble(value.trim());
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public static boolean isNumeric(String value) {
		return isNumber(value);
	}

	public static String trimmed(CharSequence text) {
		return text == null ? "" : text.toString().trim();
	}

	/**
	 * A typed amount: grouping commas and a leading currency sign are dropped; blank or bad text is 0.
	 */
	public static double parseAmount(CharSequence text) {
		String value = trimmed(text).replace(",", "").replaceAll("^[^0-9.\\-]+", "");
		return isNumber(value) ? Double.parseDouble(value) : 0;
	}

	public static double parseMoney(String text) {
		return parseAmount(text);
	}

	public static void showError(Activity activity, String message) {
		showMessage(activity, message);
	}

	/**
	 * The Lists menu (items, categories, price levels and the other lists).
	 */
	public static void navigateToList(Activity activity) {
		activity.startActivity(screen(activity, "ListsMenu"));
	}

	/**
	 * Up from a list: back to the screen that opened it.
	 */
	public static void navigateUp(Activity activity) {
		activity.finish();
	}

	/**
	 * Tells the screen that opened this one that its records changed, so it reloads them.
	 */
	public static void markDataChanged(Activity activity) {
		activity.setResult(Activity.RESULT_OK, new Intent().putExtra("changed", true));
	}

	public static void onRecordDeleted(Activity activity) {
		markDataChanged(activity);
	}

	/**
	 * The add-item form with a scanned barcode; the new item's id comes back under "item".
	 */
	public static void openItemForm(Activity activity, Integer requestCode, String barcode) {
		activity.startActivityForResult(screen(activity, "ProductEditActivity").putExtra("action", 1).putExtra("scan", true)
				.putExtra("barcode", barcode), requestCode);
	}

	/**
	 * The item's view; scanning goes on when it is closed (requestCode).
	 */
	public static void openItemView(Activity activity, long id, Integer requestCode) {
		activity.startActivityForResult(screen(activity, "ProductViewActivity").putExtra("item", id), requestCode);
	}

	/**
	 * The CSV import screen set to items (import type 0).
	 */
	public static void importItems(Activity activity) {
		activity.startActivity(screen(activity, "ImportCsvActivity").putExtra("importtype", 0));
	}

	/**
	 * The CSV export screen for a record type (customer, item, estimate...) and the list's search text.
	 */
	public static void export(Activity activity, String recordType, String filter) {
		activity.startActivity(screen(activity, "ExportCsvActivity").putExtra("recordtype", recordType).putExtra("filter", filter));
	}
	// ---- items end ----
	// ---- sales ----
	// Transactions: screens, types, numbers and dates as the sales screens use them.

	private static final String SALES_UI = "com.ixnelio.android.mobilebiz.trial.ui.";

	private static Intent salesScreen(Context context, String screen) {
		Intent intent = new Intent();
		intent.setClassName(context, SALES_UI + screen);
		return intent;
	}

	/** A new transaction of a type for a customer (0: none yet). */
	public static void newTransaction(Activity activity, String transactionType, long customerId) {
		Intent intent = salesScreen(activity, "SalesBodyActivity").putExtra("mode", 1).putExtra("transactiontype", transactionType);
		if (customerId > 0) {
			intent.putExtra("customer", customerId);
		}
		activity.startActivity(intent);
	}

	public static void newEstimate(Activity activity) {
		newTransaction(activity, "estimate", 0);
	}

	public static void newVendorBill(Activity activity) {
		newTransaction(activity, "vendorbill", 0);
	}

	public static void addQuote(Activity activity, long customerId) {
		newTransaction(activity, "estimate", customerId);
	}

	public static void addSalesOrder(Activity activity, long customerId) {
		newTransaction(activity, "salesorder", customerId);
	}

	public static void addInvoice(Activity activity, long customerId) {
		newTransaction(activity, "invoice", customerId);
	}

	public static void addCashSale(Activity activity, long customerId) {
		newTransaction(activity, "cashsale", customerId);
	}

	/** The header editor of a saved transaction (mode 2). */
	public static void editTransactionHeader(Activity activity, long transactionId) {
		activity.startActivity(salesScreen(activity, "SalesBodyActivity").putExtra("mode", 2).putExtra("transaction", transactionId));
	}

	public static void viewTransaction(Activity activity, long transactionId) {
		activity.startActivity(salesScreen(activity, "SalesViewActivity").putExtra("transaction", transactionId));
	}

	public static void viewTransaction(Activity activity, Long transactionId) {
		viewTransaction(activity, transactionId.longValue());
	}

	public static void openTransaction(Activity activity, long transactionId) {
		viewTransaction(activity, transactionId);
	}

	/** The transaction view on a tab ("lines", "details"...); scanMode starts the barcode scanner on the lines. */
	public static void openTransaction(Activity activity, long transactionId, String tab, boolean scanMode) {
		Intent intent = salesScreen(activity, "SalesViewActivity").putExtra("transaction", transactionId).putExtra("scanmode", scanMode);
		if (tab != null) {
			intent.putExtra("tab", tab);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
	}

	public static void viewTransactionTab(Activity activity, long transactionId, String tab) {
		openTransaction(activity, transactionId, tab, false);
	}

	public static void openTransactionView(Activity activity, long transactionId) {
		viewTransaction(activity, transactionId);
	}

	/** After a new header in scan mode: the lines with the scanner. */
	public static void openTransactionEdit(Activity activity, long transactionId) {
		openTransaction(activity, transactionId, "lines", true);
	}

	public static void refreshTransaction(Activity activity, long transactionId) {
		openTransaction(activity, transactionId, null, false);
	}

	public static void returnToTransaction(Activity activity, long transactionId) {
		openTransaction(activity, transactionId, "lines", false);
	}

	public static void reloadSalesLines(Activity activity, long transactionId) {
		openTransaction(activity, transactionId, "lines", false);
	}

	/** The list of one type (all types for null), with its default criteria. */
	public static void viewTransactionList(Activity activity, String transactionType) {
		Intent intent = salesScreen(activity, "SalesActivity").putExtra("usefilterpreference", false)
				.putExtra("criteria", defaultCriteria(transactionType));
		if (transactionType != null) {
			intent.putExtra("transactiontype", transactionType);
		}
		activity.startActivity(intent);
	}

	/** The list criteria of a type: that type, newest first; all types for an empty type. */
	public static String defaultCriteria(String transactionType) {
		com.ixnelio.android.mobilebiz.trial.ui.SalesSearchFilter filter = new com.ixnelio.android.mobilebiz.trial.ui.SalesSearchFilter();
		filter.setType(isEmpty(transactionType) ? "" : transactionType);
		filter.setDefaultSort("trandate desc");
		return filter.getBlueName();
	}

	/** The filter and sort screen for a list's criteria; the result comes back with the request code. */
	public static void showFilterSort(Activity activity, String criteria, Integer sortFields, Integer columnFields,
			java.util.ArrayList<com.ixnelio.android.mobilebiz.trial.ui.CheckableItem> sortCustomFields,
			java.util.ArrayList<com.ixnelio.android.mobilebiz.trial.ui.CheckableItem> columnCustomFields, int[] hideFields,
			int[] hideButtons, Integer requestCode) {
		Intent intent = salesScreen(activity, "SalesFiltersActivity").putExtra("criteria", criteria)
				.putExtra("sortfields", sortFields == null ? -1 : sortFields.intValue())
				.putExtra("columnfields", columnFields == null ? -1 : columnFields.intValue())
				.putExtra("sortcustomfields", sortCustomFields).putExtra("columncustomfields", columnCustomFields)
				.putExtra("hidefields", hideFields).putExtra("hidebuttons", hideButtons);
		activity.startActivityForResult(intent, requestCode == null ? 1 : requestCode.intValue());
	}

	/** Picks another transaction of the company than the given one (SalesPickActivity). */
	public static Intent createTransactionPicker(ReportDatabase2 store, long companyId, long excludedTransactionId) {
		Intent intent = salesScreen(store.context, "SalesPickActivity");
		intent.putExtra("exclude", excludedTransactionId);
		return intent;
	}

	public static void startForResult(Activity activity, Intent intent, int requestCode) {
		activity.startActivityForResult(intent, requestCode);
	}

	/** A new line for a transaction, with an item already chosen or none (null). */
	public static void openNewLine(Activity activity, Long transactionId, Long itemId) {
		Intent intent = salesScreen(activity, "SalesEditLineActivity").putExtra("action", 1).putExtra("transaction", transactionId.longValue());
		if (itemId != null) {
			intent.putExtra("item", itemId.longValue());
		}
		activity.startActivityForResult(intent, 5);
	}

	public static void editLine(Activity activity, Long transactionId, Long lineId, int lineIndex) {
		activity.startActivityForResult(salesScreen(activity, "SalesEditLineActivity").putExtra("action", 2)
				.putExtra("transaction", transactionId.longValue()).putExtra("transactionline", lineId.longValue())
				.putExtra("lineindex", lineIndex), 5);
	}

	/** A copy of a line, opened in the line editor to be saved as a new line (action 3). */
	public static void copyLine(Activity activity, Long transactionId, Long lineId) {
		activity.startActivityForResult(salesScreen(activity, "SalesEditLineActivity").putExtra("action", 3)
				.putExtra("transaction", transactionId.longValue()).putExtra("transactionline", lineId.longValue()), 5);
	}

	public static void applyDiscount(Activity activity, long transactionId) {
		activity.startActivity(salesScreen(activity, "SalesApplyDiscountActivity").putExtra("transaction", transactionId));
	}

	public static void applyTax(Activity activity, long transactionId) {
		activity.startActivity(salesScreen(activity, "SalesApplyTaxActivity").putExtra("transaction", transactionId));
	}

	public static boolean isPurchaseOrder(String type) {
		return "purchaseorder".equals(type);
	}

	public static boolean isItemReceipt(String type) {
		return "itemreceipt".equals(type);
	}

	public static boolean isVendorBill(String type) {
		return "vendorbill".equals(type);
	}

	public static boolean isPurchaseType(String type) {
		return TransactionTypes.isPurchase(type);
	}

	/** Types that bring items into stock. */
	public static boolean isStockPurchaseType(String type) {
		return isItemReceipt(type) || isVendorBill(type);
	}

	/** Types without a status of their own (the list shows no status after their number). */
	public static boolean isStatuslessType(String type) {
		return "cashsale".equals(type) || "itemreceipt".equals(type);
	}

	/** The name of a type as the screens show it, e.g. "Invoice". */
	public static String getTransactionTypeLabel(Context context, String type) {
		if ("estimate".equals(type)) {
			return "Quote";
		}
		if ("salesorder".equals(type)) {
			return "Sales Order";
		}
		if ("invoice".equals(type)) {
			return "Invoice";
		}
		if ("cashsale".equals(type)) {
			return "Cash Sale";
		}
		if ("purchaseorder".equals(type)) {
			return "Purchase Order";
		}
		if ("itemreceipt".equals(type)) {
			return "Item Receipt";
		}
		if ("vendorbill".equals(type)) {
			return "Bill";
		}
		if ("customerpayment".equals(type)) {
			return "Payment";
		}
		return nullToEmpty(type);
	}

	public static String getTransactionLabel(Context context, String type) {
		return getTransactionTypeLabel(context, type);
	}

	public static String getTransactionTypeName(Context context, String type) {
		return getTransactionTypeLabel(context, type);
	}

	/**
	 * The tax type a transaction works with: 1 (no tax) when it is not taxable, else its own type,
	 * one tax (2) when none was set.
	 */
	public static int resolveTaxType(boolean taxable, int taxType) {
		if (!taxable) {
			return 1;
		}
		return taxType < 1 ? 2 : taxType;
	}

	public static String getTaxLabel(boolean taxable, int taxType) {
		switch (resolveTaxType(taxable, taxType)) {
		case 1:
			return "No tax";
		case 2:
			return "Tax";
		default:
			return "Taxes";
		}
	}

	/** The company's choice (co_discb4tax) whether a sale discount comes before tax. */
	public static Boolean isDiscountBeforeTax(Context context, CompanySettings settings) {
		return Boolean.valueOf(settings.getBoolean("co_discb4tax", false));
	}

	/** Projects are offered on transactions when the company uses them (co_proj_use). */
	public static boolean isProjectEnabled(CompanySettings settings) {
		return settings.getBoolean("co_proj_use", false);
	}

	// Numbers as the transaction screens type, store and show them.

	/** A number as stored: the plain decimal form of the typed text; "0" for empty or bad text. */
	public static String normalizeAmount(String value) {
		return formatDecimal(parseNumber(value));
	}

	public static String normalizeRate(String value) {
		return isEmpty(value) ? "" : formatDecimal(parseNumber(value));
	}

	public static String normalizeNumber(String value) {
		return isEmpty(value) ? "" : formatDecimal(parseNumber(value));
	}

	public static String amountToString(double value) {
		return formatDecimal(roundAmount(value));
	}

	/** A stored number for an input field: no grouping, no trailing zeros, e.g. "12.5". */
	public static String formatNumber(String value) {
		if (isEmpty(value)) {
			return "";
		}
		return new DecimalFormat("0.#####", DecimalFormatSymbols.getInstance(Locale.US)).format(parseNumber(value));
	}

	public static String formatRate(String value) {
		return formatNumber(value);
	}

	public static String formatRate(double value) {
		return formatNumber(String.valueOf(value));
	}

	public static String formatAmount(double value) {
		return formatNumber(String.valueOf(value));
	}

	public static String formatQuantity(double value) {
		return formatNumber(String.valueOf(value));
	}

	/** Rounded to cents. */
	public static double round(double value) {
		return Math.round(value * 100.0) / 100.0;
	}

	public static double roundAmount(double value) {
		return round(value);
	}

	/** The number in typed text (grouping commas ignored); 0 for empty or bad text. */
	public static double parseNumber(String value) {
		if (isEmpty(value)) {
			return 0;
		}
		try {
			return Double.parseDouble(value.trim().replace(",", ""));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static double parseNumber(android.text.Editable value) {
		return parseNumber(value == null ? null : value.toString());
	}

	public static double parseDouble(String value) {
		return parseNumber(value);
	}

	public static long toLong(String value) {
		return (long) parseNumber(value);
	}

	public static String textToString(android.text.Editable text) {
		return text == null ? "" : text.toString().trim();
	}

	public static double cursorDouble(Cursor cursor, String column) {
		return getDouble(cursor, column);
	}

	public static int cursorInt(Cursor cursor, String column) {
		return getInt(cursor, column);
	}

	/** The position of the row whose _id is the given id; -1 when none. */
	public static int findCursorIndex(Cursor cursor, String id) {
		if (cursor.moveToFirst()) {
			do {
				if (getString(cursor, "_id").equals(id)) {
					return cursor.getPosition();
				}
			} while (cursor.moveToNext());
		}
		return -1;
	}

	// Dates are stored as milliseconds.

	public static Long formatDbDate(Date date) {
		return Long.valueOf(date.getTime());
	}

	/** A stored date (milliseconds as text); null for an empty value. */
	public static Date parseDate(String value) {
		if (isEmpty(value)) {
			return null;
		}
		return new Date((long) parseNumber(value));
	}

	public static String formatDisplayDate(CompanySettings settings, Date date) {
		return formatDate(settings, date);
	}

	public static String toDisplayDate(CompanySettings settings, String storedDate) {
		Date date = parseDate(storedDate);
		return date == null ? "" : formatDate(settings, date);
	}

	public static String formatDateString(CompanySettings settings, String storedDate) {
		return toDisplayDate(settings, storedDate);
	}

	public static java.text.SimpleDateFormat getDateFormat(CompanySettings settings) {
		return new java.text.SimpleDateFormat(settings.getSettingOrDefault("co_dateshort", "MM/dd/yyyy"), getLocale(settings.getSetting("co_locale")));
	}

	public static Calendar stripTime(Calendar calendar) {
		return clearTime(calendar);
	}

	public static String formatAddress(String address) {
		return nullToEmpty(address).trim();
	}

	public static String getEditTextValue(Activity activity, int id) {
		return getText((EditText) activity.findViewById(id));
	}

	public static void setEditTextValue(Activity activity, int id, String value) {
		((EditText) activity.findViewById(id)).setText(value);
	}

	public static void showShortToast(Context context, String message) {
		showToast(context, message);
	}

	public static android.app.ProgressDialog createProgressDialog(Activity activity) {
		android.app.ProgressDialog dialog = new android.app.ProgressDialog(activity);
		dialog.setMessage("Please wait...");
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		return dialog;
	}
	// ---- sales end ----
	// ---- extras ----
	// ---- extras end ----
	// ---- payments ----

	private static final String PAY_UI = "com.ixnelio.android.mobilebiz.trial.ui.";

	/**
	 * Starts a screen of the ui package by its class name, with the extras given as key/value pairs.
	 */
	private static void payScreen(Context context, String screen, Object... extras) {
		Intent intent = new Intent();
		intent.setClassName(context, PAY_UI + screen);
		for (int i = 0; i + 1 < extras.length; i += 2) {
			Object value = extras[i + 1];
			if (value instanceof Long) {
				intent.putExtra((String) extras[i], (Long) value);
			} else if (value instanceof Integer) {
				intent.putExtra((String) extras[i], (Integer) value);
			} else if (value != null) {
				intent.putExtra((String) extras[i], value.toString());
			}
		}
		context.startActivity(intent);
	}

	public static void openHome(Activity activity) {
		goHome(activity);
	}

	/**
	 * Tells the platform backup service that the app's data changed.
	 */
	public static void notifyDataChanged(Context context) {
		new android.app.backup.BackupManager(context).dataChanged();
	}

	/**
	 * Reports to the calling screen that the records it shows changed.
	 */
	public static void refreshActivity(Activity activity) {
		activity.setResult(Activity.RESULT_OK);
	}

	public static int getCursorInt(Cursor cursor, String column) {
		return getInt(cursor, column);
	}

	public static void newPaymethod(Activity activity) {
		payScreen(activity, "PaymethodEditActivity");
	}

	public static void openPaymethod(Activity activity, long id) {
		payScreen(activity, "PaymethodEditActivity", "id", id);
	}

	public static void addPaymentTerm(Activity activity) {
		payScreen(activity, "PaymentTermEditActivity");
	}

	public static void editPaymentTerm(Activity activity, long id) {
		payScreen(activity, "PaymentTermEditActivity", "id", id);
	}

	public static Date parseDbDate(String value) {
		return parseDate(value);
	}

	public static boolean isAppInstalled(Activity activity, String packageName) {
		try {
			activity.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** The contact view of a customer (type 2) or vendor (type 1) on one of its tabs. */
	public static void showCustomer(Activity activity, long contactId, int type, String tab) {
		payScreen(activity, "ContactViewActivity", "contact", contactId, "type", type, "tab", tab);
	}

	public static void openCustomer(Activity activity, long contactId, int type, String tab) {
		showCustomer(activity, contactId, type, tab);
	}

	public static void openTransaction(Activity activity, long transactionId, String tab) {
		openTransaction(activity, transactionId, tab, false);
	}

	/** Accepts a payment from a customer, applied to its open sales. */
	public static void acceptPayment(Activity activity, long customerId) {
		payScreen(activity, "PaymentAddActivity", "customer", customerId);
	}

	public static void openNewPayment(Activity activity, long customerId) {
		acceptPayment(activity, customerId);
	}

	/** Records a payment on one sale; a payment id above zero edits that payment. */
	public static void addPayment(Activity activity, long transactionId, long paymentId) {
		payScreen(activity, "PaymentEditActivity", "transaction", transactionId, "payment", paymentId);
	}

	public static void openAddPayment(Activity activity, long transactionId) {
		addPayment(activity, transactionId, 0L);
	}

	public static void editPayment(Activity activity, long transactionId, long paymentId) {
		addPayment(activity, transactionId, paymentId);
	}

	/** Edits a payment from the customer's payments; saving returns to that customer. */
	public static void openEditPayment(Activity activity, long transactionId, long paymentId, long customerId) {
		payScreen(activity, "PaymentEditActivity", "transaction", transactionId, "payment", paymentId, "customer", customerId);
	}

	public static boolean isReceipt(String type) {
		return "itemreceipt".equals(type);
	}

	/** Types with a status of their own: all but item receipts. */
	public static boolean hasStatus(String type) {
		return !isReceipt(type);
	}

	public static String formatQty(double quantity) {
		return new DecimalFormat("#,##0.##").format(quantity);
	}

	/** An amount already formatted with the company currency; shown as it is. */
	public static String formatCurrency(String formatted) {
		return nullToEmpty(formatted);
	}

	/** A vendor bill, in the transaction view. */
	public static void showVendorBill(Activity activity, long billId, String tab, boolean scanMode) {
		openTransaction(activity, billId, tab, scanMode);
	}
	// ---- payments end ----
	// ---- company ----
	private static void openScreen(Activity activity, String screen, Intent extras, int requestCode) {
		Intent intent = extras == null ? new Intent() : extras;
		intent.setClassName(activity, "com.ixnelio.android.mobilebiz.trial.ui." + screen);
		if (requestCode >= 0) {
			activity.startActivityForResult(intent, requestCode);
		} else {
			activity.startActivity(intent);
		}
	}

	public static void openTaxCodes(Activity activity) {
		openScreen(activity, "TaxCodesActivity", null, -1);
	}

	public static void openTaxCode(Activity activity, long id) {
		openScreen(activity, "TaxCodeEditActivity", new Intent().putExtra("id", id), -1);
	}

	public static void openNewTaxCode(Activity activity) {
		openScreen(activity, "TaxCodeEditActivity", null, -1);
	}

	/**
	 * Opens a new tax code for a result; the request code tells the caller which slot it fills.
	 */
	public static void openFeature(Activity activity, Integer requestCode) {
		openScreen(activity, "TaxCodeEditActivity", null, requestCode);
	}

	public static void openLists(Activity activity) {
		openScreen(activity, "ListsMenu", null, -1);
	}

	public static void openCompanies(Activity activity) {
		openScreen(activity, "CompaniesActivity", null, -1);
	}

	/**
	 * The company form in add mode (1): locale, currency and date formats are asked too.
	 */
	public static void openAddCompany(Activity activity, int requestCode) {
		openScreen(activity, "CompanyAddressActivity", new Intent().putExtra("mode", 1), requestCode);
	}

	public static void openEditCompany(Activity activity, long id, int requestCode) {
		openScreen(activity, "CompanyAddressActivity", new Intent().putExtra("mode", 2).putExtra("id", id), requestCode);
	}

	public static void notifyRecordDeleted(Activity activity) {
		activity.setResult(Activity.RESULT_OK, new Intent().putExtra("deleted", true));
	}

	public static void setRowVisible(Activity activity, int id, boolean visible) {
		setViewVisible(activity, id, visible);
	}

	public static String getColumn(Cursor cursor, String column) {
		return getString(cursor, column);
	}

	public static boolean isNullOrEmpty(String value) {
		return value == null || value.length() == 0;
	}

	/**
	 * A locale from the company form's "language,country" code (e.g. "en,GB"); the device locale
	 * for an empty code.
	 */
	public static Locale toLocale(String code) {
		if (isEmpty(code)) {
			return Locale.getDefault();
		}
		String[] parts = code.split("[,_]");
		return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
	}

	public static Locale getLocaleFromKey(String code) {
		return toLocale(code);
	}

	/**
	 * The label of a tax type: 1 no tax, 2 one tax, 3 two taxes, 4 two taxes, the second on the first.
	 */
	public static String taxTypeName(Context context, int taxType) {
		String[] names = context.getResources().getStringArray(com.ixnelio.android.mobilebiz.trial.R.array.company_tax_types);
		return taxType >= 1 && taxType <= names.length ? names[taxType - 1] : names[0];
	}

	public static String getTaxTypeName(Context context, int taxType) {
		return taxTypeName(context, taxType);
	}

	public static String getDefaultCompanyName(Context context, String id) {
		return "Company " + id;
	}

	public static String getDefaultTitle(Context context, String id) {
		return getDefaultCompanyName(context, id);
	}

	// ---- company end ----
	// ---- documents ----
	// ---- documents end ----
	// ---- reports ----
	// ---- reports end ----
	// ---- backup ----
	public static boolean isSdCardWritable() {
		return android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState());
	}

	/**
	 * The app's backup folder, made when missing.
	 */
	public static File getBackupDir(Context context) {
		File dir = new File(getAppDirectory(context), "backup");
		dir.mkdirs();
		return dir;
	}

	/**
	 * The backup folder the paid edition shares with the others on the device.
	 */
	public static File getSharedBackupDir() {
		return new File(android.os.Environment.getExternalStorageDirectory(), "MobileBiz/backup");
	}

	public static boolean hasBackupSettings(String settings) {
		if (isEmpty(settings)) {
			return false;
		}
		try {
			BackupConfig.parse(settings);
			return true;
		} catch (org.json.JSONException e) {
			return false;
		}
	}

	/**
	 * The scheduled backup settings saved under "backup_settings"; the defaults when none are saved.
	 */
	public static BackupConfig loadBackupConfig(Context context) {
		String settings = android.preference.PreferenceManager.getDefaultSharedPreferences(context)
				.getString("backup_settings", null);
		try {
			return BackupConfig.parse(hasBackupSettings(settings) ? settings : BackupDefaults.defaultSettingsJson());
		} catch (org.json.JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Opens the Dropbox settings so the next backups are copied there too; the result comes back
	 * to the caller with the given request code.
	 */
	public static void startBackup(Activity activity, Integer requestCode) {
		activity.startActivityForResult(new Intent(activity, com.ixnelio.android.mobilebiz.trial.ui.DropboxSettings.class),
				requestCode.intValue());
	}

	public static android.widget.ScrollView createMessageView(Activity activity, String message) {
		return createMessageView(activity, message, android.R.style.TextAppearance_Medium);
	}

	public static android.widget.ScrollView createMessageView(Activity activity, String message, int textStyle) {
		android.widget.ScrollView scroll = new android.widget.ScrollView(activity);
		android.widget.TextView text = new android.widget.TextView(activity);
		text.setTextAppearance(activity, textStyle);
		int pad = (int) (10 * activity.getResources().getDisplayMetrics().density);
		text.setPadding(pad, pad, pad, pad);
		text.setText(message);
		scroll.addView(text);
		return scroll;
	}

	/**
	 * The company's e-mail address (co_email), to which backups are sent.
	 */
	public static String getAccountEmail(CompanySettings settings) {
		return settings.getSetting("co_email", "");
	}

	public static boolean isNetworkAvailable(Context context) {
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean copyFile(File from, File to) {
		try {
			java.io.InputStream in = new java.io.FileInputStream(from);
			try {
				copyToFile(in, to);
			} finally {
				in.close();
			}
			return true;
		} catch (java.io.IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public static void copyToFile(java.io.InputStream in, File to) throws java.io.IOException {
		java.io.OutputStream out = new java.io.FileOutputStream(to);
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
		} finally {
			out.close();
		}
	}

	/**
	 * The company's Dropbox folder: "/" and the company name made safe for a path.
	 */
	public static String getDropboxFolder(Context context, CompanySettings settings) {
		String name = settings.getCompanyName();
		if (isEmpty(name)) {
			name = "company" + settings.getCompanyId();
		}
		return "/" + name.trim().replaceAll("[^A-Za-z0-9 _.-]+", "_");
	}

	public static boolean isDropboxLinked(Context context) {
		return com.ixnelio.android.mobilebiz.trial.ui.DropboxSettings.getAccessToken(
				android.preference.PreferenceManager.getDefaultSharedPreferences(context)) != null;
	}

	/**
	 * Uploads a file to Dropbox at the given path, replacing one there; false without a link or on
	 * failure.
	 */
	public static boolean uploadToDropbox(Context context, File file, String path) {
		com.dropbox.core.v2.DbxClientV2 client = ((com.ixnelio.android.mobilebiz.trial.core.MyApplication) context
				.getApplicationContext()).getDropboxClient();
		if (client == null) {
			return false;
		}
		try {
			java.io.InputStream in = new java.io.FileInputStream(file);
			try {
				client.files().uploadBuilder(path).withMode(com.dropbox.core.v2.files.WriteMode.OVERWRITE)
						.uploadAndFinish(in);
			} finally {
				in.close();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	// ---- backup end ----
	// ---- data ----
	// ---- data end ----
	// ---- custom ----
	// ---- custom end ----
}
