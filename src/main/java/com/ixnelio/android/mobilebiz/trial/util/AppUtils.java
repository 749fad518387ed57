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

	// ---- start end ----
	// ---- home ----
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

	private static final String UI = "com.ixnelio.android.mobilebiz.trial.ui.";

	/**
	 * Starts a screen of the ui package by its class name, with the extras given as key/value pairs.
	 */
	static void startScreen(Context context, String screen, Object... extras) {
		Intent intent = new Intent();
		intent.setClassName(context, UI + screen);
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

	public static void openLists(Activity activity) {
		startScreen(activity, "ListsMenu");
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

	public static void openPaymentMethods(Activity activity) {
		startScreen(activity, "PaymethodsActivity");
	}

	public static void showPaymentMethods(Activity activity) {
		openPaymentMethods(activity);
	}

	public static void newPaymethod(Activity activity) {
		startScreen(activity, "PaymethodEditActivity");
	}

	public static void openPaymethod(Activity activity, long id) {
		startScreen(activity, "PaymethodEditActivity", "id", id);
	}

	public static void openTerms(Activity activity) {
		startScreen(activity, "PaymentTermsActivity");
	}

	public static void addPaymentTerm(Activity activity) {
		startScreen(activity, "PaymentTermEditActivity");
	}

	public static void editPaymentTerm(Activity activity, long id) {
		startScreen(activity, "PaymentTermEditActivity", "id", id);
	}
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
