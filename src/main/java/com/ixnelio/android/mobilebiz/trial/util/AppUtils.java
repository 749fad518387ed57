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

	/**
	 * Opens the e-mail apps' chooser with the message and its attachment; the result comes back to
	 * the activity with the request code.
	 */
	public static void sendEmail(Activity activity, String[] to, String[] cc, String[] bcc, String subject, String body,
			File attachment, boolean isHtml, String chooserTitle, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_SEND);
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
		if (attachment != null) {
			intent.putExtra(Intent.EXTRA_STREAM, android.net.Uri.fromFile(attachment));
		}
		activity.startActivityForResult(Intent.createChooser(intent, isEmpty(chooserTitle) ? "Send mail..." : chooserTitle),
				requestCode);
	}

	// ---- backup end ----
	// ---- data ----
	// ---- data end ----
	// ---- custom ----
	// ---- custom end ----
}
