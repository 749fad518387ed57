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
		"CREATE TABLE taxcodes (_id INTEGER PRIMARY KEY AUTOINCREMENT, companyid INTEGER NOT NULL, name TEXT NOT NULL, displayname TEXT, rate REAL, datecreated INTEGER)",
		// -- company end --
		// -- home --
		// -- home end --
		// -- contacts --
		// -- contacts end --
		// -- items --
		"CREATE TABLE item (_id INTEGER PRIMARY KEY AUTOINCREMENT, companyid INTEGER NOT NULL, itemcompany INTEGER, itemid TEXT NOT NULL, description TEXT, category INTEGER, itemtype INTEGER DEFAULT 1, retailprice REAL DEFAULT 0, purchaseprice REAL DEFAULT 0, poprice REAL DEFAULT 0, purchasedesc TEXT, pricingunit TEXT, istaxable INTEGER DEFAULT 0, itemtaxcode TEXT, onhand REAL DEFAULT 0, availableqty REAL DEFAULT 0, barcode TEXT, sku TEXT, itempicurl TEXT, isinactive INTEGER DEFAULT 0, flagged INTEGER DEFAULT 0, forsale INTEGER DEFAULT 1, supplier INTEGER, item_externalid TEXT, notes TEXT, datecreated INTEGER, lastupdated INTEGER)",
		"CREATE TABLE category (_id INTEGER PRIMARY KEY AUTOINCREMENT, companyid INTEGER NOT NULL, name TEXT NOT NULL, type INTEGER DEFAULT 1, issystem INTEGER DEFAULT 0, datecreated INTEGER)",
		"CREATE TABLE pricelevel (_id INTEGER PRIMARY KEY AUTOINCREMENT, companyid INTEGER NOT NULL, pl_name TEXT NOT NULL, pl_desc TEXT, pl_pct REAL DEFAULT 0, pl_iscustom INTEGER DEFAULT 0, pl_isbase INTEGER DEFAULT 0, issystem INTEGER DEFAULT 0, datecreated INTEGER)",
		"CREATE TABLE vendorprice (_id INTEGER PRIMARY KEY AUTOINCREMENT, companyid INTEGER NOT NULL, itemid INTEGER NOT NULL, entityid INTEGER, vp_code TEXT, vp_price REAL DEFAULT 0, datecreated INTEGER)",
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
		"CREATE TABLE reports (_id INTEGER PRIMARY KEY AUTOINCREMENT, companyid INTEGER NOT NULL, rpt_title TEXT NOT NULL, rpt_type INTEGER NOT NULL, rpt_criteria TEXT, rpt_parent INTEGER DEFAULT 0, rpt_dboard INTEGER DEFAULT 0, rpt_summarycount INTEGER DEFAULT 0, issystem INTEGER DEFAULT 0, datecreated INTEGER)",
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
	private static final String ITEM_SELECT = "SELECT item.*, category.name AS CATEGORY_NAME FROM item LEFT JOIN category ON category._id = item.category";

	private Cursor itemQuery(String where, String[] args, String order) {
		return getReadableDatabase().rawQuery(ITEM_SELECT + " WHERE " + where + (order == null ? " ORDER BY item.itemid COLLATE NOCASE" : order), args);
	}

	private static String like(String text) {
		return "%" + (text == null ? "" : text.trim()) + "%";
	}

	public Cursor getAllItems(CompanySettings settings, Boolean activeOnly) {
		return searchItems(settings, null, activeOnly);
	}

	/**
	 * Items whose code, description or barcode contain the text; only active ones when activeOnly.
	 */
	public Cursor searchItems(CompanySettings settings, String text, Boolean activeOnly) {
		return itemQuery("item.companyid = ? AND (item.itemid LIKE ? OR item.description LIKE ? OR item.barcode LIKE ?)"
				+ (activeOnly != null && activeOnly ? " AND item.isinactive = 0" : ""),
				new String[] { String.valueOf(settings.getCompanyId()), like(text), like(text), like(text) }, null);
	}

	public Cursor searchItemsByCategory(CompanySettings settings, long categoryId, String text, Boolean activeOnly) {
		return itemQuery("item.companyid = ? AND item.category = ? AND (item.itemid LIKE ? OR item.description LIKE ? OR item.barcode LIKE ?)"
				+ (activeOnly != null && activeOnly ? " AND item.isinactive = 0" : ""),
				new String[] { String.valueOf(settings.getCompanyId()), String.valueOf(categoryId), like(text), like(text), like(text) }, null);
	}

	/**
	 * Active items for a picker, of one type when itemType is given.
	 */
	public Cursor searchItemsByType(CompanySettings settings, String text, String itemType, boolean showAvailable, boolean showOnHand) {
		return searchItemsByCategoryAndType(settings, 0, text, itemType, showAvailable, showOnHand);
	}

	public Cursor searchItemsByCategoryAndType(CompanySettings settings, long categoryId, String text, String itemType,
			boolean showAvailable, boolean showOnHand) {
		java.util.ArrayList<String> args = new java.util.ArrayList<String>();
		args.add(String.valueOf(settings.getCompanyId()));
		StringBuilder where = new StringBuilder("item.companyid = ? AND item.isinactive = 0");
		if (categoryId > 0) {
			where.append(" AND item.category = ?");
			args.add(String.valueOf(categoryId));
		}
		if (itemType != null && itemType.trim().length() > 0) {
			where.append(" AND item.itemtype = ?");
			args.add(itemType.trim());
		}
		where.append(" AND (item.itemid LIKE ? OR item.description LIKE ? OR item.barcode LIKE ?)");
		args.add(like(text));
		args.add(like(text));
		args.add(like(text));
		return itemQuery(where.toString(), args.toArray(new String[args.size()]), null);
	}

	public Cursor getItem(long id) {
		Cursor c = itemQuery("item._id = ?", new String[] { String.valueOf(id) }, "");
		c.moveToFirst();
		return c;
	}

	public Cursor getItemCursor(long id) {
		return getItem(id);
	}

	public Cursor fetchItem(long id) {
		return getItem(id);
	}

	/**
	 * Adds an item for the company in itemcompany (the one in use when absent); returns its id.
	 */
	public long insertItem(ContentValues values) {
		ContentValues v = new ContentValues(values);
		v.remove("_id");
		Long company = v.getAsLong("itemcompany");
		if (company == null) {
			company = getCompanySettings().getCompanyId();
			v.put("itemcompany", company);
		}
		v.put("companyid", company);
		if (v.get("category") == null || v.getAsLong("category") <= 0) {
			v.put("category", getDefaultCategoryId(String.valueOf(company)));
		}
		long now = System.currentTimeMillis();
		v.put("datecreated", now);
		v.put("lastupdated", now);
		return getWritableDatabase().insert("item", null, v);
	}

	/**
	 * Saves the given columns of the item whose _id is in the values.
	 */
	public void updateItem(ContentValues values) {
		ContentValues v = new ContentValues(values);
		long id = v.getAsLong("_id");
		v.remove("_id");
		if (v.containsKey("itemcompany")) {
			v.put("companyid", v.getAsLong("itemcompany"));
		}
		v.put("lastupdated", System.currentTimeMillis());
		getWritableDatabase().update("item", v, "_id = ?", new String[] { String.valueOf(id) });
	}

	public void saveItem(ContentValues values) {
		if (values.containsKey("_id")) {
			updateItem(values);
		} else {
			insertItem(values);
		}
	}

	/**
	 * An item used on a transaction line or an item receipt is kept for its history.
	 */
	public boolean canDeleteItem(long id) {
		String[] args = { String.valueOf(id) };
		String[] tables = { "transactionline", "receiptline" };
		for (String table : tables) {
			if (hasTableNamed(table) && queryCount("SELECT COUNT(*) FROM " + table + " WHERE itemid = ?", args) > 0) {
				return false;
			}
		}
		return true;
	}

	public boolean deleteItem(long id) {
		if (!canDeleteItem(id)) {
			throw new IllegalStateException("This item is used in transactions and cannot be deleted.");
		}
		SQLiteDatabase db = getWritableDatabase();
		db.delete("vendorprice", "itemid = ?", new String[] { String.valueOf(id) });
		return db.delete("item", "_id = ?", new String[] { String.valueOf(id) }) > 0;
	}

	/**
	 * Copies the item under a new code ("Copy of ..."); returns the new id.
	 */
	public long copyItem(long id) {
		Cursor c = getItem(id);
		try {
			if (c.getCount() == 0) {
				return 0;
			}
			ContentValues v = new ContentValues();
			for (int i = 0; i < c.getColumnCount(); i++) {
				String name = c.getColumnName(i);
				if ("_id".equals(name) || "CATEGORY_NAME".equals(name) || c.isNull(i)) {
					continue;
				}
				int type = c.getType(i);
				if (type == Cursor.FIELD_TYPE_INTEGER) {
					v.put(name, c.getLong(i));
				} else if (type == Cursor.FIELD_TYPE_FLOAT) {
					v.put(name, c.getDouble(i));
				} else {
					v.put(name, c.getString(i));
				}
			}
			v.put("itemid", "Copy of " + v.getAsString("itemid"));
			return insertItem(v);
		} finally {
			c.close();
		}
	}

	public boolean addStock(long id, double qty) {
		getWritableDatabase().execSQL("UPDATE item SET onhand = IFNULL(onhand, 0) + ?, availableqty = IFNULL(availableqty, 0) + ?, lastupdated = ? WHERE _id = ?",
				new Object[] { qty, qty, System.currentTimeMillis(), id });
		return queryCount("SELECT COUNT(*) FROM item WHERE _id = ?", new String[] { String.valueOf(id) }) > 0;
	}

	public boolean resetStock(long id, double qty) {
		getWritableDatabase().execSQL("UPDATE item SET availableqty = IFNULL(availableqty, 0) + ? - IFNULL(onhand, 0), onhand = ?, lastupdated = ? WHERE _id = ?",
				new Object[] { qty, qty, System.currentTimeMillis(), id });
		return queryCount("SELECT COUNT(*) FROM item WHERE _id = ?", new String[] { String.valueOf(id) }) > 0;
	}

	public void setItemPicture(long id, String path) {
		ContentValues v = new ContentValues();
		v.put("itempicurl", path);
		getWritableDatabase().update("item", v, "_id = ?", new String[] { String.valueOf(id) });
	}

	/**
	 * Another item of the company (not exceptId) with this barcode.
	 */
	public Cursor findItemByBarcode(long companyId, String barcode, long exceptId) {
		return itemQuery("item.companyid = ? AND item.barcode = ? AND item._id <> ?",
				new String[] { String.valueOf(companyId), barcode, String.valueOf(exceptId) }, null);
	}

	public Cursor findItemsByBarcode(long companyId, String barcode, Long exceptId) {
		return findItemByBarcode(companyId, barcode, exceptId == null ? 0 : exceptId);
	}

	// Categories: each company has one system category, Uncategorized, made on first use.

	public Long findCategoryId(String companyId) {
		Cursor c = getReadableDatabase().rawQuery("SELECT _id FROM category WHERE companyid = ? AND issystem = 1 ORDER BY _id LIMIT 1",
				new String[] { companyId });
		try {
			return c.moveToFirst() ? Long.valueOf(c.getLong(0)) : null;
		} finally {
			c.close();
		}
	}

	public long getDefaultCategoryId(String companyId) {
		Long id = findCategoryId(companyId);
		if (id != null) {
			return id;
		}
		ContentValues v = new ContentValues();
		v.put("companyid", Long.parseLong(companyId));
		v.put("name", context.getString(com.ixnelio.android.mobilebiz.trial.R.string.data_uncategorized));
		v.put("type", 1);
		v.put("issystem", 1);
		v.put("datecreated", System.currentTimeMillis());
		return getWritableDatabase().insert("category", null, v);
	}

	/**
	 * The id of the company's category with this name; null when there is none.
	 */
	public Long getCategoryId(String name) {
		Cursor c = getReadableDatabase().rawQuery("SELECT _id FROM category WHERE companyid = ? AND name = ?",
				new String[] { String.valueOf(getCompanySettings().getCompanyId()), name });
		try {
			return c.moveToFirst() ? Long.valueOf(c.getLong(0)) : null;
		} finally {
			c.close();
		}
	}

	public Cursor queryCategories(CompanySettings settings, String text) {
		getDefaultCategoryId(String.valueOf(settings.getCompanyId()));
		return getReadableDatabase().rawQuery("SELECT * FROM category WHERE companyid = ? AND name LIKE ? ORDER BY issystem DESC, name COLLATE NOCASE",
				new String[] { String.valueOf(settings.getCompanyId()), like(text) });
	}

	public Cursor getCategories(CompanySettings settings, String text) {
		return queryCategories(settings, text);
	}

	public Cursor getCategoryCursor() {
		return queryCategories(getCompanySettings(), null);
	}

	public Cursor queryById(long id) {
		return getReadableDatabase().rawQuery("SELECT * FROM category WHERE _id = ?", new String[] { String.valueOf(id) });
	}

	public Cursor getCategory(long id) {
		Cursor c = queryById(id);
		c.moveToFirst();
		return c;
	}

	public long countCategoryByName(CompanySettings settings, String name) {
		return queryCount("SELECT COUNT(*) FROM category WHERE companyid = ? AND name = ? COLLATE NOCASE",
				new String[] { String.valueOf(settings.getCompanyId()), name.trim() });
	}

	public long addCategory(CompanySettings settings, int type, String name) {
		ContentValues v = new ContentValues();
		v.put("companyid", settings.getCompanyId());
		v.put("name", name.trim());
		v.put("type", type);
		v.put("datecreated", System.currentTimeMillis());
		return getWritableDatabase().insert("category", null, v);
	}

	public boolean updateCategory(long id, String name) {
		ContentValues v = new ContentValues();
		v.put("name", name.trim());
		return getWritableDatabase().update("category", v, "_id = ?", new String[] { String.valueOf(id) }) > 0;
	}

	public boolean hasItemsInCategory(long id) {
		return queryCount("SELECT COUNT(*) FROM item WHERE category = ?", new String[] { String.valueOf(id) }) > 0;
	}

	/**
	 * Deletes a category; its items move to the company's Uncategorized category.
	 */
	public void deleteById(ReportDatabase2 store, long id) {
		Cursor c = queryById(id);
		try {
			if (!c.moveToFirst() || AppUtils.getBoolean(c, "issystem")) {
				return;
			}
			long uncategorized = getDefaultCategoryId(String.valueOf(AppUtils.getLong(c, "companyid")));
			SQLiteDatabase db = getWritableDatabase();
			db.execSQL("UPDATE item SET category = ? WHERE category = ?", new Object[] { uncategorized, id });
			db.delete("category", "_id = ?", new String[] { String.valueOf(id) });
		} finally {
			c.close();
		}
	}

	protected long queryCount(String sql, String[] args) {
		Cursor c = getReadableDatabase().rawQuery(sql, args);
		try {
			return c.moveToFirst() ? c.getLong(0) : 0;
		} finally {
			c.close();
		}
	}

	protected boolean hasTableNamed(String table) {
		return queryCount("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?", new String[] { table }) > 0;
	}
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
	/**
	 * The companies with their display name (co_name setting, else the company row's name) and
	 * whether each is the default one (the first company, made with the store).
	 */
	public Cursor getCompanies() {
		return getReadableDatabase().rawQuery("SELECT c._id, COALESCE(s.value, c.name) AS co_name,"
				+ " CASE WHEN c._id = (SELECT MIN(_id) FROM company) THEN 1 ELSE 0 END AS co_isdefault"
				+ " FROM company c LEFT JOIN settings s ON s.companyid = c._id AND s.name = ? ORDER BY c._id",
				new String[] { "co_name" });
	}

	public long getDefaultCompanyId() {
		Cursor c = getReadableDatabase().rawQuery("SELECT MIN(_id) FROM company", null);
		try {
			return c.moveToFirst() ? c.getLong(0) : -1;
		} finally {
			c.close();
		}
	}

	public CompanySettings getCompany(long id, boolean current) {
		return current ? getCompanySettings() : new CompanySettings(this, id);
	}

	public CompanySettings loadCompany(Long id) {
		return id == null || id <= 0 ? getCompanySettings() : new CompanySettings(this, id);
	}

	public CompanySettings getCurrentCompany() {
		return getCompanySettings();
	}

	/**
	 * Makes the company the one in use; the choice is kept in the preferences (current_company).
	 */
	public synchronized void setCurrentCompany(long id) {
		companySettings = new CompanySettings(this, id);
		android.preference.PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putLong("current_company", id).commit();
	}

	/**
	 * Adds a company and saves the given co_* values as its settings; returns the new id.
	 */
	public long addCompany(ContentValues values, CompanySettings from) {
		ContentValues row = new ContentValues();
		String name = values.getAsString("co_name");
		row.put("name", name == null ? "" : name);
		row.put("datecreated", System.currentTimeMillis());
		long id = getWritableDatabase().insert("company", null, row);
		if (id > 0) {
			updateCompany(id, values);
		}
		return id;
	}

	/**
	 * Saves each value but _id as a setting of the company; co_name also renames the company row.
	 */
	public boolean updateCompany(long companyId, ContentValues values) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			for (String key : values.keySet()) {
				if (!"_id".equals(key)) {
					writeSetting(companyId, key, values.getAsString(key));
				}
			}
			if (values.containsKey("co_name")) {
				ContentValues row = new ContentValues();
				row.put("name", values.getAsString("co_name"));
				db.update("company", row, "_id = ?", new String[] { String.valueOf(companyId) });
			}
			db.setTransactionSuccessful();
			return true;
		} finally {
			db.endTransaction();
		}
	}

	public void updateCompanyField(Long companyId, String name, String value) {
		writeSetting(companyId, name, value);
	}

	public void setLocale(CompanySettings settings, String locale) {
		settings.saveSetting("co_locale", locale);
	}

	/**
	 * The tables whose rows belong to a company (they have a companyid column), settings left out.
	 */
	private java.util.List<String> companyTables() {
		java.util.List<String> tables = new java.util.ArrayList<String>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT IN ('settings', 'company', 'android_metadata', 'sqlite_sequence')", null);
		try {
			while (c.moveToNext()) {
				if (tableColumns(c.getString(0)).contains("companyid")) {
					tables.add(c.getString(0));
				}
			}
		} finally {
			c.close();
		}
		return tables;
	}

	private java.util.List<String> tableColumns(String table) {
		java.util.List<String> columns = new java.util.ArrayList<String>();
		Cursor c = getReadableDatabase().rawQuery("PRAGMA table_info(" + table + ")", null);
		try {
			while (c.moveToNext()) {
				columns.add(c.getString(c.getColumnIndex("name")));
			}
		} finally {
			c.close();
		}
		return columns;
	}

	/**
	 * Deletes a company. Without withRecords it refuses (AppException) while records belong to it;
	 * with it, its records go too. The default company is never deleted.
	 */
	public boolean deleteCompany(long companyId, boolean withRecords) throws AppException {
		if (companyId == getDefaultCompanyId()) {
			return false;
		}
		String[] args = new String[] { String.valueOf(companyId) };
		SQLiteDatabase db = getWritableDatabase();
		java.util.List<String> tables = companyTables();
		if (!withRecords) {
			for (String table : tables) {
				if (android.database.DatabaseUtils.queryNumEntries(db, table, "companyid = ?", args) > 0) {
					throw new AppException("Records are associated with this company");
				}
			}
		}
		db.beginTransaction();
		try {
			for (String table : tables) {
				db.delete(table, "companyid = ?", args);
			}
			db.delete("settings", "companyid = ?", args);
			int n = db.delete("company", "_id = ?", args);
			db.setTransactionSuccessful();
			if (companySettings != null && companySettings.getId() == companyId) {
				setCurrentCompany(getDefaultCompanyId());
			}
			return n > 0;
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Copies into the company in use what another company has: its settings (name and contact
	 * details left out), its lists (tax codes and the other list tables), customers and items.
	 */
	public void copyCompany(long fromId, boolean settings, boolean lists, boolean customers, boolean items) {
		long toId = getCompanySettings().getId();
		if (fromId == toId) {
			return;
		}
		SQLiteDatabase db = getWritableDatabase();
		String[] from = new String[] { String.valueOf(fromId) };
		db.beginTransaction();
		try {
			if (settings) {
				Cursor c = db.rawQuery("SELECT name, value FROM settings WHERE companyid = ? AND name NOT IN ('co_name', 'co_slogan', 'co_address', 'co_phone', 'co_email', 'co_website', 'co_firststeps')", from);
				try {
					while (c.moveToNext()) {
						writeSetting(toId, c.getString(0), c.getString(1));
					}
				} finally {
					c.close();
				}
			}
			for (String table : companyTables()) {
				boolean isList = table.equals("taxcodes") || table.equals("terms") || table.equals("paymethods")
						|| table.equals("pricelevels") || table.equals("categories") || table.equals("statuses");
				boolean copy = (lists && isList) || (customers && (table.equals("entity") || table.equals("contacts")))
						|| (items && (table.equals("item") || table.equals("items")));
				if (copy) {
					copyRows(db, table, fromId, toId);
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	private void copyRows(SQLiteDatabase db, String table, long fromId, long toId) {
		StringBuilder cols = new StringBuilder();
		for (String col : tableColumns(table)) {
			if (!col.equals("_id") && !col.equals("companyid")) {
				cols.append(", ").append(col);
			}
		}
		db.execSQL("INSERT INTO " + table + " (companyid" + cols + ") SELECT ?" + cols + " FROM " + table
				+ " WHERE companyid = ?", new Object[] { toId, fromId });
	}

	public Cursor getTaxCodes(CompanySettings settings) {
		return getReadableDatabase().rawQuery("SELECT _id, name, displayname, rate FROM taxcodes WHERE companyid = ? ORDER BY name",
				new String[] { String.valueOf(settings.getId()) });
	}

	public Cursor queryTaxCodes(CompanySettings settings) {
		return getTaxCodes(settings);
	}

	public Cursor getTaxCodeCursor(CompanySettings settings) {
		return getTaxCodes(settings);
	}

	public Cursor searchTaxCodes(CompanySettings settings, String pattern) {
		String like = "%" + (pattern == null ? "" : pattern) + "%";
		return getReadableDatabase().rawQuery("SELECT _id, name, displayname, rate FROM taxcodes WHERE companyid = ?"
				+ " AND (name LIKE ? OR displayname LIKE ?) ORDER BY name", new String[] { String.valueOf(settings.getId()), like, like });
	}

	/**
	 * One tax code, the cursor on its row.
	 */
	public Cursor getTaxCode(long id) {
		Cursor c = getReadableDatabase().rawQuery("SELECT _id, name, displayname, rate FROM taxcodes WHERE _id = ?",
				new String[] { String.valueOf(id) });
		c.moveToFirst();
		return c;
	}

	public Cursor queryTaxCode(Long id) {
		return getTaxCode(id);
	}

	public long createTaxCode(ContentValues values, long companyId) {
		ContentValues row = new ContentValues(values);
		row.put("companyid", companyId);
		row.put("datecreated", System.currentTimeMillis());
		return getWritableDatabase().insert("taxcodes", null, row);
	}

	public void updateTaxCode(ContentValues values) {
		ContentValues row = new ContentValues(values);
		long id = row.getAsLong("_id");
		row.remove("_id");
		getWritableDatabase().update("taxcodes", row, "_id = ?", new String[] { String.valueOf(id) });
	}

	public void deleteTaxCode(long id) {
		getWritableDatabase().delete("taxcodes", "_id = ?", new String[] { String.valueOf(id) });
	}

	// ---- company end ----
	// ---- documents ----
	// ---- documents end ----
	// ---- reports ----
	/**
	 * The reports every company starts with (type, title): sales register, monthly taxes, items sold,
	 * payment register, item inventory and item profitability details. They can be copied but not
	 * deleted.
	 */
	private static final Object[][] SYSTEM_REPORTS = { { 1, "Sales Register" }, { 2, "Monthly Taxes" },
			{ 4, "Items Sold" }, { 6, "Payment Register" }, { 7, "Item Inventory" }, { 8, "Item Profitability Details" } };

	private void ensureSystemReports(long companyId) {
		SQLiteDatabase db = getWritableDatabase();
		String[] args = { String.valueOf(companyId) };
		if (android.database.DatabaseUtils.queryNumEntries(db, "reports", "companyid = ? AND issystem = 1", args) > 0) {
			return;
		}
		for (Object[] r : SYSTEM_REPORTS) {
			ContentValues row = new ContentValues();
			row.put("companyid", companyId);
			row.put("rpt_type", (Integer) r[0]);
			row.put("rpt_title", (String) r[1]);
			row.put("issystem", 1);
			row.put("datecreated", System.currentTimeMillis());
			db.insert("reports", null, row);
		}
	}

	/** The settings of the company, read afresh. */
	public CompanySettings getSettings(long companyId) {
		return loadCompany(companyId);
	}

	/** Saves one setting of the company; true once written. */
	public boolean updateValue(long companyId, String name, String value) {
		writeSetting(companyId, name, value);
		return true;
	}

	/** Settings are read from the store on each use, so the company in use only needs to be the one kept. */
	public void refreshCompany(long companyId) {
		if (getCompanySettings().getId() == companyId) {
			setCurrentCompany(companyId);
		}
	}

	/** The company's saved reports, system ones first, then by title. */
	public Cursor getReports(long companyId) {
		ensureSystemReports(companyId);
		return getReadableDatabase().rawQuery("SELECT * FROM reports WHERE companyid = ? ORDER BY issystem DESC, rpt_title COLLATE NOCASE",
				new String[] { String.valueOf(companyId) });
	}

	public Cursor getReportsCursor(long companyId) {
		return getReports(companyId);
	}

	/** The company's reports, all of them or only those of the given types. */
	public Cursor queryReports(long companyId, long[] types) {
		ensureSystemReports(companyId);
		StringBuilder sql = new StringBuilder("SELECT * FROM reports WHERE companyid = ?");
		String[] args = new String[1 + (types == null ? 0 : types.length)];
		args[0] = String.valueOf(companyId);
		if (types != null) {
			sql.append(" AND rpt_type IN (");
			for (int i = 0; i < types.length; i++) {
				sql.append(i == 0 ? "?" : ",?");
				args[i + 1] = String.valueOf(types[i]);
			}
			sql.append(")");
		}
		return getReadableDatabase().rawQuery(sql.append(" ORDER BY _id").toString(), args);
	}

	public Cursor queryReportsByIds(long companyId, java.util.List<String> ids) {
		StringBuilder sql = new StringBuilder("SELECT * FROM reports WHERE companyid = ? AND _id IN (");
		String[] args = new String[1 + ids.size()];
		args[0] = String.valueOf(companyId);
		for (int i = 0; i < ids.size(); i++) {
			sql.append(i == 0 ? "?" : ",?");
			args[i + 1] = ids.get(i);
		}
		return getReadableDatabase().rawQuery(sql.append(") ORDER BY _id").toString(), args);
	}

	/** The company's first report of the type (the system one), 0 when there is none. */
	public long getReportIdByType(long companyId, int type) {
		ensureSystemReports(companyId);
		Cursor c = getReadableDatabase().rawQuery("SELECT _id FROM reports WHERE companyid = ? AND rpt_type = ? ORDER BY issystem DESC, _id LIMIT 1",
				new String[] { String.valueOf(companyId), String.valueOf(type) });
		try {
			return c.moveToFirst() ? c.getLong(0) : 0;
		} finally {
			c.close();
		}
	}

	public Cursor getReport(long id) {
		return getReadableDatabase().rawQuery("SELECT * FROM reports WHERE _id = ?", new String[] { String.valueOf(id) });
	}

	public Cursor getReportCursor(long id) {
		return getReport(id);
	}

	/** Adds a report; its company comes as rpt_company (or companyid). Returns the new id, -1 on failure. */
	public long insertReport(ContentValues values) {
		ContentValues row = new ContentValues(values);
		if (row.containsKey("rpt_company")) {
			row.put("companyid", row.getAsLong("rpt_company"));
			row.remove("rpt_company");
		}
		row.remove("_id");
		row.put("issystem", 0);
		row.put("datecreated", System.currentTimeMillis());
		return getWritableDatabase().insert("reports", null, row);
	}

	/** Saves the given columns of the report whose _id is among the values. */
	public boolean updateReport(ContentValues values) {
		ContentValues row = new ContentValues(values);
		Long id = row.getAsLong("_id");
		if (id == null) {
			return false;
		}
		row.remove("_id");
		if (row.containsKey("rpt_company")) {
			row.put("companyid", row.getAsLong("rpt_company"));
			row.remove("rpt_company");
		}
		return getWritableDatabase().update("reports", row, "_id = ?", new String[] { String.valueOf(id) }) > 0;
	}

	/** Deletes a saved report; system reports stay. */
	public boolean deleteReport(long id) {
		return getWritableDatabase().delete("reports", "_id = ? AND issystem = 0", new String[] { String.valueOf(id) }) > 0;
	}

	/** Copies a report (title + " (copy)") into the company; returns the copy's id, -1 when the report is missing. */
	public long copyReport(long id, long companyId) {
		Cursor c = getReport(id);
		try {
			if (!c.moveToFirst()) {
				return -1;
			}
			ContentValues row = new ContentValues();
			row.put("companyid", companyId);
			row.put("rpt_title", c.getString(c.getColumnIndexOrThrow("rpt_title")) + " (copy)");
			row.put("rpt_type", c.getInt(c.getColumnIndexOrThrow("rpt_type")));
			row.put("rpt_criteria", c.getString(c.getColumnIndexOrThrow("rpt_criteria")));
			row.put("rpt_parent", id);
			row.put("rpt_dboard", 0);
			row.put("rpt_summarycount", c.getInt(c.getColumnIndexOrThrow("rpt_summarycount")));
			return insertReport(row);
		} finally {
			c.close();
		}
	}

	private boolean toggleReportFlag(long id, String column) {
		getWritableDatabase().execSQL("UPDATE reports SET " + column + " = 1 - COALESCE(" + column + ", 0) WHERE _id = ?",
				new Object[] { id });
		Cursor c = getReadableDatabase().rawQuery("SELECT " + column + " FROM reports WHERE _id = ?", new String[] { String.valueOf(id) });
		try {
			return c.moveToFirst() && c.getInt(0) == 1;
		} finally {
			c.close();
		}
	}

	/** Shows the report on the home screen, or takes it off. */
	public void toggleDashboard(long id) {
		toggleReportFlag(id, "rpt_dboard");
	}

	public void toggleReportDashboard(long id) {
		toggleReportFlag(id, "rpt_dboard");
	}

	/** Shows the report's number of results on the home screen, or hides it. */
	public void toggleSummaryCount(long id) {
		toggleReportFlag(id, "rpt_summarycount");
	}

	public void toggleReportSummaryCount(long id) {
		toggleReportFlag(id, "rpt_summarycount");
	}

	public boolean toggleShowResultCount(long id) {
		return toggleReportFlag(id, "rpt_summarycount");
	}

	/** The reports shown on the home screen. */
	public Cursor getDashboardReports(long companyId) {
		ensureSystemReports(companyId);
		return getReadableDatabase().rawQuery("SELECT * FROM reports WHERE companyid = ? AND rpt_dboard = 1 ORDER BY rpt_title COLLATE NOCASE",
				new String[] { String.valueOf(companyId) });
	}

	/**
	 * The number of records a report covers: payments for the payment register (type 6), items for the
	 * inventory (7), transactions for the others; 0 while those records' table does not exist yet.
	 */
	public long getSummaryCount(long id, long companyId) {
		Cursor c = getReport(id);
		int type;
		try {
			if (!c.moveToFirst()) {
				return 0;
			}
			type = c.getInt(c.getColumnIndexOrThrow("rpt_type"));
		} finally {
			c.close();
		}
		String table = type == 6 ? "payments" : type == 7 ? "items" : "transactions";
		SQLiteDatabase db = getReadableDatabase();
		if (android.database.DatabaseUtils.queryNumEntries(db, "sqlite_master", "type = 'table' AND name = ?", new String[] { table }) == 0) {
			return 0;
		}
		return android.database.DatabaseUtils.queryNumEntries(db, table, "companyid = ?", new String[] { String.valueOf(companyId) });
	}
	// ---- reports end ----
	// ---- backup ----
	// ---- backup end ----
	// ---- data ----
	// ---- data end ----
	// ---- custom ----
	// ---- custom end ----
}
