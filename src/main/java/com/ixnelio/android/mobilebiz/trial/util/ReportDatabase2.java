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
		"CREATE TABLE entity (_id INTEGER PRIMARY KEY AUTOINCREMENT, companyid INTEGER NOT NULL, entityid TEXT NOT NULL, entityexternalid TEXT, contactid TEXT, email TEXT, phone TEXT, iscompany INTEGER DEFAULT 0, iscustomer INTEGER DEFAULT 0, isvendor INTEGER DEFAULT 0, istaxable INTEGER DEFAULT 0, taxcode INTEGER, custprice INTEGER, terms INTEGER, termdays TEXT, addr1 TEXT, addr2 TEXT, city TEXT, state TEXT, country TEXT, zip TEXT, datecreated INTEGER, lastupdated INTEGER)",
		"CREATE TABLE project (_id INTEGER PRIMARY KEY AUTOINCREMENT, companyid INTEGER NOT NULL, pr_entity INTEGER, pr_name TEXT NOT NULL, pr_desc TEXT, pr_status INTEGER, pr_startdate INTEGER, pr_enddate INTEGER, pr_contact TEXT, pr_phone TEXT, pr_email TEXT, pr_billto TEXT, pr_shipto TEXT, datecreated INTEGER, lastupdated INTEGER)",
		"CREATE TABLE note (_id INTEGER PRIMARY KEY AUTOINCREMENT, companyid INTEGER NOT NULL, refid INTEGER NOT NULL, reftype TEXT, note TEXT, date INTEGER, notetype INTEGER DEFAULT 0, ispublic INTEGER DEFAULT 0, position INTEGER)",
		"CREATE TABLE task (_id INTEGER PRIMARY KEY AUTOINCREMENT, companyid INTEGER NOT NULL, t_entity INTEGER, t_transaction INTEGER, t_title TEXT NOT NULL, t_desc TEXT, t_startdate INTEGER, t_enddate INTEGER, t_status INTEGER, t_priority INTEGER DEFAULT 2, t_datecompleted INTEGER, datecreated INTEGER)",
		// -- contacts end --
		// -- items --
		// -- items end --
		// -- sales --
		// -- sales end --
		// -- extras --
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
	private static ReportDatabase2 current;

	{
		current = this;
	}

	/**
	 * The store opened last (the app has one); the static list helpers (ListDataStore) use it.
	 */
	public static ReportDatabase2 getCurrent() {
		return current;
	}

	/**
	 * True when the store has the named table; joins to other areas' tables are made only then.
	 */
	public boolean hasTable(String table) {
		Cursor c = getReadableDatabase().rawQuery("SELECT 1 FROM sqlite_master WHERE type = 'table' AND name = ?",
				new String[] { table });
		try {
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}

	/**
	 * Rows of a table whose column holds the id; 0 when the table does not exist.
	 */
	public int countRows(String table, String column, long id) {
		if (!hasTable(table)) {
			return 0;
		}
		Cursor c = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + table + " WHERE " + column + " = ?",
				new String[] { String.valueOf(id) });
		try {
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	private static final String[] CONTACT_COLUMNS = { "entityid", "entityexternalid", "contactid", "email", "phone",
			"iscompany", "iscustomer", "isvendor", "istaxable", "taxcode", "custprice", "terms", "termdays", "addr1",
			"addr2", "city", "state", "country", "zip" };

	/**
	 * One contact with its bill-to address (billto), tax code (TAXCODE_ID, name, rate) and price
	 * level (pl_name, pl_pct).
	 */
	public Cursor queryContact(long id) {
		boolean taxcodes = hasTable("taxcode");
		boolean levels = hasTable("pricelevel");
		String sql = "SELECT e.*, replace(replace(trim(ifnull(e.addr1, '') || char(10) || ifnull(e.addr2, '') || char(10)"
				+ " || trim(ifnull(e.city, '') || ' ' || ifnull(e.state, '') || ' ' || ifnull(e.zip, '')) || char(10)"
				+ " || ifnull(e.country, ''), char(10)), char(10) || char(10), char(10)), char(10) || char(10), char(10)) AS billto, "
				+ (taxcodes ? "t._id AS TAXCODE_ID, t.name AS name, t.rate AS rate, " : "NULL AS TAXCODE_ID, NULL AS name, NULL AS rate, ")
				+ (levels ? "p.pl_name AS pl_name, p.pl_pct AS pl_pct" : "NULL AS pl_name, NULL AS pl_pct")
				+ " FROM entity e"
				+ (taxcodes ? " LEFT JOIN taxcode t ON t._id = e.taxcode" : "")
				+ (levels ? " LEFT JOIN pricelevel p ON p._id = e.custprice" : "")
				+ " WHERE e._id = ?";
		return getReadableDatabase().rawQuery(sql, new String[] { String.valueOf(id) });
	}

	public Cursor getContactCursor(long id) {
		return queryContact(id);
	}

	public Cursor getContact(long id) {
		return queryContact(id);
	}

	public Cursor getCustomer(long id) {
		return queryContact(id);
	}

	public Cursor fetchCustomer(long id) {
		return queryContact(id);
	}

	private ContentValues contactValues(ContentValues values) {
		ContentValues row = new ContentValues();
		for (String column : CONTACT_COLUMNS) {
			if (values.containsKey(column)) {
				row.put(column, values.getAsString(column));
			}
		}
		row.put("lastupdated", System.currentTimeMillis());
		return row;
	}

	/**
	 * Adds a contact for the company given as entitycompany (the one in use when absent).
	 */
	public long addContact(ContentValues values) {
		ContentValues row = contactValues(values);
		Long company = values.getAsLong("entitycompany");
		row.put("companyid", company != null ? company.longValue() : getCompanySettings().getCompanyId());
		row.put("datecreated", System.currentTimeMillis());
		return getWritableDatabase().insertOrThrow("entity", null, row);
	}

	public boolean updateContact(ContentValues values) {
		return getWritableDatabase().update("entity", contactValues(values), "_id = ?",
				new String[] { values.getAsString("_id") }) > 0;
	}

	/**
	 * Transactions, payments and projects of a contact; a contact that has any is kept.
	 */
	public int countContactUses(long id) {
		return countRows("transactions", "entity", id) + countRows("payment", "entity", id)
				+ countRows("project", "pr_entity", id);
	}

	public Boolean getDeleteState(long id) {
		return Boolean.valueOf(countContactUses(id) == 0);
	}

	public boolean isCustomerLocked(long id) {
		return id > 0 && countRows("transactions", "entity", id) + countRows("project", "pr_entity", id) > 0;
	}

	public boolean isVendorLocked(long id) {
		return false;
	}

	/**
	 * Deletes a contact with its notes and tasks; refused while records use it.
	 */
	public boolean deleteContact(long id) throws AppException {
		if (countContactUses(id) > 0) {
			throw new AppException("This contact has transactions, payments or projects and cannot be deleted.");
		}
		SQLiteDatabase db = getWritableDatabase();
		String[] args = new String[] { String.valueOf(id) };
		db.delete("note", "refid = ? AND reftype IN ('1', '2', 'customer', 'vendor')", args);
		db.delete("task", "t_entity = ?", args);
		return db.delete("entity", "_id = ?", args) > 0;
	}

	/**
	 * Customers (type 2) or vendors (type 1) of a company whose name, email or phone holds the
	 * text (all when it is empty), by name.
	 */
	public Cursor queryContacts(long companyId, int type, String filter) {
		String role = type == 1 ? "isvendor" : "iscustomer";
		String like = "%" + (filter == null ? "" : filter.trim()) + "%";
		return getReadableDatabase().rawQuery("SELECT _id, entityid, iscompany, email, phone FROM entity"
				+ " WHERE companyid = ? AND " + role + " = 1 AND (entityid LIKE ? OR ifnull(email, '') LIKE ? OR ifnull(phone, '') LIKE ?)"
				+ " ORDER BY entityid COLLATE NOCASE",
				new String[] { String.valueOf(companyId), like, like, like });
	}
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
