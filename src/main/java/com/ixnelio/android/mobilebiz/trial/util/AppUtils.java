package com.ixnelio.android.mobilebiz.trial.util;

import com.ixnelio.android.mobilebiz.trial.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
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
		Intent intent = new Intent(activity, com.ixnelio.android.mobilebiz.trial.ui.DashboardActivity.class);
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
	 * Money with the company currency symbol (co_currency) and two decimals.
	 */
	public static DecimalFormat getMoneyFormat(ReportDatabase2 store) {
		CompanySettings settings = store.getCompanySettings();
		DecimalFormat format = newFormat(settings, "#,##0.00");
		String symbol = settings.getSetting("co_currency", "");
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
	 * A locale from its code, such as en_US or en,US; the device locale for an empty code.
	 */
	public static Locale getLocale(String code) {
		return toLocale(code);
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
		return parseNumber(getText(view));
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
	 * A date in the company's pattern for the chosen display (co_fmt_date_ui: 1 long co_df_long, 2
	 * medium co_df_medium, else short co_df_short); MM/dd/yyyy when none is set.
	 */
	public static String formatDate(CompanySettings settings, Date date) {
		return formatDate(settings, date, null);
	}

	/** A date in the given pattern in the company's locale; with none, as formatDate(settings, date). */
	public static String formatDate(CompanySettings settings, Date date, String pattern) {
		if (isEmpty(pattern)) {
			String ui = settings.getSetting("co_fmt_date_ui");
			pattern = settings.getSettingOrDefault("1".equals(ui) ? "co_df_long" : "2".equals(ui) ? "co_df_medium" : "co_df_short",
					"MM/dd/yyyy");
		}
		return new SimpleDateFormat(pattern, getLocale(settings.getSetting("co_locale"))).format(date);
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

	/** Midnight of the calendar's day; no date (null) stays none, as a memorized transaction with no next date. */
	public static Calendar clearTime(Calendar calendar) {
		if (calendar == null) {
			return null;
		}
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

	public static void navigateUp(Activity activity) {
		activity.finish();
	}

	/**
	 * The name shown for a company that has none of its own, e.g. "Company 3".
	 */
	public static String getDefaultCompanyName(Context context, String id) {
		return "Company " + id;
	}

	/**
	 * An intent for a screen of the ui package, named by its class name; intents are made from names
	 * so that this class needs none of the screens to build.
	 */
	static Intent screen(Context context, String name) {
		return new Intent().setClassName(context, "com.ixnelio.android.mobilebiz.trial.ui." + name);
	}

	// ---- start end ----
	// ---- home ----
	// Home: preferences, recent records, date filters and the screens the home screens open.

	public static SharedPreferences preferences(Context context) {
		return android.preference.PreferenceManager.getDefaultSharedPreferences(context);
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
	 * Recently viewed records go to the list kept by queueSaveRequest (newest first).
	 */
	public static void addRecentItem(SharedPreferences prefs, com.ixnelio.android.mobilebiz.trial.ui.SaveRequest request, long companyId) {
		queueSaveRequest(prefs, request, (Object) Long.valueOf(companyId));
	}

	public static void addRecentlyViewed(SharedPreferences prefs, com.ixnelio.android.mobilebiz.trial.ui.SaveRequest request, long companyId) {
		addRecentItem(prefs, request, companyId);
	}

	public static void saveRecentRecord(SharedPreferences prefs, com.ixnelio.android.mobilebiz.trial.ui.SaveRequest request, long companyId) {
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
				entries.add(0, new com.ixnelio.android.mobilebiz.trial.ui.ReminderEntry(line));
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



	private static void homeOpen(Activity activity, Intent intent) {
		activity.startActivity(intent);
	}

	public static void showLists(Activity activity) {
		homeOpen(activity, screen(activity, "ListsMenu"));
	}

	public static void showReminders(Activity activity, int reminderType, String dateRange) {
		homeOpen(activity, screen(activity, "RemindersActivity").putExtra("type", reminderType).putExtra("range", dateRange));
	}

	/**
	 * mode "tnx" lists created records, "sched" the schedules; tab picks "today", "thisweek" or
	 * "all".
	 */
	public static void showMemorizedTransactions(Activity activity, String mode, String tab) {
		Intent intent = screen(activity, "MemorizeListActivity");
		if (mode != null) {
			intent.putExtra("mode", mode);
		}
		if (tab != null) {
			intent.putExtra("tab", tab);
		}
		homeOpen(activity, intent);
	}

	public static void openMemorizedTransactions(Activity activity) {
		homeOpen(activity, screen(activity, "MemorizeListAllActivity"));
	}

	/**
	 * The reports home for the dashboard report, otherwise the summary report of the type, with
	 * the given extras.
	 */
	public static void showReport(Activity activity, com.ixnelio.android.mobilebiz.trial.ui.reports.ReportType type, android.os.Bundle details) {
		Intent intent;
		if (type == com.ixnelio.android.mobilebiz.trial.ui.reports.ReportType.DASHBOARD) {
			intent = screen(activity, "reports.ReportsHomeActivity");
		} else {
			intent = screen(activity, "reports.ReportSalesActivity");
			intent.putExtra("sales_type", type == com.ixnelio.android.mobilebiz.trial.ui.reports.ReportType.SALES_BY_QTR ? "sales_by_quarter" : type.name().toLowerCase(Locale.US));
		}
		if (details != null) {
			intent.putExtras(details);
		}
		homeOpen(activity, intent);
	}

	public static void showReports(Activity activity) {
		homeOpen(activity, screen(activity, "reports.ReportsHomeActivity"));
	}

	/**
	 * Runs a saved report with its grid screen, as openReport does.
	 */
	public static void openRecord(Activity activity, long reportId, int reportType) {
		homeOpen(activity, screen(activity, reportScreen(reportType)).putExtra("id", reportId).putExtra("type", reportType));
	}

	public static void createReport(Activity activity) {
		ReportDatabase2 store = ReportDatabase2.getCurrent();
		homeOpen(activity, screen(activity, "ReportSaveAsActivity").putExtra("action", 1).putExtra("parent", store.getReportIdByType(store.getCompanySettings().getCompanyId(), 1)));
	}

	public static void showCustomer(Activity activity, long contactId) {
		homeOpen(activity, screen(activity, "ContactViewActivity").putExtra("contact", contactId).putExtra("type", 2));
	}

	public static void showItem(Activity activity, long itemId) {
		homeOpen(activity, screen(activity, "ProductViewActivity").putExtra("item", itemId));
	}

	public static void showTransaction(Activity activity, long transactionId) {
		homeOpen(activity, screen(activity, "SalesViewActivity").putExtra("transaction", transactionId));
	}

	public static void showItemReceipt(Activity activity, long receiptId) {
		homeOpen(activity, screen(activity, "ReceiveItemsActivity").putExtra("action", 2).putExtra("id", receiptId));
	}

	public static void showCompanies(Activity activity) {
		homeOpen(activity, screen(activity, "CompaniesActivity"));
	}

	public static void showTransactionNumbers(Activity activity) {
		homeOpen(activity, screen(activity, "TransactionNumbersActivity"));
	}

	public static void showEmailTemplates(Activity activity) {
		homeOpen(activity, screen(activity, "EmailTemplateActivity").putExtra("type", 1));
	}

	public static void openEmailTemplates(Activity activity) {
		showEmailTemplates(activity);
	}

	public static void showSmsTemplates(Activity activity) {
		homeOpen(activity, screen(activity, "EmailTemplateActivity").putExtra("type", 3));
	}

	public static void openSmsTemplates(Activity activity) {
		showSmsTemplates(activity);
	}

	public static void showPrintSetup(Activity activity) {
		homeOpen(activity, screen(activity, "PrintSetupTemplatesActivity"));
	}

	public static void openPrintSetup(Activity activity) {
		showPrintSetup(activity);
	}

	private static void showCustomFields(Activity activity, int customType) {
		homeOpen(activity, screen(activity, "CustomValueListActivity").putExtra("customtype", customType));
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
		homeOpen(activity, screen(activity, "SalesBodyActivity").putExtra("mode", 1).putExtra("transactiontype", transactionType));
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

	public static void newItemReceipt(Activity activity) {
		homeOpen(activity, screen(activity, "ReceiveItemsActivity").putExtra("action", 1));
	}

	public static void newItem(Activity activity) {
		homeOpen(activity, screen(activity, "ProductEditActivity").putExtra("action", 1));
	}

	public static void newPayment(Activity activity, long customerId) {
		homeOpen(activity, screen(activity, "PaymentAddActivity").putExtra("customer", customerId));
	}

	/**
	 * The transaction list of a type; all types for a null type. useFilters applies the list's
	 * saved criteria.
	 */
	private static void listOfType(Activity activity, String transactionType, boolean useFilters) {
		Intent intent = screen(activity, "SalesActivity").putExtra("usefilterpreference", useFilters)
				.putExtra("criteria", defaultCriteria(transactionType));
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

	/** The contacts list of the type (Lists > Contacts), where a tapped contact opens. */
	public static void openListForResult(Activity activity, int contactType) {
		activity.startActivityForResult(screen(activity, "ContactsActivity").putExtra("type", contactType), contactType);
	}

	public static void listItems(Activity activity) {
		homeOpen(activity, screen(activity, "ProductsActivity"));
	}

	public static void openItems(Activity activity) {
		listItems(activity);
	}

	public static void openPriceLevels(Activity activity) {
		homeOpen(activity, screen(activity, "PriceLevelsActivity"));
	}

	public static void openItemCategories(Activity activity) {
		homeOpen(activity, screen(activity, "CategoryActivity"));
	}

	private static void showStatuses(Activity activity, String transactionType) {
		homeOpen(activity, screen(activity, "SalesStatusActivity").putExtra("transactiontype", transactionType));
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
		homeOpen(activity, screen(activity, "MBQBH"));
	}

	/**
	 * The device settings, with the cursor on the email field.
	 */
	public static void setDeviceEmail(Activity activity) {
		homeOpen(activity, screen(activity, "PreferencesSubDevicesUserSetup").putExtra("focus", "useremail"));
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
		activity.startActivityForResult(screen(activity, "CompanyAddressActivity").putExtra("firststep", true)
				.putExtra("id", companyId).putExtra("mode", 2), requestCode.intValue());
	}

	public static void launchCurrencySetup(Activity activity, Integer requestCode) {
		activity.startActivityForResult(screen(activity, "CompanyCurrencyDatesActivity").putExtra("firststep", true), requestCode.intValue());
	}

	public static void launchTaxSetup(Activity activity, Integer requestCode) {
		activity.startActivityForResult(screen(activity, "CompanyTax").putExtra("firststep", true), requestCode.intValue());
	}

	public static void launchItemSetup(Activity activity, boolean firstStep, Long categoryId, Integer requestCode) {
		// In first steps the form answers with the saved item, as when picking one, so the steps end.
		Intent intent = screen(activity, "ProductEditActivity").putExtra("action", 1).putExtra("firststep", firstStep)
				.putExtra("pick", firstStep);
		if (categoryId != null) {
			intent.putExtra("category", categoryId.longValue());
		}
		activity.startActivityForResult(intent, requestCode.intValue());
	}

	/**
	 * A device alias from a name: letters and digits only, e.g. "Nexus 5" gives "Nexus5".
	 */
	public static String toAlias(String name) {
		return name == null ? "" : name.replaceAll("[^A-Za-z0-9]", "");
	}

	public static boolean isValidEmail(String email) {
		return email != null && android.util.Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
	}
	// The older home screen (AppHome): sale-type and list-type choices in their array order.

	public static void listTransactions(Activity activity) {
		listOfType(activity, null, true);
	}

	public static void openFirstHomeOption(Activity activity) {
		newQuote(activity);
	}

	public static void openSecondHomeOption(Activity activity) {
		newSalesOrder(activity);
	}

	public static void openThirdHomeOption(Activity activity) {
		newInvoice(activity);
	}

	public static void openFourthHomeOption(Activity activity) {
		newCashSale(activity);
	}

	public static void openFirstOption(Activity activity) {
		listContacts(activity, 2);
	}

	public static void openSecondOption(Activity activity) {
		listContacts(activity, 1);
	}

	public static void openThirdOption(Activity activity) {
		listItems(activity);
	}

	public static void openFourthOption(Activity activity) {
		listOfType(activity, null, true);
	}

	public static void showCompanySetup(Activity activity) {
		homeOpen(activity, screen(activity, "CompanyAddressActivity"));
	}

	/**
	 * The text of a file among the app's assets; empty when it is missing.
	 */
	public static String readAsset(Context context, String path) {
		StringBuilder text = new StringBuilder();
		try {
			java.io.BufferedReader reader = new java.io.BufferedReader(new java.io.InputStreamReader(context.getAssets().open(path), "UTF-8"));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					text.append(line).append('\n');
				}
			} finally {
				reader.close();
			}
		} catch (java.io.IOException e) {
			return "";
		}
		return text.toString();
	}
	/**
	 * The app's version name from its package; empty when it cannot be read.
	 */
	public static String getVersionName(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return name == null ? "" : name;
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
			return "";
		}
	}
	public static void openTerms(Activity activity) {
		homeOpen(activity, screen(activity, "PaymentTermsActivity"));
	}

	/**
	 * Saves one setting: a company setting (companySetting true, the company in use) or a device
	 * preference; a null value removes it.
	 */
	public static void saveSetting(Activity activity, boolean companySetting, String name, String value) {
		if (companySetting) {
			((com.ixnelio.android.mobilebiz.trial.core.MyApplication) activity.getApplication()).getDataStore()
					.getCompanySettings().saveSetting(name, value);
		} else if (value == null) {
			preferences(activity).edit().remove(name).commit();
		} else {
			preferences(activity).edit().putString(name, value).commit();
		}
	}

	/**
	 * Signs the user out on this device: forgets the user email and the linked Dropbox account
	 * (the Dropbox client goes with it).
	 */
	public static void signOut(Activity activity) {
		preferences(activity).edit().remove("dev_email").remove("dropbox_access_token").remove("dropbox_account_name").commit();
		((com.ixnelio.android.mobilebiz.trial.core.MyApplication) activity.getApplication()).initDropbox();
		showToast(activity, "Signed out");
	}
	// ---- home end ----
	// ---- contacts ----
	/**
	 * An intent for one of the app's screens, named by its class in the ui package.
	 */

	public static void openContactList(Activity activity) {
		openContactListOfType(activity, 2);
	}

	public static void openContactListOfType(Activity activity, int type) {
		Intent intent = screen(activity, "ContactsActivity");
		intent.putExtra("type", type);
		activity.startActivity(intent);
	}

	public static void returnToContacts(Activity activity, int type) {
		Intent intent = screen(activity, "ContactsActivity");
		intent.putExtra("type", type);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
	}

	/**
	 * The contact form for a new customer (type 2) or vendor (type 1); saving opens the contact.
	 */
	public static void openNewContact(Activity activity, int type) {
		Intent intent = screen(activity, "ContactEditActivity");
		intent.putExtra("action", 1);
		intent.putExtra("type", type);
		activity.startActivityForResult(intent, 2);
	}

	/**
	 * The contact form in pick mode: the new contact's id comes back as the "contact" extra.
	 */
	public static void openContactForm(Activity activity, int type, Integer requestCode) {
		Intent intent = screen(activity, "ContactEditActivity");
		intent.putExtra("action", 1);
		intent.putExtra("type", type);
		intent.putExtra("pick", true);
		activity.startActivityForResult(intent, requestCode.intValue());
	}

	public static void editContact(Activity activity, long contactId, int type) {
		Intent intent = screen(activity, "ContactEditActivity");
		intent.putExtra("action", 2);
		intent.putExtra("type", type);
		intent.putExtra("contact", contactId);
		activity.startActivityForResult(intent, 2);
	}

	public static void openContact(Activity activity, long contactId, int type) {
		Intent intent = screen(activity, "ContactViewActivity");
		intent.putExtra("contact", contactId);
		intent.putExtra("type", type);
		activity.startActivity(intent);
	}

	/**
	 * Shows the contact just saved, in place of an older view of it.
	 */
	public static void returnContact(Activity activity, long contactId, int type) {
		Intent intent = screen(activity, "ContactViewActivity");
		intent.putExtra("contact", contactId);
		intent.putExtra("type", type);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
	}

	/**
	 * The contact view in another role (1 vendor, 2 customer) on the given tab.
	 */
	public static void switchContactType(Activity activity, long contactId, int type, String tab) {
		Intent intent = screen(activity, "ContactViewActivity");
		intent.putExtra("contact", contactId);
		intent.putExtra("type", type);
		intent.putExtra("tab", tab);
		activity.startActivity(intent);
	}

	/**
	 * The price level form, whose new level's id comes back as the "id" extra.
	 */
	public static void openContactFeature(Activity activity, Integer requestCode) {
		Intent intent = screen(activity, "PriceLevelEditActivity");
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

	/**
	 * Back to the contact view on the tab whose records changed (payments, projects).
	 */
	public static void deleteEntity(Activity activity, long contactId, int type, String tab) {
		Intent intent = screen(activity, "ContactViewActivity");
		intent.putExtra("contact", contactId);
		intent.putExtra("type", type);
		intent.putExtra("tab", tab);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
	}

	/**
	 * The note form for a new note on a record; requestCode comes back to the caller.
	 */
	public static void newNote(Activity activity, long recordId, String recordType, int requestCode) {
		Intent intent = screen(activity, "NoteEditActivity");
		intent.putExtra("action", 1);
		intent.putExtra("ref", recordId);
		intent.putExtra("reftype", recordType);
		activity.startActivityForResult(intent, requestCode);
	}

	public static void addNote(Activity activity, long recordId, String recordType, int requestCode) {
		newNote(activity, recordId, recordType, requestCode);
	}

	public static void editNote(Activity activity, long noteId, long recordId, String recordType) {
		Intent intent = screen(activity, "NoteEditActivity");
		intent.putExtra("action", 2);
		intent.putExtra("note", noteId);
		intent.putExtra("ref", recordId);
		intent.putExtra("reftype", recordType);
		activity.startActivityForResult(intent, 2);
	}

	public static void openNewProject(Activity activity, long customerId) {
		Intent intent = screen(activity, "ProjectEditActivity");
		intent.putExtra("mode", 1);
		intent.putExtra("customer", customerId);
		activity.startActivity(intent);
	}

	public static void openEditProject(Activity activity, long projectId, long customerId) {
		Intent intent = screen(activity, "ProjectEditActivity");
		intent.putExtra("mode", 2);
		intent.putExtra("project", projectId);
		intent.putExtra("customer", customerId);
		activity.startActivity(intent);
	}

	public static void openProject(Activity activity, long projectId) {
		openEditProject(activity, projectId, 0);
	}

	/**
	 * The task form for a new task of a customer and, when above 0, a transaction.
	 */
	public static void openNewTask(Activity activity, Long customerId, Long transactionId, int requestCode) {
		openTask(activity, 0, customerId, transactionId, requestCode);
	}

	public static void openTask(Activity activity, long taskId, Long customerId, Long transactionId, int requestCode) {
		Intent intent = screen(activity, "TaskEditActivity");
		intent.putExtra("action", taskId > 0 ? 2 : 1);
		intent.putExtra("task", taskId);
		intent.putExtra("customer", customerId == null ? 0 : customerId.longValue());
		intent.putExtra("transaction", transactionId == null ? 0 : transactionId.longValue());
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * A time of day in the short style of the company's locale (co_locale).
	 */
	public static String formatTime(CompanySettings settings, Date time) {
		return java.text.DateFormat.getTimeInstance(java.text.DateFormat.SHORT, getLocale(settings.getSetting("co_locale"))).format(time);
	}

	/**
	 * The trimmed text of a text view of the screen; empty when it has none.
	 */
	public static String getViewText(Activity activity, int id) {
		View view = activity.findViewById(id);
		return view instanceof android.widget.TextView ? ((android.widget.TextView) view).getText().toString().trim() : "";
	}

	/**
	 * Fills the list with the due-date ranges a list can be filtered on (the reminder date
	 * filters) and gives their labels, in the same order.
	 */
	public static String[] getDateFilterLabels(Activity activity, java.util.ArrayList<com.ixnelio.android.mobilebiz.trial.ui.DateRange> ranges) {
		com.ixnelio.android.mobilebiz.trial.core.KeyValueTable table = loadDateFilters(activity, com.ixnelio.android.mobilebiz.trial.R.array.date_filters_reminders);
		String[] labels = table.getValues();
		ranges.clear();
		for (int i = 0; i < labels.length; i++) {
			ranges.add(table.getItem(i));
		}
		return labels;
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

	public static void newCustomer(Activity activity) {
		openNewContact(activity, 2);
	}

	public static void newVendor(Activity activity) {
		openNewContact(activity, 1);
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

	public static void showError(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	/**
	 * The CSV import screen set to customers (import type 1; items are 0).
	 */
	public static void importContacts(Activity activity) {
		activity.startActivity(screen(activity, "ImportCsvActivity").putExtra("importtype", 1));
	}

	/**
	 * The CSV export screen for a record type and the list's search text.
	 */
	public static void exportRecords(Activity activity, String recordType, String filter) {
		activity.startActivity(screen(activity, "ExportCsvActivity").putExtra("recordtype", recordType).putExtra("filter", filter));
	}

	/**
	 * The customer's statement.
	 */
	public static void sendStatement(Activity activity, long customerId) {
		activity.startActivity(screen(activity, "CustomerStatementActivity").putExtra("id", customerId));
	}

	public static void openStatement(Activity activity, long customerId) {
		sendStatement(activity, customerId);
	}

	/**
	 * The custom field values of a record (custom type 3 contacts, 6 projects...) to edit.
	 */
	public static void openCustomFields(Activity activity, long recordId, String recordType, int customType) {
		activity.startActivity(screen(activity, "CustomValueListActivity").putExtra("recordid", recordId)
				.putExtra("recordtype", recordType).putExtra("customtype", customType));
	}

	/**
	 * Lists a record's custom field values, "name: value", in the screen's customerview_custom
	 * box: dates (field type 2) in the company format, check boxes (type 3) as yes or no.
	 */
	public static void showCustomerInfo(Activity activity, long recordId, String recordType, int customType,
			ReportDatabase2 store, DecimalFormat format) {
		android.view.ViewGroup box = (android.view.ViewGroup) activity.findViewById(com.ixnelio.android.mobilebiz.trial.R.id.customerview_custom);
		if (box == null || !store.hasTable("customvalue") || !store.hasTable("customfield")) {
			return;
		}
		box.removeAllViews();
		Cursor c = store.getReadableDatabase().rawQuery("SELECT f.cf_name, f.cf_type, v.cv_value FROM customvalue v"
				+ " JOIN customfield f ON f.cf_col = v.cv_col AND f.companyid = v.companyid AND f.cf_subtype = ?"
				+ " WHERE v.cv_subtype = ? AND v.cv_record = ? AND ifnull(v.cv_value, '') <> '' ORDER BY f._id",
				new String[] { String.valueOf(customType), recordType, String.valueOf(recordId) });
		try {
			while (c.moveToNext()) {
				String value = c.getString(2);
				if (c.getInt(1) == 2 && isNumeric(value)) {
					value = formatDate(store.getCompanySettings(), new Date((long) Double.parseDouble(value)));
				} else if (c.getInt(1) == 3) {
					value = "T".equals(value) || "1".equals(value) || "true".equals(value) ? "Yes" : "No";
				}
				android.widget.TextView row = new android.widget.TextView(activity);
				row.setText(c.getString(0) + ": " + value);
				box.addView(row);
			}
		} finally {
			c.close();
		}
	}

	/**
	 * A note as an exported row shows it: for HTML (modes 1 to 3) with the markup characters
	 * escaped and line breaks as <br/>; as it is for text.
	 */
	public static String formatNote(String note, int exportMode) {
		String text = nullToEmpty(note);
		if (exportMode >= 1 && exportMode <= 3) {
			text = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\r", "").replace("\n", "<br/>");
		}
		return text;
	}

	/**
	 * Text without its surrounding blanks and carriage returns.
	 */
	public static String cleanText(String text) {
		return nullToEmpty(text).replace("\r", "").trim();
	}

	// ---- contacts end ----
	// ---- items ----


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


	/**
	 * The Lists menu (items, categories, price levels and the other lists).
	 */
	public static void navigateToList(Activity activity) {
		activity.startActivity(screen(activity, "ListsMenu"));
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
	 * The add-item form with a scanned barcode and the scan's category (the screen's "category" extra); the new
	 * item's id comes back under "item".
	 */
	public static void openItemForm(Activity activity, Integer requestCode, String barcode) {
		activity.startActivityForResult(screen(activity, "ProductEditActivity").putExtra("action", 1).putExtra("scan", true)
				.putExtra("barcode", barcode).putExtra("category", activity.getIntent().getLongExtra("category", 0)), requestCode);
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

	/**
	 * The file name of a picture path or URL.
	 */
	public static String getFileName(String path) {
		if (isEmpty(path)) {
			return "";
		}
		int slash = path.lastIndexOf('/');
		return slash < 0 ? path : path.substring(slash + 1);
	}

	/**
	 * The picture file just taken or picked as a file:// URI, the form the image loader and the
	 * picture viewer take; empty when no picture was written there.
	 */
	public static String processPicture(String path) {
		return !isEmpty(path) && new File(path).length() > 0 ? android.net.Uri.fromFile(new File(path)).toString() : "";
	}

	/**
	 * The folder for the company's item pictures, under the app folder.
	 */
	public static String getPictureDir(Activity activity, CompanySettings settings) {
		return new File(getAppDirectory(activity), "pictures/" + settings.getCompanyId()).getPath();
	}

	/**
	 * The item list in pick mode (action 5); the picked item comes back under "item".
	 */
	public static void showItemDialog(Activity activity, Integer requestCode) {
		Intent intent = screen(activity, "ProductsActivity").putExtra("action", 5);
		if (requestCode == null) {
			activity.startActivity(intent);
		} else {
			activity.startActivityForResult(intent, requestCode);
		}
	}

	private static final String[] SCAN_TRAN_TYPES = { TransactionTypes.CASH_SALE, TransactionTypes.INVOICE,
			TransactionTypes.SALES_ORDER, TransactionTypes.QUOTE };

	/**
	 * The label of a transaction type the scanner makes (list_scanbarcode_trantypes); the type
	 * itself when it is not one of them.
	 */
	public static String getTranTypeLabel(Context context, String dbType) {
		String[] labels = context.getResources().getStringArray(com.ixnelio.android.mobilebiz.trial.R.array.list_scanbarcode_trantypes);
		for (int i = 0; i < SCAN_TRAN_TYPES.length && i < labels.length; i++) {
			if (SCAN_TRAN_TYPES[i].equals(dbType)) {
				return labels[i];
			}
		}
		return dbType;
	}

	/**
	 * The transaction type of a scanner label; cash sale for an unknown label.
	 */
	public static String getDbTranType(Context context, String label) {
		String[] labels = context.getResources().getStringArray(com.ixnelio.android.mobilebiz.trial.R.array.list_scanbarcode_trantypes);
		for (int i = 0; i < SCAN_TRAN_TYPES.length && i < labels.length; i++) {
			if (labels[i].equals(label)) {
				return SCAN_TRAN_TYPES[i];
			}
		}
		return TransactionTypes.CASH_SALE;
	}

	/**
	 * Scanning items into a sale of a type for a customer.
	 */
	public static void launchSaleScanner(Activity activity, String tranType, long customerId) {
		activity.startActivity(screen(activity, "ScanBarcodeActivity__").putExtra("trantype", tranType).putExtra("customer", customerId));
	}

	/**
	 * Scanning items into the inventory: the item list in scan mode, new items going to a category.
	 */
	public static void launchInventoryScanner(Activity activity, long categoryId) {
		activity.startActivity(screen(activity, "ProductsActivity").putExtra("scanmode", true).putExtra("category", categoryId));
	}

	public static void openItem(Activity activity, long id) {
		viewItem(activity, id);
	}

	// Item receipts (receiving a purchase order's items)

	public static void openItemReceipt(Activity activity, long receiptId) {
		showItemReceipt(activity, receiptId);
	}

	/** All item receipts, in the transaction list. */
	public static void openItemReceipts(Activity activity) {
		viewTransactionList(activity, TransactionTypes.ITEM_RECEIPT);
	}

	public static void openPurchaseOrder(Activity activity, Long purchaseOrderId) {
		if (purchaseOrderId != null && purchaseOrderId.longValue() > 0) {
			viewTransaction(activity, purchaseOrderId.longValue());
		}
	}

	/** One line of a receipt (ReceiveItemLinesActivity); the changed line comes back with requestCode. */
	public static void openReceiveLine(Activity activity, Long purchaseOrderId, double orderedQuantity, long lineId, long purchaseOrderLineId, int requestCode) {
		activity.startActivityForResult(screen(activity, "ReceiveItemLinesActivity").putExtra("po", purchaseOrderId == null ? 0 : purchaseOrderId.longValue())
				.putExtra("id", lineId).putExtra("line", purchaseOrderLineId).putExtra("ordered", orderedQuantity), requestCode);
	}

	/**
	 * Picks one of the given purchase orders (ids joined by commas) in the transaction picker; the
	 * choice comes back as "transaction" with requestCode. The picker lists the purchase orders of
	 * the statuses those orders are in (none when there is no order to pick).
	 */
	public static void pickPurchaseOrder(Activity activity, String purchaseOrderIds, int requestCode) {
		ReportDatabase2 store = ((com.ixnelio.android.mobilebiz.trial.core.MyApplication) activity.getApplication()).getDataStore();
		java.util.ArrayList<Long> ids = new java.util.ArrayList<Long>();
		for (String id : nullToEmpty(purchaseOrderIds).split(",")) {
			if (isNumber(id)) {
				ids.add(Long.valueOf(id.trim()));
			}
		}
		java.util.ArrayList<Long> statuses = store.getTransactionStatuses(ids);
		com.ixnelio.android.mobilebiz.trial.ui.SalesSearchFilter filter = new com.ixnelio.android.mobilebiz.trial.ui.SalesSearchFilter();
		filter.setType(TransactionTypes.PURCHASE_ORDER);
		filter.setStatus(statuses.isEmpty() ? "-1" : join(statuses, ","));
		filter.setDefaultSort("trandate desc");
		activity.startActivityForResult(screen(activity, "SalesPickActivity").putExtra("action", 10)
				.putExtra("transactiontype", TransactionTypes.PURCHASE_ORDER).putExtra("criteria", filter.toJson()), requestCode);
	}

	/**
	 * Makes a view's text a link to a record of the given type ("purchaseorder", "item", a contact
	 * type...): underlined, opening the record on a tap. No link for a missing id. A numeric type is a
	 * customer's id (a statement's payment line links to its customer).
	 */
	public static void linkRecord(final Context context, TextView view, final String recordType, final String recordId) {
		if (isNumber(recordType) && context instanceof Activity) {
			linkRecord(context, view, "customer", recordType);
			return;
		}
		if (!isNumber(recordId) || Long.parseLong(recordId.trim()) <= 0 || !(context instanceof Activity)) {
			view.setOnClickListener(null);
			return;
		}
		view.setPaintFlags(view.getPaintFlags() | android.graphics.Paint.UNDERLINE_TEXT_FLAG);
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				long id = Long.parseLong(recordId.trim());
				if ("item".equals(recordType)) {
					openItem((Activity) context, id);
				} else if ("customer".equals(recordType) || "vendor".equals(recordType)) {
					openContact((Activity) context, id, "vendor".equals(recordType) ? 1 : 2);
				} else {
					viewTransaction((Activity) context, id);
				}
			}
		});
	}

	/** The background of every other row of a table. */
	public static int getAlternateRowColor() {
		return 0xFFEFEFEF;
	}

	/** A field's text, trimmed. */
	public static String getFieldText(EditText field) {
		return trimmed(field.getText());
	}

	/** A field's number (grouping commas allowed); blank or bad text is 0. */
	public static double getDouble(EditText field) {
		return parseAmount(field.getText());
	}

	/** The name of a price level as a price's label ("Base price" when none is named). */
	public static String getPriceLevelLabel(Context context, String priceLevelName) {
		return isEmpty(priceLevelName) ? "Base price" : priceLevelName;
	}

	// Filter screens

	/**
	 * A resource word in the user's language: the string resource named after the key (lower
	 * case, other characters than letters and digits as "_"); the key itself when there is none.
	 */
	public static String localize(Context context, String key) {
		if (isEmpty(key)) {
			return "";
		}
		int id = context.getResources().getIdentifier(key.trim().toLowerCase(Locale.US).replaceAll("[^a-z0-9]+", "_"), "string", context.getPackageName());
		return id != 0 ? context.getString(id) : key;
	}

	/**
	 * The column choices of a filter screen from "label|key" entries: the columns named in cols
	 * (keys joined by commas) first, in that order and checked, then the others unchecked; with no
	 * columns named, every column in its given order, checked.
	 */
	public static com.ixnelio.android.mobilebiz.trial.ui.CheckableItemList buildColumnList(String cols, String[] available) {
		com.ixnelio.android.mobilebiz.trial.ui.CheckableItemList list = new com.ixnelio.android.mobilebiz.trial.ui.CheckableItemList();
		java.util.ArrayList<String> named = new java.util.ArrayList<String>();
		for (String key : nullToEmpty(cols).split(",")) {
			if (hasText(key)) {
				named.add(key.trim());
			}
		}
		java.util.LinkedHashMap<String, String> labels = new java.util.LinkedHashMap<String, String>();
		for (int i = 0; available != null && i < available.length; i++) {
			String[] parts = nullToEmpty(available[i]).split("\\|");
			String key = parts.length > 1 ? parts[1].trim() : parts[0].trim();
			if (hasText(key) && !labels.containsKey(key)) {
				labels.put(key, parts[0].trim());
			}
		}
		for (String key : named) {
			if (labels.containsKey(key)) {
				com.ixnelio.android.mobilebiz.trial.ui.CheckableItem item = new com.ixnelio.android.mobilebiz.trial.ui.CheckableItem(key, labels.remove(key));
				item.checked = true;
				list.add(item);
			}
		}
		for (java.util.Map.Entry<String, String> entry : labels.entrySet()) {
			com.ixnelio.android.mobilebiz.trial.ui.CheckableItem item = new com.ixnelio.android.mobilebiz.trial.ui.CheckableItem(entry.getKey(), entry.getValue());
			item.checked = named.isEmpty();
			list.add(item);
		}
		return list;
	}

	/** A field's text, trimmed ("" for none). */
	public static String textOf(EditText field) {
		return field == null ? "" : trimmed(field.getText());
	}

	/** The key rows are grouped by under a list header: the name trimmed, in upper case. */
	public static String toHeaderKey(String name) {
		return nullToEmpty(name).trim().toUpperCase(Locale.getDefault());
	}

	/** The item filter and sort screen (ItemFiltersActivity) for an item report's criteria; extras as showFilterSort. */
	public static void startItemFilter(Activity activity, String criteria, Integer sortFields, Integer columnFields,
			java.util.ArrayList<com.ixnelio.android.mobilebiz.trial.ui.CheckableItem> sortCustomFields,
			java.util.ArrayList<com.ixnelio.android.mobilebiz.trial.ui.CheckableItem> columnCustomFields, int[] hideFields,
			int[] hideButtons, Integer requestCode) {
		Intent intent = screen(activity, "ItemFiltersActivity").putExtra("criteria", criteria)
				.putExtra("sortfields", sortFields).putExtra("columnfields", columnFields)
				.putExtra("sortcustomfields", sortCustomFields).putExtra("columncustomfields", columnCustomFields)
				.putExtra("hidefields", hideFields).putExtra("hidebuttons", hideButtons);
		activity.startActivityForResult(intent, requestCode == null ? 1 : requestCode.intValue());
	}

	/** A comma separated list without its empty entries, e.g. "a,,b," gives "a,b". */
	public static String normalizeList(String list) {
		StringBuilder result = new StringBuilder();
		for (String part : nullToEmpty(list).split(",")) {
			if (part.trim().length() > 0) {
				result.append(result.length() > 0 ? "," : "").append(part.trim());
			}
		}
		return result.toString();
	}
	// ---- items end ----
	// ---- sales ----
	// Transactions: screens, types, numbers and dates as the sales screens use them.



	/** A new transaction of a type for a customer (0: none yet). */
	public static void newTransaction(Activity activity, String transactionType, long customerId) {
		Intent intent = screen(activity, "SalesBodyActivity").putExtra("mode", 1).putExtra("transactiontype", transactionType);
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
		activity.startActivity(screen(activity, "SalesBodyActivity").putExtra("mode", 2).putExtra("transaction", transactionId));
	}

	public static void viewTransaction(Activity activity, long transactionId) {
		activity.startActivity(screen(activity, "SalesViewActivity").putExtra("transaction", transactionId));
	}

	public static void viewTransaction(Activity activity, Long transactionId) {
		viewTransaction(activity, transactionId.longValue());
	}

	public static void openTransaction(Activity activity, long transactionId) {
		viewTransaction(activity, transactionId);
	}

	/** The transaction view on a tab ("lines", "details"...); scanMode starts the barcode scanner on the lines. */
	public static void openTransaction(Activity activity, long transactionId, String tab, boolean scanMode) {
		Intent intent = screen(activity, "SalesViewActivity").putExtra("transaction", transactionId).putExtra("scanmode", scanMode);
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
		listOfType(activity, transactionType, false);
	}

	/** The list criteria of a type: that type, newest first; all types for an empty type. */
	public static String defaultCriteria(String transactionType) {
		com.ixnelio.android.mobilebiz.trial.ui.SalesSearchFilter filter = new com.ixnelio.android.mobilebiz.trial.ui.SalesSearchFilter();
		filter.setType(isEmpty(transactionType) ? "" : transactionType);
		filter.setDefaultSort("trandate desc");
		return filter.toJson();
	}

	/** The filter and sort screen for a list's criteria; the result comes back with the request code. */
	public static void showFilterSort(Activity activity, String criteria, Integer sortFields, Integer columnFields,
			java.util.ArrayList<com.ixnelio.android.mobilebiz.trial.ui.CheckableItem> sortCustomFields,
			java.util.ArrayList<com.ixnelio.android.mobilebiz.trial.ui.CheckableItem> columnCustomFields, int[] hideFields,
			int[] hideButtons, Integer requestCode) {
		Intent intent = screen(activity, "SalesFiltersActivity").putExtra("criteria", criteria)
				.putExtra("sortfields", sortFields == null ? -1 : sortFields.intValue())
				.putExtra("columnfields", columnFields == null ? -1 : columnFields.intValue())
				.putExtra("sortcustomfields", sortCustomFields).putExtra("columncustomfields", columnCustomFields)
				.putExtra("hidefields", hideFields).putExtra("hidebuttons", hideButtons);
		activity.startActivityForResult(intent, requestCode == null ? 1 : requestCode.intValue());
	}

	/** Picks another transaction of the company than the given one (SalesPickActivity, action 10 returns it). */
	public static Intent createTransactionPicker(ReportDatabase2 store, long companyId, long excludedTransactionId) {
		Intent intent = screen(store.context, "SalesPickActivity").putExtra("action", 10);
		intent.putExtra("exclude", excludedTransactionId);
		return intent;
	}

	public static void startForResult(Activity activity, Intent intent, int requestCode) {
		activity.startActivityForResult(intent, requestCode);
	}

	/** A new line for a transaction, with an item already chosen or none (null). */
	public static void openNewLine(Activity activity, Long transactionId, Long itemId) {
		Intent intent = screen(activity, "SalesEditLineActivity").putExtra("action", 1).putExtra("transaction", transactionId.longValue());
		if (itemId != null) {
			intent.putExtra("item", itemId.longValue());
		}
		activity.startActivityForResult(intent, 5);
	}

	public static void editLine(Activity activity, Long transactionId, Long lineId, int lineIndex) {
		activity.startActivityForResult(screen(activity, "SalesEditLineActivity").putExtra("action", 2)
				.putExtra("transaction", transactionId.longValue()).putExtra("transactionline", lineId.longValue())
				.putExtra("lineindex", lineIndex), 5);
	}

	/** A copy of a line, opened in the line editor to be saved as a new line (action 4). */
	public static void copyLine(Activity activity, Long transactionId, Long lineId) {
		activity.startActivityForResult(screen(activity, "SalesEditLineActivity").putExtra("action", 4)
				.putExtra("transaction", transactionId.longValue()).putExtra("transactionline", lineId.longValue()), 5);
	}

	public static void applyDiscount(Activity activity, long transactionId) {
		activity.startActivity(screen(activity, "SalesApplyDiscountActivity").putExtra("transaction", transactionId));
	}

	public static void applyTax(Activity activity, long transactionId) {
		activity.startActivity(screen(activity, "SalesApplyTaxActivity").putExtra("transaction", transactionId));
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

	/** The name of a transaction type, "transaction" when no type is given (a picker of any type). */
	public static String getTransactionTypeName(Context context, String type) {
		return isEmpty(type) ? "transaction" : getTransactionTypeLabel(context, type);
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
		return settings.getBoolean("co_proj_use", true);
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
		return new java.text.SimpleDateFormat(settings.getSettingOrDefault("co_df_short", "MM/dd/yyyy"), getLocale(settings.getSetting("co_locale")));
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

	/** The list row of an item receipt opens the receipt screen. */
	public static void viewItemReceipt(Activity activity, long receiptId) {
		showItemReceipt(activity, receiptId);
	}

	/** A new project for the customer (mode 1), whose id comes back under "project". */
	public static void startFormForId(Activity activity, long customerId, Integer requestCode) {
		activity.startActivityForResult(screen(activity, "ProjectEditActivity").putExtra("mode", 1).putExtra("customer", customerId),
				requestCode.intValue());
	}

	@SuppressWarnings("deprecation")
	public static void showDialogById(Activity activity, Integer dialogId) {
		activity.showDialog(dialogId.intValue());
	}

	/** A stored setting value as text (empty for none). */
	public static String getCursorValue(CompanySettings settings, String value) {
		return nullToEmpty(value).trim();
	}

	public static String formatTermValue(CompanySettings settings, String value) {
		return nullToEmpty(value).trim();
	}

	/** Full licence: the paid edition (see isPro). */
	public static boolean isLicensed(Context context) {
		return isPro(context);
	}

	public static android.app.Dialog createLicenseDialog(final Activity activity) {
		return new android.app.AlertDialog.Builder(activity).setTitle("Licence").setMessage(
				"This transaction type is part of the full version.").setPositiveButton("OK", null).create();
	}

	/**
	 * Makes a text view open a record when tapped: "project", "customer", "vendor", "item" or a
	 * transaction.
	 */
	public static void setRecordLink(final Activity activity, TextView view, final String recordType, final String recordId) {
		view.setTextColor(0xff1a5fb4);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				long id = toLong(recordId);
				if ("project".equals(recordType)) {
					activity.startActivity(screen(activity, "ProjectEditActivity").putExtra("mode", 2).putExtra("project", id));
				} else if ("customer".equals(recordType) || "vendor".equals(recordType)) {
					openContact(activity, id, "vendor".equals(recordType) ? 1 : 2);
				} else if ("item".equals(recordType)) {
					showItem(activity, id);
				} else {
					viewTransaction(activity, id);
				}
			}
		});
	}

	/**
	 * The tab screens of a transaction show its number and type in the title of their host.
	 */
	public static void setupTransactionView(Activity activity, long transactionId, String transactionType, int tab,
			ReportDatabase2 store, DecimalFormat format) {
		Cursor c = store.getTransaction(transactionId);
		try {
			if (c.moveToFirst()) {
				Activity host = activity.getParent() != null ? activity.getParent() : activity;
				host.setTitle(getTransactionTypeLabel(activity, transactionType) + " " + getString(c, "tranid") + "  "
						+ format.format(getDouble(c, "tranamount")));
			}
		} finally {
			c.close();
		}
	}

	public static void viewCustomer(Activity activity, long customerId) {
		activity.startActivity(screen(activity, "ContactViewActivity").putExtra("contact", customerId).putExtra("type", 2));
	}

	public static void viewVendor(Activity activity, long vendorId) {
		activity.startActivity(screen(activity, "ContactViewActivity").putExtra("contact", vendorId).putExtra("type", 1));
	}

	public static void viewProject(Activity activity, long projectId, long customerId) {
		activity.startActivity(screen(activity, "ProjectEditActivity").putExtra("mode", 2).putExtra("project", projectId)
				.putExtra("customer", customerId));
	}

	/** The CSV export of a list's transaction type (all sales types for none). */
	public static void exportTransactions(Activity activity, String transactionType, java.io.File file) {
		Intent intent = screen(activity, "ExportCsvActivity");
		if (isNotEmpty(transactionType)) {
			intent.putExtra("recordtype", transactionType);
		}
		activity.startActivity(intent);
	}

	/**
	 * A custom field value of a list row as shown: yes/no for type 3, numbers (5) and amounts (7)
	 * in the list's format, the text otherwise.
	 */
	public static String formatFieldValue(Context context, CompanySettings settings, Cursor cursor, String column, Integer type,
			DecimalFormat format) {
		String value = getString(cursor, column);
		if (isEmpty(value) || type == null) {
			return value;
		}
		switch (type.intValue()) {
		case 3:
			return "1".equals(value) || "T".equals(value) || "true".equalsIgnoreCase(value) ? "Yes" : "No";
		case 5:
		case 7:
			return format.format(parseNumber(value));
		default:
			return value;
		}
	}

	@SuppressWarnings("deprecation")
	public static android.app.Dialog createDialog(Activity activity) {
		return createProgressDialog(activity);
	}

	/** The companion expenses app answers com.mobilebizco.atworkseries.EXPENSES. */
	public static boolean isExpensesInstalled(Activity activity) {
		return !activity.getPackageManager().queryIntentActivities(new Intent("com.mobilebizco.atworkseries.EXPENSES"), 0).isEmpty();
	}

	/** How the expenses picked in the companion app go on the transaction (ExpenseAddOptions). */
	public static void billExpenses(Activity activity, String tranId, int requestCode) {
		activity.startActivityForResult(screen(activity, "ExpenseAddOptions").putExtra("tranid", tranId), requestCode);
	}

	/** The store page of the full (pro) edition. */
	public static void openFullVersion(Activity activity) {
		openPlayStore(activity, "com.ixnelio.android.mobilebiz.pro");
	}

	/**
	 * The result columns of the filter screen from "label|column" entries: the columns named in
	 * cols (comma list) first, checked, in that order; then the others, unchecked.
	 */
	public static com.ixnelio.android.mobilebiz.trial.ui.CheckableItemList toColumnList(String cols, String[] entries) {
		com.ixnelio.android.mobilebiz.trial.ui.CheckableItemList list = new com.ixnelio.android.mobilebiz.trial.ui.CheckableItemList();
		java.util.ArrayList<com.ixnelio.android.mobilebiz.trial.ui.CheckableItem> rest = new java.util.ArrayList<com.ixnelio.android.mobilebiz.trial.ui.CheckableItem>();
		String[] chosen = isEmpty(cols) ? new String[0] : cols.split(",");
		com.ixnelio.android.mobilebiz.trial.ui.CheckableItem[] picked = new com.ixnelio.android.mobilebiz.trial.ui.CheckableItem[chosen.length];
		for (int i = 0; entries != null && i < entries.length; i++) {
			String[] parts = entries[i].split("\\|");
			if (parts.length < 2) {
				continue;
			}
			com.ixnelio.android.mobilebiz.trial.ui.CheckableItem item = new com.ixnelio.android.mobilebiz.trial.ui.CheckableItem(parts[1], parts[0]);
			int at = -1;
			for (int c = 0; c < chosen.length; c++) {
				if (chosen[c].trim().equalsIgnoreCase(parts[1]) && picked[c] == null) {
					at = c;
				}
			}
			if (at >= 0) {
				item.checked = true;
				picked[at] = item;
			} else {
				rest.add(item);
			}
		}
		for (int c = 0; c < picked.length; c++) {
			if (picked[c] != null) {
				list.add(picked[c]);
			}
		}
		for (int r = 0; r < rest.size(); r++) {
			list.add(rest.get(r));
		}
		return list;
	}

	/** The date range picker (GetDateRangeActivity) on a range in milliseconds; its result comes back with the request code. */
	public static void showDateRangePicker(Activity activity, String from, String to, int requestCode) {
		activity.startActivityForResult(new Intent(activity, com.ixnelio.android.mobilebiz.trial.ui.dialog.GetDateRangeActivity.class)
				.putExtra("from", from).putExtra("to", to), requestCode);
	}

	/** The status picker of a saved transaction (SalesChangeStatusActivity). */
	public static void changeStatus(Activity activity, long transactionId) {
		activity.startActivity(screen(activity, "SalesChangeStatusActivity").putExtra("transaction", transactionId));
	}

	/** A new recurring (memorized) schedule for a transaction (MemorizeEditActivity). */
	public static void memorizeTransaction(Activity activity, long transactionId, String transactionType) {
		activity.startActivity(screen(activity, "MemorizeEditActivity").putExtra("recordid", transactionId).putExtra("recordtype", transactionType));
	}

	/** Where the PDF and the attachments of a sale go zipped together before they are e-mailed. */
	public static String getAttachmentZipPath(Context context, CompanySettings settings) {
		return new File(getPdfDirectory(context, settings), "attachments.zip").getPath();
	}

	/** The e-mail chooser with several files attached (the PDF first). */
	public static void sendEmailWithAttachments(Activity activity, String[] to, String[] cc, String[] bcc, String subject, String body,
			java.util.ArrayList<String> files, boolean isHtml) {
		Intent intent = emailIntent(Intent.ACTION_SEND_MULTIPLE, to, cc, bcc, subject, body, isHtml);
		java.util.ArrayList<android.net.Uri> uris = new java.util.ArrayList<android.net.Uri>();
		for (String path : files) {
			uris.add(android.net.Uri.fromFile(new File(path)));
		}
		intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		activity.startActivityForResult(Intent.createChooser(intent, "Send mail..."), 1);
	}
	// ---- sales end ----
	// ---- extras ----

	public static void switchMemorizeMode(Activity activity, String mode, String tab) {
		showMemorizedTransactions(activity, mode, tab);
		activity.finish();
	}

	public static void showTransactions(Activity activity, CompanySettings settings, String tab) {
		showMemorizedTransactions(activity, "tnx", tab);
	}

	public static void openRecords(Activity activity) {
		showLists(activity);
	}

	public static void editMemorized(Activity activity, long memorizeId) {
		activity.startActivity(screen(activity, "MemorizeEditActivity").putExtra("mid", memorizeId));
	}

	public static String getTranTypeName(Context context, String type) {
		return getTransactionTypeLabel(context, type);
	}

	/**
	 * Action codes of memorized records: 1 remind, 2 don't remind, 3 enter automatically.
	 */
	public static String getMemActionName(int action) {
		switch (action) {
		case 1:
			return "Remind";
		case 2:
			return "Don't remind";
		case 3:
			return "Automatically enter";
		default:
			return "";
		}
	}

	public static String getFrequencyName(Context context, int frequency) {
		int[] names = { 0, R.string.memorize_freq_never, R.string.memorize_freq_daily, R.string.memorize_freq_weekly,
				R.string.memorize_freq_every2weeks, R.string.memorize_freq_2months, R.string.memorize_freq_every4weeks,
				R.string.memorize_freq_monthly, R.string.memorize_freq_quarterly, R.string.memorize_freq_2yearly,
				R.string.memorize_freq_annually };
		return frequency > 0 && frequency < names.length ? context.getString(names[frequency]) : "";
	}

	/**
	 * Purchase transactions carry no status.
	 */
	public static boolean hasNoStatus(String type) {
		return TransactionTypes.isPurchase(type);
	}

	public static boolean isEstimate(String type) {
		return "estimate".equals(type);
	}

	public static boolean isSalesOrder(String type) {
		return "salesorder".equals(type);
	}

	public static boolean isInvoice(String type) {
		return "invoice".equals(type);
	}

	public static boolean isCashSale(String type) {
		return "cashsale".equals(type);
	}

	public static boolean isCustomerPayment(String type) {
		return "customerpayment".equals(type);
	}

	private static void statusScreen(Activity activity, int mode, String transactionType, long statusId) {
		Intent intent = new Intent();
		intent.setClassName(activity, "com.ixnelio.android.mobilebiz.trial.ui.SalesStatusEditActivity");
		intent.putExtra("mode", mode);
		intent.putExtra("transactiontype", transactionType);
		intent.putExtra("status", statusId);
		activity.startActivity(intent);
	}

	public static void newQuoteStatus(Activity activity) {
		statusScreen(activity, 1, "estimate", 0L);
	}

	public static void newSalesOrderStatus(Activity activity) {
		statusScreen(activity, 1, "salesorder", 0L);
	}

	public static void editStatus(Activity activity, long statusId, String transactionType) {
		statusScreen(activity, 2, transactionType, statusId);
	}

	/**
	 * A built-in status (type above 0) keeps its name: the name field is read-only.
	 */
	public static void checkStatusType(Activity activity, int type) {
		View name = activity.findViewById(com.ixnelio.android.mobilebiz.trial.R.id.status_name);
		if (name != null && type > 0) {
			name.setEnabled(false);
		}
	}

	/** Whether the company numbers its transactions with its own sequences (co_tranno_enabled). */
	public static boolean isCustomTransactionNumbers(CompanySettings settings) {
		return "1".equals(settings.getSetting("co_tranno_enabled"));
	}

	/** Opens a note of a transaction in the note editor. */
	public static void openNote(Activity activity, long noteId, long transactionId, String transactionType) {
		editNote(activity, noteId, transactionId, transactionType);
	}

	/** The signature of a transaction (SignatureViewActivity), for a result. */
	public static void openSignature(Activity activity, long transactionId, int requestCode) {
		Intent intent = new Intent();
		intent.setClassName(activity, "com.ixnelio.android.mobilebiz.trial.ui.SignatureViewActivity");
		intent.putExtra("transaction", transactionId);
		activity.startActivityForResult(intent, requestCode);
	}

	public static android.widget.ScrollView createTextScrollView(Activity activity, String text) {
		return createMessageView(activity, text);
	}

	/** The company's own folder in the app directory (made when missing). */
	public static File getStorageDir(Activity activity, CompanySettings settings) {
		File dir = new File(getAppDirectory(activity), "company" + settings.getCompanyId());
		dir.mkdirs();
		return dir;
	}

	/**
	 * A file name from a text: letters, digits, dot, dash and underscore kept, others replaced by
	 * the filler (an underscore when empty); at least minLength characters.
	 */
	public static String toSafeFileName(String text, String filler, int minLength) {
		String fill = isEmpty(filler) ? "_" : filler;
		String name = nullToEmpty(text).trim().replaceAll("[^A-Za-z0-9._-]", fill);
		while (name.length() < minLength) {
			name = name + fill;
		}
		return name;
	}

	/** The display name of a transaction type (e.g. "Invoice"). */
	public static String getTypeName(Activity activity, String type) {
		return getTransactionTypeName(activity, type);
	}

	/** An amount rounded to cents. */
	public static double toAmount(double value) {
		return Math.round(value * 100) / 100.0;
	}
	/** The attachment screen for a new file of a record (ref 0: a default file of the type). */
	public static void addAttachment(Activity activity, long refId, String refType, String path) {
		activity.startActivity(screen(activity, "AttachmentEditActivity").putExtra("ref", refId)
				.putExtra("reftype", refType).putExtra("filepath", path));
	}

	public static void editAttachment(Activity activity, long attachmentId) {
		activity.startActivity(screen(activity, "AttachmentEditActivity").putExtra("id", attachmentId));
	}

	/** Opens the attached file in an app that views its type; a message when it is gone or none can. */
	public static void openAttachment(Activity activity, long attachmentId) {
		ReportDatabase2 db = ((com.ixnelio.android.mobilebiz.trial.core.MyApplication) activity.getApplication()).getDataStore();
		Cursor c = db.getAttachment(attachmentId);
		String path = null;
		try {
			if (c.moveToFirst()) {
				path = getString(c, "at_path");
			}
		} finally {
			c.close();
		}
		if (isEmpty(path) || !new File(path).exists()) {
			showToast(activity, "File not found");
			return;
		}
		String extension = android.webkit.MimeTypeMap.getFileExtensionFromUrl(android.net.Uri.fromFile(new File(path)).toString());
		String type = extension == null ? null : android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(java.util.Locale.US));
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(android.net.Uri.fromFile(new File(path)), type == null ? "*/*" : type);
		try {
			activity.startActivity(intent);
		} catch (android.content.ActivityNotFoundException e) {
			showToast(activity, "No application can open this file");
		}
	}

	/** The file picker (request 1); it starts in the folder given, else the app folder. */
	public static void pickFile(Activity activity, String folder) {
		Intent intent = screen(activity, "FilePickerActivity").putExtra("pickmode", 1);
		intent.putExtra("file_path", isEmpty(folder) ? getAppDirectory(activity).getPath() : folder);
		activity.startActivityForResult(intent, 1);
	}

	/** The folder picker (request 2), kept inside root. */
	public static void pickTargetFile(Activity activity, String root, String folder) {
		new File(root).mkdirs();
		Intent intent = screen(activity, "FilePickerActivity").putExtra("pickmode", 2).putExtra("base_path", new File(root).getParent());
		intent.putExtra("file_path", isEmpty(folder) ? root : folder);
		activity.startActivityForResult(intent, 2);
	}

	/** The company's attachment folder in the app directory (made when missing). */
	public static String getAttachmentsRoot(Activity activity, CompanySettings settings) {
		File dir = new File(getAppDirectory(activity), "attachments/" + settings.getCompanyId());
		dir.mkdirs();
		return dir.getPath();
	}

	/** The fields one under another with a margin, in a scroll view (for dialogs). */
	public static android.widget.ScrollView wrapInScrollView(Activity activity, EditText[] fields) {
		int pad = (int) (10 * activity.getResources().getDisplayMetrics().density);
		android.widget.LinearLayout layout = new android.widget.LinearLayout(activity);
		layout.setOrientation(android.widget.LinearLayout.VERTICAL);
		layout.setPadding(pad, pad, pad, pad);
		for (EditText field : fields) {
			layout.addView(field);
		}
		android.widget.ScrollView scroll = new android.widget.ScrollView(activity);
		scroll.addView(layout);
		return scroll;
	}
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
	public static void openPaymentMethods(Activity activity) {
		openScreen(activity, "PaymethodsActivity", null, -1);
	}

	public static void showPaymentMethods(Activity activity) {
		openPaymentMethods(activity);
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

	public static String getDefaultTitle(Context context, String id) {
		return getDefaultCompanyName(context, id);
	}

	/**
	 * After an appearance change: the screens below are closed and home is made again, so every
	 * screen opened from now on takes the new colours and title.
	 */
	public static void clearSession(Activity activity) {
		goHome(activity);
	}

	/**
	 * The folder of the app's own database files.
	 */
	public static File getPrimaryDbDir(Context context) {
		return context.getDatabasePath(ReportDatabase2.DATABASE_NAME).getParentFile();
	}

	/**
	 * The folder on the shared storage where database copies are kept (MobileBiz/db).
	 */
	public static File getSecondaryDbDir(Context context) {
		return new File(getAppDirectory(context), "db");
	}

	public static boolean isSdCardMounted() {
		return android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState());
	}

	/**
	 * The company's folder under the shared storage (the same name it has on Dropbox).
	 */
	public static String buildFolderName(Context context, long companyId, String companyName) {
		return new File("MobileBiz", getCompanyFolderName(context, companyId, companyName)).getPath();
	}

	/**
	 * Writes the stream to the file and closes both; false when it could not be written.
	 */
	public static boolean saveStream(java.io.InputStream in, File file) {
		try {
			java.io.OutputStream out = new java.io.FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
				return true;
			} finally {
				out.close();
				in.close();
			}
		} catch (java.io.IOException e) {
			try {
				in.close();
			} catch (java.io.IOException ignored) {
			}
			return false;
		}
	}

	public static void openLists(Activity activity) {
		openScreen(activity, "ListsMenu", null, -1);
	}

	public static void openTaxCodes(Activity activity) {
		openScreen(activity, "TaxCodesActivity", null, -1);
	}


	/** The notice shown before the company logo is uploaded to Dropbox. */
	public static android.widget.ScrollView createUploadNoticeView(Activity activity) {
		return createMessageView(activity, "The picture will be uploaded to your Dropbox (MobileBiz company folder, logo) and shared by a public link, so that printouts made online can show it. A copy is also kept on the sdcard for offline printing.");
	}

	// ---- company end ----
	// ---- documents ----
	private static final String[] RECORD_TYPES = { "estimate", "salesorder", "cashsale", "invoice", "customerpayment", "customer" };
	private static final int[] RECORD_LABELS = { com.ixnelio.android.mobilebiz.trial.R.string.quote, com.ixnelio.android.mobilebiz.trial.R.string.salesorder,
			com.ixnelio.android.mobilebiz.trial.R.string.cashsale, com.ixnelio.android.mobilebiz.trial.R.string.invoice,
			com.ixnelio.android.mobilebiz.trial.R.string.payment, com.ixnelio.android.mobilebiz.trial.R.string.statement };

	/**
	 * The label of a kind of record that templates apply to (estimate, invoice, customer...).
	 */
	public static String getTypeLabel(Context context, String type) {
		for (int i = 0; i < RECORD_TYPES.length; i++) {
			if (RECORD_TYPES[i].equals(type)) {
				return context.getString(RECORD_LABELS[i]);
			}
		}
		return nullToEmpty(type);
	}

	public static String getApplyToLabel(Context context, String type) {
		return getTypeLabel(context, type);
	}

	/**
	 * The e-mail shown as the default copy address of a template: the company's own.
	 */
	public static String getDefaultEmail(ReportDatabase2 store) {
		return store.getCompanySettings().getEmail();
	}

	private static void openDocumentScreen(Activity activity, String screen, Intent intent) {
		intent.setClassName(activity, "com.ixnelio.android.mobilebiz.trial.ui." + screen);
		activity.startActivity(intent);
	}

	public static void openTemplate(Activity activity, long id) {
		openDocumentScreen(activity, "EmailTemplateEditActivity", new Intent().putExtra("id", id));
	}

	/**
	 * A new template: 1 e-mail, 3 SMS.
	 */
	public static void newTemplate(Activity activity, int type) {
		openDocumentScreen(activity, "EmailTemplateEditActivity", new Intent().putExtra("type", type));
	}

	public static void launchTemplate(Activity activity, int type) {
		newTemplate(activity, type);
	}

	public static void openTemplateList(Activity activity, String applyTo, int type) {
		openDocumentScreen(activity, "EmailTemplateActivity", new Intent().putExtra("applyto", applyTo).putExtra("type", type));
	}

	/**
	 * The tags a template of a kind can hold, shown in the tag lists to copy from: 4 line columns,
	 * 5 company, 6 extra grids.
	 */
	public static String[] getTagNames(ReportDatabase2 store, long companyId, int kind) {
		switch (kind) {
		case 4:
			return new String[] { "LINE.ITEM", "LINE.DESCRIPTION", "LINE.QTY", "LINE.RATE", "LINE.AMOUNT", "LINE.TAXCODE", "LINE.DISCOUNT" };
		case 5:
			return new String[] { "CO.NAME", "CO.SLOGAN", "CO.ADDRESS", "CO.PHONE", "CO.EMAIL", "CO.WEBSITE" };
		case 7:
			return new String[] { "CUSTOMER.NAME", "CUSTOMER.ADDRESS", "CUSTOMER.EMAIL", "CUSTOMER.PHONE", "TNX.BILLTO", "TNX.SHIPTO", "TNX.NUMBER",
					"TNX.DATE", "TNX.DUEDATE", "TNX.TERMS", "TNX.TOTAL", "TNX.PAID", "TNX.BALANCE", "TNX.MEMO", "TNX.PROJECT", "CO.NAME", "CO.ADDRESS",
					"CO.PHONE", "CO.EMAIL", "CO.WEBSITE" };
		default:
			return new String[] { "TNX.NUMBER", "TNX.DATE", "TNX.DUEDATE", "TNX.TOTAL", "TNX.BALANCE", "CUSTOMER.NAME", "CUSTOMER.ADDRESS" };
		}
	}

	public static boolean booleanToFlag(boolean value) {
		return value;
	}

	/**
	 * Selects the spinner entry showing the text; the selection stays when no entry has it.
	 */
	public static void setSpinnerValue(android.widget.Spinner spinner, String text) {
		for (int i = 0; i < spinner.getCount(); i++) {
			if (String.valueOf(spinner.getItemAtPosition(i)).equalsIgnoreCase(text)) {
				spinner.setSelection(i);
				return;
			}
		}
	}

	/**
	 * A template's kind of record as stored (estimate, invoice...).
	 */
	public static String parseType(String type) {
		return clean(type).toLowerCase(Locale.US);
	}

	/**
	 * The kind of record (estimate, invoice...) whose label is shown.
	 */
	public static String getWatermarkKey(Context context, String label) {
		for (int i = 0; i < RECORD_TYPES.length; i++) {
			if (context.getString(RECORD_LABELS[i]).equalsIgnoreCase(label)) {
				return RECORD_TYPES[i];
			}
		}
		return parseType(label);
	}

	public static String resolveApplyTo(Context context, String type) {
		return getTypeLabel(context, parseType(type));
	}

	public static String normalizeName(String name) {
		return clean(name);
	}

	public static void openHome(Activity activity) {
		goHome(activity);
	}

	// Document templates and files (docs). See ActivityHelper's document template members.

	/**
	 * The text of the print template chosen for a kind of record (ActivityHelper.getPrintTemplateKey
	 * names the preference holding its output.html): variant 1 the page for the PDF service
	 * (output.html), 2 the page printed as HTML (output-local.html, else output.html). Empty when
	 * none is chosen or its file is gone.
	 */
	public static String getPrintTemplate(SharedPreferences prefs, String type, int variant) {
		String path = prefs.getString(ActivityHelper.getPrintTemplateKey(type), null);
		if (isEmpty(path)) {
			return "";
		}
		File output = new File(path);
		File local = new File(output.getParentFile(), "output-local.html");
		return readFile(variant == 2 && local.exists() ? local : output);
	}

	/** The folder holding the print templates, one folder each (made when missing). */
	public static File getTemplatesDir(Context context) {
		File dir = new File(getAppDirectory(context), "templates");
		dir.mkdirs();
		return dir;
	}

	/**
	 * A template's description read from its template.xml (attributes id, name, author, email,
	 * version, lastupdated, description); null when the file can't be read.
	 */
	public static com.ixnelio.android.mobilebiz.trial.ui.TemplateInfo loadTemplate(File xmlFile) {
		try {
			org.xmlpull.v1.XmlPullParser parser = android.util.Xml.newPullParser();
			java.io.InputStream in = new java.io.FileInputStream(xmlFile);
			try {
				parser.setInput(in, "UTF-8");
				while (parser.next() != org.xmlpull.v1.XmlPullParser.END_DOCUMENT) {
					if (parser.getEventType() == org.xmlpull.v1.XmlPullParser.START_TAG && "template".equals(parser.getName())) {
						return new com.ixnelio.android.mobilebiz.trial.ui.TemplateInfo(
								new java.util.ArrayList<com.ixnelio.android.mobilebiz.trial.ui.TemplateSection>(),
								nullToEmpty(parser.getAttributeValue(null, "id")), nullToEmpty(parser.getAttributeValue(null, "name")),
								nullToEmpty(parser.getAttributeValue(null, "description")),
								nullToEmpty(parser.getAttributeValue(null, "author")), nullToEmpty(parser.getAttributeValue(null, "email")),
								nullToEmpty(parser.getAttributeValue(null, "lastupdated")),
								nullToEmpty(parser.getAttributeValue(null, "version")), xmlFile.getPath());
					}
				}
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The text of an e-mail template's file (et_file: a path, or a name in the templates folder);
	 * the fallback (the template's stored body) when it can't be read.
	 */
	public static String readTemplateFile(Context context, CompanySettings settings, String fileName, String fallback) {
		if (isEmpty(fileName)) {
			return fallback;
		}
		File file = new File(fileName);
		if (!file.isAbsolute()) {
			file = new File(getTemplatesDir(context), fileName);
		}
		return file.isFile() ? readFile(file) : fallback;
	}

	/** The text of a file (UTF-8); empty when it is missing, a folder or can't be read. */
	public static String readFile(File file) {
		if (file == null || !file.isFile()) {
			return "";
		}
		try {
			return readText(new java.io.FileInputStream(file));
		} catch (java.io.IOException e) {
			return "";
		}
	}

	/** The text of a stream (UTF-8), which is closed; what was read before an error. */
	public static String readText(java.io.InputStream in) {
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		try {
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0) {
					bytes.write(buffer, 0, n);
				}
			} finally {
				in.close();
			}
		} catch (java.io.IOException e) {
			e.printStackTrace();
		}
		try {
			return bytes.toString("UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			return bytes.toString();
		}
	}

	/** Writes a text to a file (UTF-8), replacing it. */
	public static void writeTextFile(File file, String text) throws java.io.IOException {
		java.io.OutputStream out = new java.io.FileOutputStream(file);
		try {
			out.write(nullToEmpty(text).getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}

	/**
	 * The company's folder on external storage, relative to its root: MobileBiz/ and the company's
	 * folder name (getCompanyFolderName).
	 */
	public static String getStorageDirName(Context context, long companyId, String companyName) {
		return "MobileBiz" + File.separator + getCompanyFolderName(context, companyId, companyName);
	}

	private static File getCompanyStorageDir(Context context, CompanySettings settings, String sub) {
		return new File(new File(android.os.Environment.getExternalStorageDirectory(),
				getStorageDirName(context, settings.getCompanyId(), settings.getCompanyName())), sub);
	}

	/** Where the company's PDF files go: its storage folder's pdfs (not made here). */
	public static File getPdfDirectory(Context context, CompanySettings settings) {
		return getCompanyStorageDir(context, settings, "pdfs");
	}

	/** Where the company's CSV files go: its storage folder's csv (not made here). */
	public static File getCsvDirectory(Context context, CompanySettings settings) {
		return getCompanyStorageDir(context, settings, "csv");
	}

	/** Where the company's saved reports go: its storage folder's reports (not made here). */
	public static File getReportFolder(Context context, CompanySettings settings) {
		return getCompanyStorageDir(context, settings, "reports");
	}

	/** Copies a folder's files and subfolders into another (made when missing); false on an error. */
	public static boolean copyDirectory(File from, File to) {
		to.mkdirs();
		File[] files = from.listFiles();
		boolean done = files != null;
		for (int i = 0; files != null && i < files.length; i++) {
			File target = new File(to, files[i].getName());
			done &= files[i].isDirectory() ? copyDirectory(files[i], target) : copyFile(files[i], target);
		}
		return done;
	}

	/** Deletes a folder with all it holds; true when it is gone. */
	public static boolean deleteDirectory(File dir) {
		File[] files = dir.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			if (files[i].isDirectory()) {
				deleteDirectory(files[i]);
			} else {
				files[i].delete();
			}
		}
		return dir.delete() || !dir.exists();
	}

	/** A message in a dialog with an OK button. */
	public static void showAlert(Activity activity, String message) {
		new android.app.AlertDialog.Builder(activity).setMessage(message).setPositiveButton(R.string.ok, null).show();
	}

	public static void showLongToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	/** Opens a print template (its template.xml) in the template editor. */
	public static void viewTemplate(Activity activity, String templateXml) {
		openDocumentScreen(activity, "TemplateActivity", new Intent().putExtra("file", templateXml));
	}

	/**
	 * A column's value for a template: kind "date" or "datetime" (milliseconds) in the date format,
	 * "amount", "number" or "currency" in the number format, else the text; cut to maxWidth
	 * characters when that is above 0. Empty when the column is missing or null.
	 */
	public static String getFormattedValue(Context context, Cursor cursor, String column, int maxWidth, String kind,
			SimpleDateFormat dateFormat, DecimalFormat numberFormat) {
		int i = cursor.getColumnIndex(column);
		if (i < 0 || cursor.isNull(i)) {
			return "";
		}
		String k = nullToEmpty(kind).toLowerCase(Locale.US);
		String out;
		if ((k.equals("date") || k.equals("datetime")) && dateFormat != null) {
			out = cursor.getLong(i) == 0 ? "" : dateFormat.format(new Date(cursor.getLong(i)));
		} else if ((k.equals("amount") || k.equals("number") || k.equals("currency")) && numberFormat != null) {
			out = numberFormat.format(cursor.getDouble(i));
		} else {
			out = nullToEmpty(cursor.getString(i));
		}
		return maxWidth > 0 && out.length() > maxWidth ? out.substring(0, maxWidth) : out;
	}

	/** A value escaped for a template's output: HTML for types 1 to 3, as it is otherwise. */
	public static String escape(String value, int type) {
		return type >= 1 && type <= 3 ? android.text.TextUtils.htmlEncode(nullToEmpty(value)) : nullToEmpty(value);
	}

	/** A text to put literally in a regex replacement ($ and \ quoted). */
	public static String escapeReplacement(String value) {
		return java.util.regex.Matcher.quoteReplacement(nullToEmpty(value));
	}

	public static String defaultIfEmpty(String value, String defaultValue) {
		return isEmpty(value) ? defaultValue : value;
	}

	/** The blocks of a kind of record's documents (Other template areas; type: estimate, invoice...). */
	public static void editOtherAreasTemplate(Activity activity, String type) {
		openDocumentScreen(activity, "OtherTemplateAreas", new Intent().putExtra("type", type));
	}

	/** The print templates. */
	public static void editTemplateFile(Activity activity) {
		openDocumentScreen(activity, "PrintSetupTemplatesActivity", new Intent());
	}

	/** The watermarks of a kind of record's documents. */
	public static void editWatermarkTemplate(Activity activity, String type) {
		openDocumentScreen(activity, "PreferencesSubDocumentWatermarks", new Intent().putExtra("type", type));
	}

	/**
	 * The size a signature is printed at: the signature pad (the screen) scaled by the company's
	 * signature scale (co_sign_scale, percent; 30 when unset).
	 */
	public static int[] getSignatureSize(Context context, CompanySettings settings) {
		int scale;
		try {
			scale = Integer.parseInt(settings.getSettingOrDefault("co_sign_scale", "30").trim());
		} catch (NumberFormatException e) {
			scale = 30;
		}
		android.util.DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return new int[] { metrics.widthPixels * scale / 100, metrics.heightPixels * scale / 100 };
	}
	// ---- documents end ----

	// ---- statements ----
	/**
	 * Fixed lists of labels: 6 the alignments a printed column can take (left, center, right, in
	 * the order of the alignment spinners).
	 */
	public static String[] loadStrings(ReportDatabase2 store, long companyId, int kind) {
		if (kind == 6) {
			return new String[] { "Left", "Center", "Right" };
		}
		return new String[0];
	}

	/** Shows or hides a view of the activity; nothing happens when the view is not there (yet). */
	public static void toggleView(Activity activity, int viewId, boolean visible) {
		View view = activity == null ? null : activity.findViewById(viewId);
		if (view != null) {
			view.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	/** The print layout screens of a document type (estimate, invoice...): totals, columns, extra grid. */
	public static void editSaleTotalsTemplate(Activity activity, String type) {
		activity.startActivity(screen(activity, "PrintTotals").putExtra("type", type));
	}

	public static void editSaleColumnsTemplate(Activity activity, String type) {
		activity.startActivity(screen(activity, "PrintLineItemBlocks").putExtra("type", type));
	}

	public static void editExtraGridTemplate(Activity activity, String type) {
		activity.startActivity(screen(activity, "PrintAdditionalBlocks").putExtra("type", type));
	}

	/** The statement's texts (line descriptions, page header and footer) to customize. */
	public static void editPdfTemplate(Activity activity, Long customerId, SaleStore statement) {
		activity.startActivity(screen(activity, "CustomerStatementCustomizeActivity").putExtra("customer", customerId));
	}

	/** An e-mail template to edit. */
	public static void editEmailTemplate(Activity activity, long templateId) {
		activity.startActivity(screen(activity, "EmailTemplateEditActivity").putExtra("id", templateId));
	}

	/** Default texts above and below the lines of a statement's page (settings stmt_header, stmt_footer). */
	public static final String STATEMENT_HEADER = "<h2>{CO.NAME}</h2><p>{CO.ADDRESS}</p><h3>Statement</h3>"
			+ "<p>{CUSTOMER.NAME}<br/>{CUSTOMER.ADDRESS}</p><p>Date: {STMT.DATE}<br/>Period: {STMT.STARTDATE} - {STMT.ENDDATE}</p>";
	public static final String STATEMENT_FOOTER = "<p><b>Balance due: {STMT.BALANCE}</b></p>";

	public static String getHeaderText(Activity activity) {
		return statementText(activity, "stmt_header", STATEMENT_HEADER);
	}

	public static String getFooterText(Activity activity) {
		return statementText(activity, "stmt_footer", STATEMENT_FOOTER);
	}

	private static String statementText(Activity activity, String key, String fallback) {
		ReportDatabase2 store = ((com.ixnelio.android.mobilebiz.trial.core.MyApplication) activity.getApplication()).getDataStore();
		String text = store.getCompanySettings().getSetting(key);
		return isEmpty(text) ? fallback : text;
	}
	// ---- statements end ----
	// ---- reports ----
	// Report screens are started by class name, so this class compiles whatever report screens are
	// in the build.


	/** The grid screen of a saved report type: 1 and 3 sales register, 2 monthly taxes, 4 items sold, 6 payment register, 7 item inventory, 8 item profitability details. */
	private static String reportScreen(int type) {
		switch (type) {
		case 2:
			return "ReportMonthlyTaxes";
		case 4:
			return "ReportItemProfitability";
		case 6:
			return "ReportPaymentRegister";
		case 7:
			return "ReportItemInventory";
		case 8:
			return "ReportItemProfitabilityDetails";
		default:
			return "ReportSalesRegister";
		}
	}

	/** The grid screen of a saved report type, to be given the report's "id" (and "criteria"). */
	public static Intent savedReportIntent(Context context, int type) {
		return screen(context, reportScreen(type));
	}

	/** Opens the saved report with its grid screen. */
	public static void openReport(Activity activity, long id, int type) {
		activity.startActivity(screen(activity, reportScreen(type)).putExtra("id", id));
	}

	public static void openSavedReport(Activity activity, long id, int type) {
		openReport(activity, id, type);
	}

	/**
	 * Opens a summary report (sales by month, quarter, year, customer or item, customer aging, profit
	 * and loss) with the given details (year, quarter, month, customer, item ...); the dashboard type
	 * opens the reports home.
	 */
	public static void openReport(Activity activity, com.ixnelio.android.mobilebiz.trial.ui.reports.ReportType type, android.os.Bundle details) {
		if (type == null) {
			return;
		}
		if (type == com.ixnelio.android.mobilebiz.trial.ui.reports.ReportType.DASHBOARD) {
			activity.startActivity(screen(activity, "reports.ReportsHomeActivity"));
			return;
		}
		if (type == com.ixnelio.android.mobilebiz.trial.ui.reports.ReportType.SALES_JOURNAL) {
			activity.startActivity(screen(activity, "ReportSalesRegister").putExtras(details == null ? new android.os.Bundle() : details));
			return;
		}
		String salesType = type == com.ixnelio.android.mobilebiz.trial.ui.reports.ReportType.SALES_BY_QTR ? "sales_by_quarter"
				: type.name().toLowerCase(Locale.US);
		Intent intent = screen(activity, "reports.ReportSalesActivity");
		if (details != null) {
			intent.putExtras(details);
		}
		activity.startActivity(intent.putExtra("sales_type", salesType));
	}

	public static void showSummaryReport(Activity activity, com.ixnelio.android.mobilebiz.trial.ui.reports.ReportType type, android.os.Bundle details) {
		openReport(activity, type, details);
	}

	public static void startReport(Activity activity, com.ixnelio.android.mobilebiz.trial.ui.reports.ReportType type, android.os.Bundle details) {
		openReport(activity, type, details);
	}

	/** Opens the screen that renames a saved report and sets its home-screen flags. */
	public static void openReportEditor(Activity activity, long id) {
		activity.startActivity(screen(activity, "ReportSaveAsActivity").putExtra("action", 2).putExtra("id", id));
	}

	public static void editReport(Activity activity, long id) {
		openReportEditor(activity, id);
	}

	public static void startRename(Activity activity, long id) {
		openReportEditor(activity, id);
	}

	/** Saves a copy of the report with the given criteria under a new name; the new id comes back as "newid". */
	public static void startSaveAs(Activity activity, long parentId, String criteria, Integer requestCode) {
		activity.startActivityForResult(screen(activity, "ReportSaveAsActivity").putExtra("action", 1)
				.putExtra("parent", parentId).putExtra("criteria", criteria), requestCode == null ? 0 : requestCode);
	}

	/** Opens the reports home on the given tab. */
	public static void startReportsHome(Activity activity, int tab) {
		activity.startActivity(screen(activity, "reports.ReportsHomeActivity").putExtra("tab", tab));
	}

	/** Month names of the locale ("language,country"; the device's when empty); style 3 (SHORT) gives "Jan". */
	public static String[] getMonthNames(int style, String locale) {
		Locale l = Locale.getDefault();
		if (locale != null && locale.trim().length() > 0) {
			String[] parts = locale.trim().split("[,_-]");
			l = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
		}
		String[] all = style == 3 ? new java.text.DateFormatSymbols(l).getShortMonths() : new java.text.DateFormatSymbols(l).getMonths();
		String[] names = new String[12];
		System.arraycopy(all, 0, names, 0, 12);
		return names;
	}

	public static boolean isInteger(String value) {
		return value != null && value.trim().matches("-?\\d+");
	}

	/** The number of days from the first date to the second, both included. */
	public static int daysBetween(Date from, Date to) {
		long start = normalizeDate(from).getTime();
		long end = normalizeDate(to).getTime();
		return (int) Math.round((end - start) / 86400000.0) + 1;
	}
	/** The values (an array or a collection) joined with the separator; empty for null. */
	public static String join(Object values, String separator) {
		StringBuilder b = new StringBuilder();
		if (values instanceof Object[]) {
			values = java.util.Arrays.asList((Object[]) values);
		}
		if (values instanceof Iterable) {
			for (Object value : (Iterable<?>) values) {
				if (b.length() > 0) {
					b.append(separator);
				}
				b.append(value);
			}
		} else if (values != null) {
			b.append(values);
		}
		return b.toString();
	}

	/** Selects the spinner entry whose text is the value; the selection stays when none is. */
	public static void selectSpinnerValue(android.widget.Spinner spinner, String value) {
		android.widget.SpinnerAdapter adapter = spinner.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (String.valueOf(adapter.getItem(i)).equals(value)) {
				spinner.setSelection(i);
				return;
			}
		}
	}

	/** The sales register's criteria: invoices and cash sales of this year, newest first. */
	public static String salesRegisterDefaults() {
		return "{\"type\":[\"invoice\",\"cashsale\"],\"trandate\":[\"ytd\"],\"sort1\":[\"tnxdate desc\"]}";
	}

	/** The items-sold report's criteria: invoices and cash sales of this year, most profitable items first. */
	public static String itemProfitabilityDefaults() {
		return "{\"type\":[\"invoice\",\"cashsale\"],\"trandate\":[\"ytd\"],\"sort2\":[\"profit desc\"]}";
	}
	/** True when the Expenses @t Work app (which the profit and loss report reads) is on the device. */
	public static boolean isExpensesAppInstalled(Activity activity) {
		return !activity.getPackageManager().queryIntentActivities(new Intent("com.mobilebizco.atworkseries.EXPENSES_LIST"), 0).isEmpty();
	}

	/** The saved reports list. */
	public static void startReportList(Activity activity) {
		activity.startActivity(screen(activity, "reports.SavedReportsActivity"));
	}

	/** A vendor's contact view. */
	public static void openSupplier(Activity activity, long vendorId) {
		openCustomer(activity, vendorId, 1, null);
	}

	/** The company's own starting criteria for new reports (setting rpt_defcriteria), "" when it has none. */
	public static String getDefaultCriteria(ReportDatabase2 store, long companyId) {
		String criteria = store.getSettings(companyId).getSetting("rpt_defcriteria");
		return criteria == null ? "" : criteria;
	}

	/** The sales register's criteria: the company's own, else invoices and cash sales of this year, newest first. */
	public static String toSalesCriteria(String criteria) {
		return isNotEmpty(criteria) ? criteria : salesRegisterDefaults();
	}

	/** The payment register's criteria: the company's own, else the payments of this year, newest first. */
	public static String toPaymentCriteria(String criteria) {
		return isNotEmpty(criteria) ? criteria : "{\"trandate\":[\"ytd\"],\"sort1\":[\"paydate desc\"]}";
	}

	/** The title followed by the separator and the given number of words of the company name (all when 0), e.g. "Monthly Taxes Acme". */
	public static String formatTitle(String title, String separator, int words) {
		String name = ReportDatabase2.getCurrent().getCompanySettings().getCompanyName();
		if (words > 0) {
			String[] parts = name.trim().split("\\s+");
			StringBuilder b = new StringBuilder();
			for (int i = 0; i < parts.length && i < words; i++) {
				b.append(i > 0 ? " " : "").append(parts[i]);
			}
			name = b.toString();
		}
		return isEmpty(name) ? clean(title) : clean(title) + separator + name;
	}

	/** The settings of the company, for the report criteria built from them. */
	public static CompanySettings loadSettings(ReportDatabase2 store, long companyId) {
		return store.getSettings(companyId);
	}

	/** The item inventory's criteria: the company's own (rpt_defcriteria_inventory), else active items by name. */
	public static String formatInventoryCriteria(CompanySettings settings) {
		String criteria = settings.getSetting("rpt_defcriteria_inventory");
		return isNotEmpty(criteria) ? criteria : "{\"isinactive\":[\"F\"],\"sort1\":[\"itemid asc\"]}";
	}

	/** The items-sold report's criteria: the company's own (rpt_defcriteria_itemssold), else the year's most profitable items. */
	public static String formatItemsSoldCriteria(CompanySettings settings) {
		String criteria = settings.getSetting("rpt_defcriteria_itemssold");
		return isNotEmpty(criteria) ? criteria : "{\"type\":[\"invoice\",\"cashsale\"],\"trandate\":[\"ytd\"],\"sort1\":[\"profit desc\"]}";
	}

	/** The column's value as text, null when the cursor has no such column. */
	public static String getColumnValue(Cursor cursor, String column) {
		int index = cursor.getColumnIndex(column);
		return index < 0 ? null : cursor.getString(index);
	}

	/** A text for a report line: trimmed, "" for null. */
	public static String formatForReport(String value, int reportType) {
		return nullToEmpty(value).trim();
	}

	/** Text as HTML: markup escaped, line breaks as <br/>. */
	public static String toHtml(String value) {
		return android.text.TextUtils.htmlEncode(nullToEmpty(value)).replaceAll("\\r?\\n", "<br/>");
	}

	/**
	 * A cursor value as report text by type: 2 date, 3 yes or no, 5 whole number, 7 decimal (with
	 * scale decimals when scale is a number), anything else text.
	 */
	public static String formatField(Context context, Cursor cursor, String column, int type, String scale, java.text.SimpleDateFormat dateFormat,
			DecimalFormat decimalFormat) {
		int index = cursor.getColumnIndex(column);
		if (index < 0 || cursor.isNull(index)) {
			return "";
		}
		switch (type) {
		case 2:
			return dateFormat.format(new Date(cursor.getLong(index)));
		case 3:
			return context.getString(cursor.getInt(index) != 0 ? R.string.yes : R.string.no);
		case 5:
			return String.valueOf(cursor.getLong(index));
		case 7:
			return isInteger(scale) ? applyPrecision(String.valueOf(cursor.getDouble(index)), Integer.parseInt(scale.trim()))
					: decimalFormat.format(cursor.getDouble(index));
		default:
			return nullToEmpty(cursor.getString(index));
		}
	}

	/** A number rounded to the given decimals ("2.345", 2 gives "2.35"); other text as it is. */
	public static String applyPrecision(String value, int precision) {
		try {
			return new java.math.BigDecimal(value.trim()).setScale(Math.max(0, precision), java.math.RoundingMode.HALF_UP).toPlainString();
		} catch (RuntimeException e) {
			return value;
		}
	}

	/** A value put into a template by replaceAll: "$" and "\\" kept as they are. */
	public static String toHtmlValue(String value) {
		return java.util.regex.Matcher.quoteReplacement(nullToEmpty(value));
	}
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
		openDropboxSettings(activity, requestCode);
	}

	public static void startDropboxSetup(Activity activity, Integer requestCode) {
		openDropboxSettings(activity, requestCode);
	}

	public static void linkDropbox(Activity activity, Integer requestCode) {
		openDropboxSettings(activity, requestCode);
	}

	/**
	 * Opens the Dropbox settings (link or unlink the account).
	 */
	public static void openMain(Activity activity, Integer requestCode) {
		openDropboxSettings(activity, requestCode);
	}

	private static void openDropboxSettings(Activity activity, Integer requestCode) {
		Intent intent = new Intent();
		intent.setClassName(activity, "com.ixnelio.android.mobilebiz.trial.ui.DropboxSettings");
		if (requestCode == null) {
			activity.startActivity(intent);
		} else {
			activity.startActivityForResult(intent, requestCode.intValue());
		}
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
				return copyToFile(in, to);
			} finally {
				in.close();
			}
		} catch (java.io.IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Writes the stream to the file; false (and the stack trace) when reading or writing fails.
	 */
	public static boolean copyToFile(java.io.InputStream in, File to) {
		try {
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
			return true;
		} catch (java.io.IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public static boolean copyStreamToFile(java.io.InputStream in, File to) {
		return copyToFile(in, to);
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
		return android.preference.PreferenceManager.getDefaultSharedPreferences(context)
				.getString("dropbox_access_token", null) != null;
	}

	/**
	 * Uploads a file to Dropbox at the given path, replacing one there; false without a link or on
	 * failure.
	 */
	public static boolean uploadToDropbox(Context context, File file, String path) {
		if (!isDropboxLinked(context)) {
			return false;
		}
		try {
			com.dropbox.core.v2.DbxClientV2 client = com.ixnelio.android.mobilebiz.trial.ui.DropboxClientHolder.getClient();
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

	/** A send intent with the message's recipients, subject and text. */
	private static Intent emailIntent(String action, String[] to, String[] cc, String[] bcc, String subject, String body, boolean isHtml) {
		Intent intent = new Intent(action);
		intent.setType(isHtml ? "text/html" : "text/plain");
		intent.putExtra(Intent.EXTRA_EMAIL, to);
		if (cc != null) {
			intent.putExtra(Intent.EXTRA_CC, cc);
		}
		if (bcc != null) {
			intent.putExtra(Intent.EXTRA_BCC, bcc);
		}
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, isHtml ? android.text.Html.fromHtml(body) : body);
		return intent;
	}

	/**
	 * Opens the e-mail apps' chooser with the message and its attachment; the result comes back to
	 * the activity with the request code.
	 */
	public static void sendEmail(Activity activity, String[] to, String[] cc, String[] bcc, String subject, String body,
			File attachment, boolean isHtml, String chooserTitle, int requestCode) {
		Intent intent = emailIntent(Intent.ACTION_SEND, to, cc, bcc, subject, body, isHtml);
		if (attachment != null) {
			intent.putExtra(Intent.EXTRA_STREAM, android.net.Uri.fromFile(attachment));
		}
		activity.startActivityForResult(Intent.createChooser(intent, isEmpty(chooserTitle) ? "Send mail..." : chooserTitle),
				requestCode);
	}

	/**
	 * The paid edition; its database files are offered for migration instead of the free one's.
	 */
	public static boolean isFullVersion(Context context) {
		return isPro(context);
	}

	/** The app's data folder, where other editions' databases (.bak) are looked for. */
	public static File getDataDirectory(Context context) {
		return getAppDirectory(context);
	}

	/** The data folder the editions share on external storage. */
	public static File getExternalDataDirectory() {
		return new File(android.os.Environment.getExternalStorageDirectory(), "MobileBiz");
	}

	// ---- backup end ----
	// ---- data ----
	/**
	 * The company's e-mail address, to which its data is sent.
	 */
	public static String getEmailAddress(CompanySettings settings) {
		return getAccountEmail(settings);
	}

	/** A folder setting (def_export_folder, def_import_folder) or, when empty, the named subfolder of the app's folder. */
	private static File dataFolder(Context context, String preference, String subfolder) {
		String path = android.preference.PreferenceManager.getDefaultSharedPreferences(context).getString(preference, null);
		File dir = isEmpty(path) ? new File(getAppDirectory(context), subfolder) : new File(path);
		dir.mkdirs();
		return dir;
	}

	/** Where CSV exports are written (setting def_export_folder). */
	public static File getExportDirectory(Context context) {
		return dataFolder(context, "def_export_folder", "export");
	}

	/** Where CSV files to import are looked for (setting def_import_folder). */
	public static File getDataDir(Context context) {
		return dataFolder(context, "def_import_folder", "import");
	}

	/** The company's Dropbox folder for CSV files. */
	public static String getImportFolder(Context context, CompanySettings settings) {
		return getDropboxFolder(context, settings) + "/csv";
	}

	/** The device alias (dev_alias) after the separator, when it is to be used in export names. */
	public static String getFileTag(SharedPreferences prefs, String separator) {
		String alias = prefs.getString("dev_alias", "");
		return prefs.getBoolean("dev_alias_use4exports", false) && isNotEmpty(alias) ? separator + alias.trim() : "";
	}

	/** The company's folder name, as used on Dropbox: its name, or "company" and its id. */
	public static String getCompanyFolderName(Context context, long companyId, String companyName) {
		String name = isEmpty(companyName) ? "company" + companyId : companyName;
		return name.trim().replaceAll("[^A-Za-z0-9 _.-]+", "_");
	}

	/** The address exports are e-mailed to: the company's e-mail. */
	public static String getExportEmail(ReportDatabase2 store) {
		return getAccountEmail(store.getCompanySettings());
	}

	public static boolean isSdCardAvailable() {
		return isSdCardWritable();
	}

	public static boolean isExternalStorageReady() {
		return isSdCardWritable();
	}

	public static boolean isOnline(Context context) {
		return isNetworkAvailable(context);
	}

	public static double getAmount(Cursor cursor, String column) {
		return getDouble(cursor, column);
	}

	public static String readColumn(Cursor cursor, String column) {
		return getString(cursor, column);
	}

	private static final String[] ITEM_TYPES = { "Inventory", "Non-inventory", "Service", "Other charge", "Description" };

	/** The name of an item type (1 inventory ... 5 description). */
	public static String getItemTypeLabel(int itemType) {
		return itemType >= 1 && itemType <= ITEM_TYPES.length ? ITEM_TYPES[itemType - 1] : "";
	}

	/** An item type from its name or number in a CSV file; inventory (1) when unknown. */
	public static String toItemType(String value) {
		for (int i = 0; i < ITEM_TYPES.length; i++) {
			if (ITEM_TYPES[i].equalsIgnoreCase(clean(value)) || String.valueOf(i + 1).equals(clean(value))) {
				return String.valueOf(i + 1);
			}
		}
		return "1";
	}

	/** Opens the column mapper for a CSV file (import type 0 items, 1 customers); the map returns with the request code. */
	public static void startImportMapper(Activity activity, int requestCode, int importType, String csvFile,
			java.util.HashMap<String, Integer> mapping) {
		Intent intent = new Intent();
		intent.setClassName(activity, "com.ixnelio.android.mobilebiz.trial.ui.ImportMapperActivity");
		intent.putExtra("importtype", importType).putExtra("csvfile", csvFile).putExtra("mapping", mapping);
		activity.startActivityForResult(intent, requestCode);
	}

	/** Opens the QuickBooks IIF import. */
	public static void openQuickBooksImport(Activity activity) {
		activity.startActivity(screen(activity, "MBQBI"));
	}

	/**
	 * The local folder of a QuickBooks export: the export folder's "qb" folder of the selection's
	 * company (companyid, companyname).
	 */
	public static String getExportFolder(Context context, android.os.Bundle selection) {
		File dir = new File(new File(getExportDirectory(context), "qb"),
				getCompanyFolderName(context, selection.getLong("companyid"), selection.getString("companyname")));
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	/** The company's Dropbox folder for QuickBooks files. */
	public static String getExportDirectory(Context context, CompanySettings settings) {
		return getDropboxFolder(context, settings) + "/qb";
	}

	/** Starts the activity anew with the intent it was started with; the request code, when given, asks for a result. */
	public static void reopenActivity(Activity activity, Integer requestCode) {
		Intent intent = new Intent(activity.getIntent());
		activity.finish();
		if (requestCode == null) {
			activity.startActivity(intent);
		} else {
			activity.startActivityForResult(intent, requestCode);
		}
	}

	// ---- data end ----
	// ---- custom ----
	private static final String[] INPUT_TYPE_NAMES = { "Text", "Date", "Checkbox", "Text area", "Whole number", "Decimal number",
			"Amount", "E-mail address", "Phone number", "Web address", "List (values separated by commas)", "Time" };
	private static final int[] INPUT_TYPES = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 12, 13 };

	/** The labels of the custom field input types, in the order of getInputTypes. */
	public static String[] getInputTypeNames() {
		return INPUT_TYPE_NAMES.clone();
	}

	public static int[] getInputTypes() {
		return INPUT_TYPES.clone();
	}

	/**
	 * The name custom values of a kind of field are kept under: 1 transaction, 2 transactionline,
	 * 3 customer (customers and vendors), 4 item, 5 customrecord, 6 project, 7 company.
	 */
	public static String subtypeName(int subtype) {
		switch (subtype) {
		case 1:
			return "transaction";
		case 2:
			return "transactionline";
		case 3:
			return "customer";
		case 4:
			return "item";
		case 5:
			return "customrecord";
		case 6:
			return "project";
		case 7:
			return "company";
		default:
			return "other";
		}
	}

	/** A date as it is stored: milliseconds, as text. */
	public static String formatDate(Date date) {
		return String.valueOf(date.getTime());
	}

	/** A date and time in the company's short date pattern and the device's time format. */
	public static String formatDateTime(CompanySettings settings, Date date) {
		return formatDate(settings, date) + " "
				+ java.text.DateFormat.getTimeInstance(java.text.DateFormat.SHORT, getLocale(settings.getSetting("co_locale"))).format(date);
	}

	public static void showHelp(Activity activity, String topic) {
		activity.startActivity(screen(activity, "HelpActivity").putExtra("topic", topic));
	}


	/** A new custom field of the kind, applied to the given record types. */
	public static void openAddEditor(Activity activity, int subtype, long parentId, String[] recordTypes, int action) {
		activity.startActivity(screen(activity, "CustomFieldEditActivity").putExtra("action", action)
				.putExtra("subtype", subtype).putExtra("parent", parentId).putExtra("recordtype", recordTypes));
	}

	/** Edits the custom field. */
	public static void openEditor(Activity activity, long id, int subtype, long parentId) {
		activity.startActivity(screen(activity, "CustomFieldEditActivity").putExtra("action", 2).putExtra("id", id)
				.putExtra("subtype", subtype).putExtra("parent", parentId));
	}

	/** Edits a record's value of a custom field. */
	public static void openCustomValue(Activity activity, long fieldId, long recordId, String recordType) {
		activity.startActivity(screen(activity, "CustomValueEditActivity").putExtra("fieldid", fieldId)
				.putExtra("recordid", recordId).putExtra("recordtype", recordType));
	}

	public static void openCustomRecords(Activity activity) {
		activity.startActivity(screen(activity, "CustomRecordListActivity"));
	}

	public static void openCustomRecordFields(Activity activity, long recordTypeId) {
		activity.startActivity(screen(activity, "CustomRecordViewActivity").putExtra("id", recordTypeId)
				.putExtra("tab", "fields"));
	}

	public static void openCustomRecordAction(Activity activity, long recordTypeId, int action, String tab) {
		activity.startActivity(screen(activity, "CustomRecordViewActivity").putExtra("id", recordTypeId)
				.putExtra("action", action).putExtra("tab", tab == null ? "fields" : tab).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		activity.finish();
	}

	public static void openAddCustomRecord(Activity activity) {
		activity.startActivity(screen(activity, "CustomRecordEditActivity").putExtra("action", 1));
	}

	public static void openRecordEditor(Activity activity, long recordTypeId) {
		activity.startActivity(screen(activity, "CustomRecordEditActivity").putExtra("action", 2).putExtra("id", recordTypeId));
	}

	public static void openAddCustomField(Activity activity, long recordTypeId) {
		openAddEditor(activity, 5, recordTypeId, new String[] { "customrecord" }, 1);
	}

	public static void openCustomRecordField(Activity activity, long fieldId, int subtype, long recordTypeId) {
		openEditor(activity, fieldId, subtype, recordTypeId);
	}

	public static void editCustomRecordField(Activity activity, long unused, long fieldId, long recordTypeId) {
		openEditor(activity, fieldId, 5, recordTypeId);
	}

	/** The lists menu. */
	public static void openList(Activity activity) {
		activity.startActivity(screen(activity, "ListsMenu"));
	}

	public static void openListHome(Activity activity) {
		openList(activity);
	}

	public static String trim(String value) {
		return value == null ? "" : value.trim();
	}

	public static void openCustomFields(Activity activity, long recordId, String recordType, int subtype, Integer requestCode) {
		activity.startActivityForResult(screen(activity, "CustomValueListActivity").putExtra("customtype", subtype)
				.putExtra("recordid", recordId).putExtra("recordtype", recordType), requestCode.intValue());
	}

	/**
	 * Shows a record's custom field values (name and value) at the end of its view screen.
	 */
	public static void bindCustomFields(Activity activity, long recordId, String recordType, int subtype,
			ReportDatabase2 store, DecimalFormat numberFormat) {
		android.view.ViewGroup content = (android.view.ViewGroup) activity.findViewById(android.R.id.content);
		if (content == null || content.getChildCount() == 0 || !(content.getChildAt(0) instanceof android.view.ViewGroup)) {
			return;
		}
		android.view.ViewGroup root = (android.view.ViewGroup) content.getChildAt(0);
		if (root instanceof android.widget.ScrollView) {
			root = (android.view.ViewGroup) root.getChildAt(0);
		}
		android.widget.LinearLayout block = (android.widget.LinearLayout) root.findViewWithTag("customfields");
		if (block == null) {
			block = new android.widget.LinearLayout(activity);
			block.setOrientation(android.widget.LinearLayout.VERTICAL);
			block.setTag("customfields");
			root.addView(block);
		}
		block.removeAllViews();
		CompanySettings settings = store.getCompanySettings();
		for (ReportField field : store.getFieldList(subtype, settings.getCompanyId())) {
			android.content.ContentValues stored = store.getFieldValues(subtypeName(subtype), field.getId(), recordId, field.getType().intValue());
			String value = stored == null ? "" : nullToEmpty(stored.getAsString("textvalue"));
			int type = field.getType().intValue();
			if (type == 2 && value.matches("-?[0-9]+")) {
				value = formatDate(settings, new Date(Long.parseLong(value)));
			} else if (type == 3) {
				value = "1".equals(value) || "T".equals(value) ? "Yes" : "No";
			} else if ((type == 6 || type == 7) && isNotEmpty(value)) {
				try {
					value = numberFormat.format(Double.parseDouble(value));
				} catch (NumberFormatException e) {
					// shown as entered
				}
			}
			android.widget.TextView row = new android.widget.TextView(activity);
			row.setText(field.getLabel() + ": " + value);
			block.addView(row);
		}
	}

	private static String fieldColumns(ReportDatabase2 store, int subtype, long companyId) {
		StringBuilder list = new StringBuilder();
		for (ReportField field : store.getFieldList(subtype, companyId)) {
			list.append(list.length() > 0 ? "," : "").append(field.getId());
		}
		return list.toString();
	}

	/** The value columns (cf and the field id) of the company's transaction body fields, comma separated. */
	public static String getCustomColumns(ReportDatabase2 store, long companyId, String alias) {
		return fieldColumns(store, 1, companyId);
	}

	public static String getItemCustomColumns(ReportDatabase2 store, long companyId, String alias) {
		return fieldColumns(store, 4, companyId);
	}

	public static String getCustomerFieldList(ReportDatabase2 store, long companyId) {
		return fieldColumns(store, 3, companyId);
	}

	public static String getTransactionLineFieldList(ReportDatabase2 store, long companyId) {
		return fieldColumns(store, 2, companyId);
	}

	public static String getProjectFieldList(ReportDatabase2 store, long companyId) {
		return fieldColumns(store, 6, companyId);
	}

	// ---- custom end ----
}
