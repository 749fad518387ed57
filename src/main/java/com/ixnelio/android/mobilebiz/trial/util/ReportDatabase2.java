package com.ixnelio.android.mobilebiz.trial.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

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
		// -- extras end --
		// -- payments --
		"CREATE TABLE paymethod (_id INTEGER PRIMARY KEY AUTOINCREMENT, companyid INTEGER NOT NULL, name TEXT NOT NULL, description TEXT, issystem INTEGER DEFAULT 0, isdefault INTEGER DEFAULT 0, externalid TEXT, exttype TEXT)",
		"CREATE TABLE payterm (_id INTEGER PRIMARY KEY AUTOINCREMENT, companyid INTEGER NOT NULL, t_co INTEGER, t_name TEXT NOT NULL, t_days INTEGER DEFAULT 0, t_desc TEXT, issystem INTEGER DEFAULT 0)",
		"CREATE TABLE payment (_id INTEGER PRIMARY KEY AUTOINCREMENT, companyid INTEGER NOT NULL, trantype TEXT DEFAULT 'customerpayment', tranid TEXT, entity INTEGER, paymethod INTEGER, linkid INTEGER, trandate INTEGER, tranduedate INTEGER, tranamount REAL DEFAULT 0, tranmemo TEXT, transtatus INTEGER DEFAULT 0, payagent TEXT, payref TEXT, datecreated INTEGER, lastupdated INTEGER)",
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
	// ---- extras end ----
	// ---- payments ----

	// Payment methods (paymethod), payment terms (payterm) and customer payments (payment). A payment
	// is applied to one sale (linkid); the sale's balance due is its tranamount less its payments.

	public Cursor queryPaymethods(CompanySettings company) {
		return getReadableDatabase().rawQuery("SELECT * FROM paymethod WHERE companyid = ? ORDER BY name COLLATE NOCASE",
				new String[] { String.valueOf(company.getCompanyId()) });
	}

	public Cursor searchPaymethods(CompanySettings company, String text) {
		if (AppUtils.isEmpty(text)) {
			return queryPaymethods(company);
		}
		return getReadableDatabase().rawQuery("SELECT * FROM paymethod WHERE companyid = ? AND (name LIKE ? OR description LIKE ?) ORDER BY name COLLATE NOCASE",
				new String[] { String.valueOf(company.getCompanyId()), "%" + text + "%", "%" + text + "%" });
	}

	public Cursor getPaymentMethods(CompanySettings company) {
		return queryPaymethods(company);
	}

	public Cursor getPayMethods(CompanySettings company) {
		return queryPaymethods(company);
	}

	public Cursor getPaymethod(long id) {
		return getReadableDatabase().rawQuery("SELECT * FROM paymethod WHERE _id = ?", new String[] { String.valueOf(id) });
	}

	/**
	 * The company's default payment method (the one flagged isdefault, else the first by name),
	 * positioned on its row; the cash method is made when the company has none.
	 */
	public Cursor getDefaultPaymentMethod(long companyId) {
		String[] args = new String[] { String.valueOf(companyId) };
		Cursor c = getReadableDatabase().rawQuery("SELECT * FROM paymethod WHERE companyid = ? ORDER BY isdefault DESC, name COLLATE NOCASE LIMIT 1", args);
		if (!c.moveToFirst()) {
			c.close();
			ContentValues values = new ContentValues();
			values.put("companyid", companyId);
			values.put("name", "Cash");
			values.put("issystem", 1);
			values.put("isdefault", 1);
			getWritableDatabase().insertOrThrow("paymethod", null, values);
			c = getReadableDatabase().rawQuery("SELECT * FROM paymethod WHERE companyid = ? ORDER BY isdefault DESC, name COLLATE NOCASE LIMIT 1", args);
			c.moveToFirst();
		}
		return c;
	}

	public Cursor getDefaultPayMethod(long companyId) {
		return getDefaultPaymentMethod(companyId);
	}

	public long insertPaymethod(ContentValues values, CompanySettings company) {
		ContentValues row = new ContentValues(values);
		row.put("companyid", company.getCompanyId());
		return getWritableDatabase().insertOrThrow("paymethod", null, row);
	}

	public void updatePaymethod(ContentValues values) {
		ContentValues row = new ContentValues(values);
		String id = row.getAsString("_id");
		row.remove("_id");
		getWritableDatabase().update("paymethod", row, "_id = ?", new String[] { id });
	}

	/**
	 * Deletes a payment method. Unless forced, a method that payments use is refused; forced, the
	 * payments keep their amounts and lose the method.
	 */
	public void deletePaymethod(long id, boolean force) throws AppException {
		String[] args = new String[] { String.valueOf(id) };
		SQLiteDatabase db = getWritableDatabase();
		if (!force && android.database.DatabaseUtils.queryNumEntries(db, "payment", "paymethod = ?", args) > 0) {
			throw new AppException("The payment method is used by payments.");
		}
		ContentValues none = new ContentValues();
		none.put("paymethod", 0);
		db.update("payment", none, "paymethod = ?", args);
		db.delete("paymethod", "_id = ?", args);
	}

	public Cursor getPaymentTerms(long companyId) {
		return getReadableDatabase().rawQuery("SELECT * FROM payterm WHERE companyid = ? ORDER BY t_days, t_name COLLATE NOCASE",
				new String[] { String.valueOf(companyId) });
	}

	public Cursor searchPaymentTerms(long companyId, String text) {
		if (AppUtils.isEmpty(text)) {
			return getPaymentTerms(companyId);
		}
		return getReadableDatabase().rawQuery("SELECT * FROM payterm WHERE companyid = ? AND (t_name LIKE ? OR t_desc LIKE ?) ORDER BY t_days, t_name COLLATE NOCASE",
				new String[] { String.valueOf(companyId), "%" + text + "%", "%" + text + "%" });
	}

	/**
	 * One payment term, positioned on its row.
	 */
	public Cursor getPaymentTerm(long id) {
		Cursor c = getReadableDatabase().rawQuery("SELECT * FROM payterm WHERE _id = ?", new String[] { String.valueOf(id) });
		c.moveToFirst();
		return c;
	}

	public long insertPaymentTerm(ContentValues values) {
		ContentValues row = new ContentValues(values);
		row.put("companyid", row.getAsLong("t_co"));
		return getWritableDatabase().insertOrThrow("payterm", null, row);
	}

	public void updatePaymentTerm(ContentValues values) {
		ContentValues row = new ContentValues(values);
		String id = row.getAsString("_id");
		row.remove("_id");
		getWritableDatabase().update("payterm", row, "_id = ?", new String[] { id });
	}

	/**
	 * Deletes a payment term; a system term is refused unless forced.
	 */
	public void deletePaymentTerm(long id, boolean force) throws AppException {
		String[] args = new String[] { String.valueOf(id) };
		if (!force && android.database.DatabaseUtils.queryNumEntries(getReadableDatabase(), "payterm", "_id = ? AND issystem = 1", args) > 0) {
			throw new AppException("The payment term is a system term.");
		}
		getWritableDatabase().delete("payterm", "_id = ?", args);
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
