package com.ixnelio.android.mobilebiz.trial.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Date;

/**
 * The app's SQLite store: one database file, every record keyed by its company (companyid). Tables
 * and columns carry the names the screens read from cursors and put in ContentValues.
 */
public class ReportDatabase2 extends SQLiteOpenHelper {
	public static final String DATABASE_NAME = "mobilebiz.db";
	private static final int DATABASE_VERSION = 1;

	private static final String[] SCHEMA = {
		// -- company --
		"CREATE TABLE company (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, datecreated INTEGER)",
		"CREATE TABLE settings (_id INTEGER PRIMARY KEY AUTOINCREMENT, companyid INTEGER NOT NULL, name TEXT NOT NULL, value TEXT, UNIQUE (companyid, name))",
		// -- company end --
		// -- home --
		// -- home end --
		// -- contacts --
		// -- contacts end --
		// -- items --
		// -- items end --
		// -- sales --
		// -- sales end --
		// -- extras --
		"CREATE TABLE memorize (_id INTEGER PRIMARY KEY AUTOINCREMENT, mem_co INTEGER NOT NULL, mem_name TEXT, mem_action INTEGER, mem_freq INTEGER, mem_refid INTEGER, mem_reftype TEXT, mem_nextdate INTEGER, mem_lastcreated INTEGER)",
		// -- extras end --
		// -- payments --
		// -- payments end --
		// -- documents --
		// -- documents end --
		// -- reports --
		// -- reports end --
		// -- backup --
		// -- backup end --
		// -- data --
		// -- data end --
		// -- custom --
		// -- custom end --
	};

	protected final Context context;
	private CompanySettings companySettings;

	public ReportDatabase2(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (String sql : SCHEMA) {
			db.execSQL(sql);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * The settings of the company in use, made on first use; the first company is created here
	 * when the store has none.
	 */
	public synchronized CompanySettings getCompanySettings() {
		if (companySettings == null) {
			SQLiteDatabase db = getWritableDatabase();
			long id;
			Cursor c = db.rawQuery("SELECT _id FROM company ORDER BY _id LIMIT 1", null);
			try {
				id = c.moveToFirst() ? c.getLong(0) : -1;
			} finally {
				c.close();
			}
			if (id < 0) {
				ContentValues values = new ContentValues();
				values.put("name", "My Company");
				values.put("datecreated", System.currentTimeMillis());
				id = db.insertOrThrow("company", null, values);
			}
			companySettings = new CompanySettings(this, id);
		}
		return companySettings;
	}

	public CompanySettings getSessionState() {
		return getCompanySettings();
	}

	/**
	 * Reads one company setting; null when it was never saved.
	 */
	public String readSetting(long companyId, String name) {
		Cursor c = getReadableDatabase().rawQuery("SELECT value FROM settings WHERE companyid = ? AND name = ?",
				new String[] { String.valueOf(companyId), name });
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	public void writeSetting(long companyId, String name, String value) {
		ContentValues values = new ContentValues();
		values.put("companyid", companyId);
		values.put("name", name);
		values.put("value", value);
		getWritableDatabase().insertWithOnConflict("settings", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	// ---- home ----
	// ---- home end ----
	// ---- contacts ----
	// ---- contacts end ----
	// ---- items ----
	// ---- items end ----
	// ---- sales ----
	// ---- sales end ----
	// ---- extras ----

	/**
	 * Memorized records of the company whose next date falls on or before the last day given, with
	 * one of the actions (1 remind, 2 don't remind, 3 enter automatically).
	 */
	public Cursor queryDueRecords(long companyId, Date from, Date to, int[] actions) {
		StringBuilder in = new StringBuilder();
		String[] args = new String[actions.length + 2];
		args[0] = String.valueOf(companyId);
		args[1] = String.valueOf(AppUtils.normalizeDate(to).getTime() + 86399999L);
		for (int i = 0; i < actions.length; i++) {
			in.append(i == 0 ? "?" : ",?");
			args[i + 2] = String.valueOf(actions[i]);
		}
		return getReadableDatabase().rawQuery("SELECT * FROM memorize WHERE mem_co = ? AND mem_nextdate IS NOT NULL AND mem_nextdate <= ? AND mem_action IN ("
				+ in + ") ORDER BY mem_nextdate", args);
	}

	public long countDueRecords(CompanySettings settings, Date from, Date to, int[] actions) {
		Cursor c = queryDueRecords(settings.getCompanyId(), from, to, actions);
		try {
			return c.getCount();
		} finally {
			c.close();
		}
	}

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
