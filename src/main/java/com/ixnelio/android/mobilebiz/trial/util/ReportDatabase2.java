package com.ixnelio.android.mobilebiz.trial.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ixnelio.android.mobilebiz.model.results.BackupStatus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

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
		"CREATE TABLE entity (_id INTEGER PRIMARY KEY AUTOINCREMENT, companyid INTEGER NOT NULL, entityid TEXT NOT NULL, entityexternalid TEXT, contactid TEXT, email TEXT, phone TEXT, iscompany INTEGER DEFAULT 0, iscustomer INTEGER DEFAULT 0, isvendor INTEGER DEFAULT 0, istaxable INTEGER DEFAULT 0, taxcode INTEGER, custprice INTEGER, terms INTEGER, termdays TEXT, addr1 TEXT, addr2 TEXT, city TEXT, state TEXT, country TEXT, zip TEXT, datecreated INTEGER, lastupdated INTEGER)",
		"CREATE TABLE project (_id INTEGER PRIMARY KEY AUTOINCREMENT, companyid INTEGER NOT NULL, pr_entity INTEGER, pr_name TEXT NOT NULL, pr_desc TEXT, pr_status INTEGER, pr_startdate INTEGER, pr_enddate INTEGER, pr_contact TEXT, pr_phone TEXT, pr_email TEXT, pr_billto TEXT, pr_shipto TEXT, datecreated INTEGER, lastupdated INTEGER)",
		"CREATE TABLE note (_id INTEGER PRIMARY KEY AUTOINCREMENT, companyid INTEGER NOT NULL, refid INTEGER NOT NULL, reftype TEXT, note TEXT, date INTEGER, notetype INTEGER DEFAULT 0, ispublic INTEGER DEFAULT 0, position INTEGER)",
		"CREATE TABLE task (_id INTEGER PRIMARY KEY AUTOINCREMENT, companyid INTEGER NOT NULL, t_entity INTEGER, t_transaction INTEGER, t_title TEXT NOT NULL, t_desc TEXT, t_startdate INTEGER, t_enddate INTEGER, t_status INTEGER, t_priority INTEGER DEFAULT 2, t_datecompleted INTEGER, datecreated INTEGER)",
		// -- contacts end --
		// -- items --
		"CREATE TABLE item (_id INTEGER PRIMARY KEY AUTOINCREMENT, companyid INTEGER NOT NULL, itemcompany INTEGER, itemid TEXT NOT NULL, description TEXT, category INTEGER, itemtype INTEGER DEFAULT 1, retailprice REAL DEFAULT 0, purchaseprice REAL DEFAULT 0, poprice REAL DEFAULT 0, purchasedesc TEXT, pricingunit TEXT, istaxable INTEGER DEFAULT 0, itemtaxcode TEXT, onhand REAL DEFAULT 0, availableqty REAL DEFAULT 0, barcode TEXT, sku TEXT, itempicurl TEXT, isinactive INTEGER DEFAULT 0, flagged INTEGER DEFAULT 0, forsale INTEGER DEFAULT 1, supplier INTEGER, item_externalid TEXT, notes TEXT, datecreated INTEGER, lastupdated INTEGER)",
		"CREATE TABLE category (_id INTEGER PRIMARY KEY AUTOINCREMENT, companyid INTEGER NOT NULL, name TEXT NOT NULL, type INTEGER DEFAULT 1, issystem INTEGER DEFAULT 0, datecreated INTEGER)",
		"CREATE TABLE pricelevel (_id INTEGER PRIMARY KEY AUTOINCREMENT, companyid INTEGER NOT NULL, pl_name TEXT NOT NULL, pl_desc TEXT, pl_pct REAL DEFAULT 0, pl_iscustom INTEGER DEFAULT 0, pl_isbase INTEGER DEFAULT 0, issystem INTEGER DEFAULT 0, datecreated INTEGER)",
		"CREATE TABLE vendorprice (_id INTEGER PRIMARY KEY AUTOINCREMENT, companyid INTEGER NOT NULL, itemid INTEGER NOT NULL, entityid INTEGER, vp_code TEXT, vp_price REAL DEFAULT 0, datecreated INTEGER)",
		// -- items end --
		// -- sales --
		"CREATE TABLE transactions (_id INTEGER PRIMARY KEY AUTOINCREMENT, companyid INTEGER NOT NULL, trancompany INTEGER, trantype TEXT NOT NULL, tranid TEXT, tranno TEXT, entity INTEGER, trandate INTEGER, tranduedate INTEGER, transtatus INTEGER, tranprocessed INTEGER DEFAULT 0, tranmemo TEXT, billaddress TEXT, shipaddress TEXT, tranterms INTEGER, trantermdays INTEGER, tranproject INTEGER, trangrossamt REAL DEFAULT 0, trandiscount REAL DEFAULT 0, trantaxamt REAL DEFAULT 0, trantax2amt REAL DEFAULT 0, transhipamt REAL DEFAULT 0, tranamount REAL DEFAULT 0, trancost REAL DEFAULT 0, trantaxtype INTEGER DEFAULT 0, trantaxrate REAL DEFAULT 0, trantax2rate REAL DEFAULT 0, trantaxinc INTEGER DEFAULT 0, trantaxable INTEGER DEFAULT 1, applydisc REAL DEFAULT 0, applydiscpct REAL DEFAULT 0, applydisc_ispct INTEGER DEFAULT 0, applydiscb4tax INTEGER DEFAULT 0, tranexclude INTEGER DEFAULT 0, tranclosed INTEGER DEFAULT 0, tranvoid INTEGER DEFAULT 0, linkid TEXT, refid TEXT, signpath TEXT, signdate INTEGER, signedby TEXT, datecreated INTEGER, lastupdated INTEGER)",
		"CREATE TABLE transactionline (_id INTEGER PRIMARY KEY AUTOINCREMENT, companyid INTEGER NOT NULL, parent INTEGER NOT NULL, lineno INTEGER DEFAULT 0, item INTEGER, memo TEXT, quantity REAL DEFAULT 0, rate REAL DEFAULT 0, grossamt REAL DEFAULT 0, discount REAL DEFAULT 0, discountrate REAL DEFAULT 0, discountpct INTEGER DEFAULT 0, taxrate REAL DEFAULT 0, taxamt REAL DEFAULT 0, tax2rate REAL DEFAULT 0, tax2amt REAL DEFAULT 0, amount REAL DEFAULT 0, itemcost REAL DEFAULT 0, itemprice TEXT, itempricepct REAL, linelinkid INTEGER, linelinktype TEXT, datecreated INTEGER)",
		"CREATE TABLE numbersequence (_id INTEGER PRIMARY KEY AUTOINCREMENT, companyid INTEGER NOT NULL, trantype TEXT NOT NULL, prefix TEXT, suffix TEXT, nextno INTEGER DEFAULT 1, mindigits INTEGER DEFAULT 4, digitfiller TEXT DEFAULT '0', interval INTEGER DEFAULT 1, override INTEGER DEFAULT 0, UNIQUE (companyid, trantype))",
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

	// Price levels: every company has two built-in levels, Retail (the base, 0%) and Wholesale
	// (-10%), made on first use; a level's pl_pct is added to the item's sales price.

	private void ensurePriceLevels(long companyId) {
		if (queryCount("SELECT COUNT(*) FROM pricelevel WHERE companyid = ? AND issystem = 1", new String[] { String.valueOf(companyId) }) > 0) {
			return;
		}
		SQLiteDatabase db = getWritableDatabase();
		String[] names = { "Retail", "Wholesale" };
		double[] pcts = { 0, -10 };
		for (int i = 0; i < names.length; i++) {
			ContentValues v = new ContentValues();
			v.put("companyid", companyId);
			v.put("pl_name", names[i]);
			v.put("pl_pct", pcts[i]);
			v.put("pl_isbase", i == 0 ? 1 : 0);
			v.put("issystem", 1);
			v.put("datecreated", System.currentTimeMillis());
			db.insert("pricelevel", null, v);
		}
	}

	public Cursor searchPriceLevels(long companyId, String text) {
		ensurePriceLevels(companyId);
		return getReadableDatabase().rawQuery("SELECT * FROM pricelevel WHERE companyid = ? AND pl_name LIKE ? ORDER BY issystem DESC, pl_name COLLATE NOCASE",
				new String[] { String.valueOf(companyId), like(text) });
	}

	public Cursor getPriceLevels(long companyId) {
		return searchPriceLevels(companyId, null);
	}

	/**
	 * The company's price levels; the built-in ones first when systemFirst, else by name.
	 */
	public Cursor getPriceLevels(CompanySettings settings, boolean systemFirst) {
		ensurePriceLevels(settings.getCompanyId());
		return getReadableDatabase().rawQuery("SELECT * FROM pricelevel WHERE companyid = ? ORDER BY "
				+ (systemFirst ? "issystem DESC, " : "") + "pl_name COLLATE NOCASE", new String[] { String.valueOf(settings.getCompanyId()) });
	}

	public Cursor queryPriceLevels(CompanySettings settings, boolean systemFirst) {
		return getPriceLevels(settings, systemFirst);
	}

	public Cursor getPriceLevel(long id) {
		return getReadableDatabase().rawQuery("SELECT * FROM pricelevel WHERE _id = ?", new String[] { String.valueOf(id) });
	}

	public Cursor queryPriceLevelById(Long id) {
		return getPriceLevel(id == null ? 0 : id.longValue());
	}

	public long insertPriceLevel(ContentValues values, CompanySettings settings) {
		ContentValues v = new ContentValues(values);
		v.remove("_id");
		v.put("companyid", settings.getCompanyId());
		v.put("pl_iscustom", 1);
		v.put("datecreated", System.currentTimeMillis());
		return getWritableDatabase().insert("pricelevel", null, v);
	}

	public void updatePriceLevel(ContentValues values) {
		ContentValues v = new ContentValues(values);
		long id = v.getAsLong("_id");
		v.remove("_id");
		getWritableDatabase().update("pricelevel", v, "_id = ?", new String[] { String.valueOf(id) });
	}

	public void deletePriceLevel(long id) {
		getWritableDatabase().delete("pricelevel", "_id = ? AND issystem = 0", new String[] { String.valueOf(id) });
	}

	/**
	 * Built-in levels and levels given to a customer stay.
	 */
	public boolean isPriceLevelDeletable(long id) {
		String[] args = { String.valueOf(id) };
		if (queryCount("SELECT COUNT(*) FROM pricelevel WHERE _id = ? AND issystem = 0", args) == 0) {
			return false;
		}
		String[] tables = { "entity", "contact" };
		for (String table : tables) {
			if (hasTableNamed(table) && queryCount("SELECT COUNT(*) FROM pragma_table_info('" + table + "') WHERE name = 'custprice'", null) > 0
					&& queryCount("SELECT COUNT(*) FROM " + table + " WHERE custprice = ?", args) > 0) {
				return false;
			}
		}
		return true;
	}

	private PriceLevelInfo priceLevelInfo(Cursor c) {
		try {
			if (!c.moveToFirst()) {
				return null;
			}
			return new PriceLevelInfo(AppUtils.getLong(c, "_id"), AppUtils.getString(c, "pl_name"), AppUtils.getDouble(c, "pl_pct"));
		} finally {
			c.close();
		}
	}

	private PriceLevel builtInPriceLevel(long companyId, String name) {
		ensurePriceLevels(companyId);
		PriceLevelInfo info = priceLevelInfo(getReadableDatabase().rawQuery(
				"SELECT * FROM pricelevel WHERE companyid = ? AND issystem = 1 AND pl_name = ?", new String[] { String.valueOf(companyId), name }));
		return info == null ? null : new PriceLevel(info.getId(), info.getName(), info.getPercent());
	}

	public PriceLevel getRetailPriceLevel(long companyId) {
		return builtInPriceLevel(companyId, "Retail");
	}

	public PriceLevel getWholesalePriceLevel(long companyId) {
		return builtInPriceLevel(companyId, "Wholesale");
	}

	public PriceLevelInfo getPriceLevelById(Long id) {
		return priceLevelInfo(queryPriceLevelById(id));
	}

	public Cursor getBasePriceLevelCursor(long companyId) {
		ensurePriceLevels(companyId);
		return getReadableDatabase().rawQuery("SELECT * FROM pricelevel WHERE companyid = ? AND pl_isbase = 1 ORDER BY _id LIMIT 1",
				new String[] { String.valueOf(companyId) });
	}

	public PriceLevelInfo getBasePriceLevel(long companyId) {
		return priceLevelInfo(getBasePriceLevelCursor(companyId));
	}

	/**
	 * The level a new customer or sale line gets: the company's co_def_pricelevel, else the base level.
	 */
	public Cursor getDefaultPriceLevelCursor(long companyId) {
		String id = readSetting(companyId, "co_def_pricelevel");
		if (AppUtils.isNumber(id)) {
			Cursor c = getPriceLevel(Long.parseLong(id.trim()));
			if (c.getCount() > 0) {
				return c;
			}
			c.close();
		}
		return getBasePriceLevelCursor(companyId);
	}

	public Cursor queryDefaultPriceLevel(long companyId) {
		return getDefaultPriceLevelCursor(companyId);
	}

	public PriceLevelInfo getDefaultPriceLevel(long companyId) {
		return priceLevelInfo(getDefaultPriceLevelCursor(companyId));
	}

	/**
	 * The item's sales price on a price level; null when the item or the level is unknown.
	 */
	public Double getItemRate(String itemId, long priceLevelId) {
		if (!AppUtils.isNumber(itemId)) {
			return null;
		}
		Cursor item = getItem(Long.parseLong(itemId.trim()));
		try {
			if (item.getCount() == 0) {
				return null;
			}
			PriceLevelInfo level = getPriceLevelById(priceLevelId);
			double base = AppUtils.getDouble(item, "retailprice");
			return level == null ? null : Double.valueOf(Math.round(level.apply(base) * 100000) / 100000.0);
		} finally {
			item.close();
		}
	}

	/**
	 * The level of the company whose price for the item is the given rate; null when none gives it.
	 */
	public PriceLevelInfo findPriceLevelForRate(long companyId, String itemId, double rate) {
		Cursor c = getPriceLevels(getCompanySettings(), true);
		try {
			for (boolean ok = c.moveToFirst(); ok; ok = c.moveToNext()) {
				Double price = getItemRate(itemId, AppUtils.getLong(c, "_id"));
				if (price != null && Math.abs(price.doubleValue() - rate) < 0.000001) {
					return new PriceLevelInfo(AppUtils.getLong(c, "_id"), AppUtils.getString(c, "pl_name"), AppUtils.getDouble(c, "pl_pct"));
				}
			}
			return null;
		} finally {
			c.close();
		}
	}
	// ---- items end ----
	// ---- sales ----
	// Transactions (table transactions), their lines (transactionline) and numbering (numbersequence).

	private static final String TRANSACTION_SELECT = "SELECT t.*, t.entity AS ENTITY_ID, e.entityid, e.email, e.phone, e.termdays,"
			+ " s.name, s.name AS statusname, p.pr_name FROM transactions t LEFT JOIN entity e ON e._id = t.entity"
			+ " LEFT JOIN status s ON s._id = t.transtatus LEFT JOIN project p ON p._id = t.tranproject";

	public Cursor getTransaction(long id) {
		Cursor c = getReadableDatabase().rawQuery(TRANSACTION_SELECT + " WHERE t._id = ?", new String[] { String.valueOf(id) });
		c.moveToFirst();
		return c;
	}

	public Cursor fetchTransaction(long id) {
		return getTransaction(id);
	}

	/**
	 * The transactions of the company that match the list criteria (types, statuses, dates, customers,
	 * items, processed, excluded types, sort and limit) and the search text (number, customer, memo).
	 */
	public Cursor queryTransactions(com.ixnelio.android.mobilebiz.trial.ui.SalesFilterParams criteria, String constraint, long companyId) {
		StringBuilder where = new StringBuilder(" WHERE t.companyid = ?");
		java.util.ArrayList<String> args = new java.util.ArrayList<String>();
		args.add(String.valueOf(companyId));
		if (criteria != null) {
			inList(where, args, "t.trantype", split(criteria.getTitle().replace("'", "")));
			inList(where, args, "t.transtatus", split(criteria.getSubtitle()));
			inList(where, args, "t.entity", split(criteria.getStartLabel()));
			String[] excluded = split(criteria.getGroupFilter());
			for (String type : excluded) {
				where.append(" AND t.trantype <> ?");
				args.add(type);
			}
			String[] items = split(criteria.getEndLabel());
			if (items.length > 0) {
				where.append(" AND t._id IN (SELECT parent FROM transactionline WHERE item IN (").append(marks(items.length)).append("))");
				java.util.Collections.addAll(args, items);
			}
			String[] processed = split(criteria.getStatusFilter());
			if (processed.length == 1) {
				where.append(" AND IFNULL(t.tranprocessed, 0) = ?");
				args.add("T".equals(processed[0]) || "1".equals(processed[0]) || "true".equals(processed[0]) ? "1" : "0");
			}
			dateRanges(where, args, "t.trandate", criteria.getDateRanges());
			dateRanges(where, args, "t.tranduedate", criteria.getCompareRanges());
		}
		if (constraint != null && constraint.trim().length() > 0) {
			where.append(" AND (t.tranid LIKE ? OR e.entityid LIKE ? OR t.tranmemo LIKE ?)");
			String like = "%" + constraint.trim() + "%";
			args.add(like);
			args.add(like);
			args.add(like);
		}
		String order = criteria != null ? criteria.getOrangeName() : "";
		StringBuilder sql = new StringBuilder(TRANSACTION_SELECT).append(where).append(" ORDER BY ");
		sql.append(order != null && order.matches("[A-Za-z0-9_., ]+") ? order : "t.trandate DESC, t._id DESC");
		String max = criteria != null ? criteria.getPurpleName() : null;
		if (max != null && max.trim().matches("\\d+")) {
			sql.append(" LIMIT ").append(Integer.parseInt(max.trim()));
		}
		return getReadableDatabase().rawQuery(sql.toString(), args.toArray(new String[args.size()]));
	}

	private static String[] split(String value) {
		if (value == null || value.trim().length() == 0) {
			return new String[0];
		}
		String[] parts = value.split(",");
		for (int i = 0; i < parts.length; i++) {
			parts[i] = parts[i].trim();
		}
		return parts;
	}

	private static String marks(int count) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < count; i++) {
			b.append(i > 0 ? ",?" : "?");
		}
		return b.toString();
	}

	private static void inList(StringBuilder where, java.util.List<String> args, String column, String[] values) {
		if (values.length > 0) {
			where.append(" AND ").append(column).append(" IN (").append(marks(values.length)).append(")");
			java.util.Collections.addAll(args, values);
		}
	}

	private static void dateRanges(StringBuilder where, java.util.List<String> args, String column, java.util.List<java.util.Date[]> ranges) {
		StringBuilder or = new StringBuilder();
		for (java.util.Date[] range : ranges) {
			if (range == null || range.length < 2 || range[0] == null || range[1] == null) {
				continue;
			}
			or.append(or.length() > 0 ? " OR " : "").append("(").append(column).append(" BETWEEN ? AND ?)");
			args.add(String.valueOf(range[0].getTime()));
			args.add(String.valueOf(range[1].getTime()));
		}
		if (or.length() > 0) {
			where.append(" AND (").append(or).append(")");
		}
	}

	/**
	 * Inserts a transaction header; it takes the next number of its type unless the caller gave one
	 * (tranno). With countFromNewNumber the type's sequence goes on from the given number.
	 */
	public long insertTransaction(ContentValues values, boolean countFromNewNumber) {
		String type = values.getAsString("trantype");
		long companyId = getCompanySettings().getCompanyId();
		ContentValues row = new ContentValues(values);
		row.put("companyid", companyId);
		if (!row.containsKey("trancompany")) {
			row.put("trancompany", companyId);
		}
		String number = row.getAsString("tranno");
		NumberSequence sequence = getNumberSequence(type, companyId);
		if (number == null || number.trim().length() == 0) {
			number = sequence.format(sequence.getNextNo());
			sequence.advance(sequence.getNextNo());
		} else if (countFromNewNumber) {
			sequence.advance(NumberSequence.parseNumber(number));
		}
		saveNumberSequence(sequence);
		row.put("tranno", number);
		row.put("tranid", number);
		long now = System.currentTimeMillis();
		row.put("datecreated", now);
		row.put("lastupdated", now);
		if (!row.containsKey("trandate")) {
			row.put("trandate", now);
		}
		return getWritableDatabase().insert("transactions", null, row);
	}

	public void updateTransaction(ContentValues values, boolean countFromNewNumber, CompanySettings settings) {
		String number = values.getAsString("tranno");
		if (number != null && number.trim().length() > 0) {
			values.put("tranid", number);
			if (countFromNewNumber) {
				Cursor c = getTransaction(values.getAsLong("_id"));
				String type = c.moveToFirst() ? AppUtils.getString(c, "trantype") : values.getAsString("trantype");
				c.close();
				NumberSequence sequence = getNumberSequence(type, settings.getCompanyId());
				sequence.advance(NumberSequence.parseNumber(number));
				saveNumberSequence(sequence);
			}
		}
		updateTransaction(values);
	}

	public void updateTransaction(ReportDatabase2 store, ContentValues values) {
		updateTransaction(values);
	}

	/**
	 * Writes the header values of the row named by _id and works out its totals again.
	 */
	public boolean updateTransaction(ContentValues values) {
		ContentValues row = new ContentValues(values);
		long id = row.getAsLong("_id");
		row.remove("_id");
		row.put("lastupdated", System.currentTimeMillis());
		int count = getWritableDatabase().update("transactions", row, "_id = ?", new String[] { String.valueOf(id) });
		recalculateTransaction(id);
		return count > 0;
	}

	/**
	 * The number the next transaction of this type gets; with reserve the number is kept for the
	 * caller (it is only taken when the transaction is saved).
	 */
	public String getTransactionNumber(String type, CompanySettings settings, boolean reserve) {
		NumberSequence sequence = getNumberSequence(type, settings.getCompanyId());
		return sequence.format(sequence.getNextNo());
	}

	public NumberSequence getNumberSequence(String type, long companyId) {
		Cursor c = getReadableDatabase().rawQuery("SELECT * FROM numbersequence WHERE companyid = ? AND trantype = ?",
				new String[] { String.valueOf(companyId), type });
		try {
			if (c.moveToFirst()) {
				return new NumberSequence(companyId, type, AppUtils.getString(c, "prefix"), AppUtils.getString(c, "suffix"),
						AppUtils.getLong(c, "nextno"), AppUtils.getInt(c, "mindigits"), AppUtils.getString(c, "digitfiller"),
						AppUtils.getInt(c, "interval"), AppUtils.getBoolean(c, "override"));
			}
		} finally {
			c.close();
		}
		return new NumberSequence(companyId, type, NumberSequence.defaultPrefix(type), "", 1, 4, "0", 1, false);
	}

	private void saveNumberSequence(NumberSequence sequence) {
		ContentValues values = new ContentValues();
		values.put("companyid", sequence.getCompanyId());
		values.put("trantype", sequence.getType());
		values.put("prefix", sequence.getPrefix());
		values.put("suffix", sequence.getSuffix());
		values.put("nextno", sequence.getNextNo());
		values.put("mindigits", sequence.getMinDigits());
		values.put("digitfiller", sequence.getDigitFiller());
		values.put("interval", sequence.getInterval());
		values.put("override", sequence.isOverride() ? 1 : 0);
		getWritableDatabase().insertWithOnConflict("numbersequence", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * Saves the sequences of the numbering screen, keyed by transaction type (prefix, suffix, nextno,
	 * mindigits, digitfiller, interval, override).
	 */
	public void saveNumberSequences(java.util.Map<String, ContentValues> sequences) {
		long companyId = getCompanySettings().getCompanyId();
		for (java.util.Map.Entry<String, ContentValues> entry : sequences.entrySet()) {
			ContentValues v = entry.getValue();
			NumberSequence old = getNumberSequence(entry.getKey(), companyId);
			saveNumberSequence(new NumberSequence(companyId, entry.getKey(), v.getAsString("prefix"), v.getAsString("suffix"),
					NumberSequence.parseNumber(v.getAsString("nextno"), old.getNextNo()),
					(int) NumberSequence.parseNumber(v.getAsString("mindigits"), old.getMinDigits()), v.getAsString("digitfiller"),
					(int) NumberSequence.parseNumber(v.getAsString("interval"), old.getInterval()),
					"1".equals(v.getAsString("override")) || "T".equals(v.getAsString("override"))));
		}
	}

	public void deleteTransaction(long id) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			db.delete("transactionline", "parent = ?", new String[] { String.valueOf(id) });
			db.delete("transactions", "_id = ?", new String[] { String.valueOf(id) });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public boolean setTransactionProcessed(boolean processed, long id) {
		ContentValues values = new ContentValues();
		values.put("tranprocessed", processed ? 1 : 0);
		return getWritableDatabase().update("transactions", values, "_id = ?", new String[] { String.valueOf(id) }) > 0;
	}

	public boolean setProcessed(boolean processed, long id) {
		return setTransactionProcessed(processed, id);
	}

	private boolean setTransactionFlag(long id, String column, int value) {
		ContentValues values = new ContentValues();
		values.put(column, value);
		values.put("lastupdated", System.currentTimeMillis());
		return getWritableDatabase().update("transactions", values, "_id = ?", new String[] { String.valueOf(id) }) > 0;
	}

	public boolean voidTransaction(long companyId, long id, String type) {
		getWritableDatabase().execSQL("UPDATE transactionline SET quantity = 0, grossamt = 0, discount = 0, taxamt = 0, tax2amt = 0, amount = 0, itemcost = 0 WHERE parent = ?",
				new Object[] { id });
		boolean done = setTransactionFlag(id, "tranvoid", 1);
		recalculateTransaction(id);
		return done;
	}

	public boolean closeTransaction(long companyId, long id) {
		return setTransactionFlag(id, "tranclosed", 1);
	}

	public boolean reopenTransaction(long id) {
		return setTransactionFlag(id, "tranclosed", 0);
	}

	// Lines

	public Cursor getTransactionLines(long transactionId) {
		return getReadableDatabase().rawQuery("SELECT l.*, i.itemid, i.itemtype, i.description, i.pricingunit FROM transactionline l"
				+ " LEFT JOIN item i ON i._id = l.item WHERE l.parent = ? ORDER BY l.lineno, l._id", new String[] { String.valueOf(transactionId) });
	}

	public Cursor getTransactionLine(long lineId, Object unused) {
		Cursor c = getReadableDatabase().rawQuery("SELECT l.*, i.itemid, i.itemtype, i.description, i.pricingunit, i.onhand, i.availableqty FROM transactionline l"
				+ " LEFT JOIN item i ON i._id = l.item WHERE l._id = ?", new String[] { String.valueOf(lineId) });
		c.moveToFirst();
		return c;
	}

	public boolean addTransactionLine(CompanySettings settings, ContentValues values) {
		ContentValues row = new ContentValues(values);
		row.remove("_id");
		long parent = row.getAsLong("parent");
		row.put("companyid", settings.getCompanyId());
		row.put("datecreated", System.currentTimeMillis());
		Cursor c = getReadableDatabase().rawQuery("SELECT IFNULL(MAX(lineno), 0) + 1 FROM transactionline WHERE parent = ?", new String[] { String.valueOf(parent) });
		int next = c.moveToFirst() ? c.getInt(0) : 1;
		c.close();
		row.put("lineno", next);
		long id = getWritableDatabase().insert("transactionline", null, row);
		recalculateTransaction(parent);
		return id > 0;
	}

	public void updateTransactionLine(CompanySettings settings, ContentValues values) {
		ContentValues row = new ContentValues(values);
		long id = row.getAsLong("_id");
		row.remove("_id");
		getWritableDatabase().update("transactionline", row, "_id = ?", new String[] { String.valueOf(id) });
		recalculateTransaction(getLineParent(id));
	}

	private long getLineParent(long lineId) {
		Cursor c = getReadableDatabase().rawQuery("SELECT parent FROM transactionline WHERE _id = ?", new String[] { String.valueOf(lineId) });
		try {
			return c.moveToFirst() ? c.getLong(0) : -1;
		} finally {
			c.close();
		}
	}

	public void deleteLine(long lineId, String type, CompanySettings settings) {
		long parent = getLineParent(lineId);
		getWritableDatabase().delete("transactionline", "_id = ?", new String[] { String.valueOf(lineId) });
		recalculateTransaction(parent);
	}

	/**
	 * Moves a line one place up or down among the lines of its transaction.
	 */
	public void moveLine(long transactionId, long lineId, boolean up) {
		Cursor c = getReadableDatabase().rawQuery("SELECT _id FROM transactionline WHERE parent = ? ORDER BY lineno, _id",
				new String[] { String.valueOf(transactionId) });
		java.util.ArrayList<Long> ids = new java.util.ArrayList<Long>();
		while (c.moveToNext()) {
			ids.add(c.getLong(0));
		}
		c.close();
		int at = ids.indexOf(lineId);
		int to = up ? at - 1 : at + 1;
		if (at < 0 || to < 0 || to >= ids.size()) {
			return;
		}
		ids.remove(at);
		ids.add(to, lineId);
		for (int i = 0; i < ids.size(); i++) {
			getWritableDatabase().execSQL("UPDATE transactionline SET lineno = ? WHERE _id = ?", new Object[] { i + 1, ids.get(i) });
		}
	}

	public long getLineItemId(long lineId, CompanySettings settings) {
		Cursor c = getReadableDatabase().rawQuery("SELECT item FROM transactionline WHERE _id = ?", new String[] { String.valueOf(lineId) });
		try {
			return c.moveToFirst() ? c.getLong(0) : 0;
		} finally {
			c.close();
		}
	}

	/** Copies one line to the end of another transaction. */
	public boolean copyLine(long lineId, long toTransactionId, CompanySettings settings) {
		Cursor c = getReadableDatabase().rawQuery("SELECT * FROM transactionline WHERE _id = ?", new String[] { String.valueOf(lineId) });
		try {
			if (!c.moveToFirst()) {
				return false;
			}
			ContentValues values = lineValues(c);
			values.put("parent", toTransactionId);
			return addTransactionLine(settings, values);
		} finally {
			c.close();
		}
	}

	/** Copies all lines of a transaction to the end of another. */
	public boolean copyLines(long fromTransactionId, long toTransactionId, CompanySettings settings) {
		Cursor c = getReadableDatabase().rawQuery("SELECT * FROM transactionline WHERE parent = ? ORDER BY lineno, _id",
				new String[] { String.valueOf(fromTransactionId) });
		boolean done = true;
		try {
			while (c.moveToNext()) {
				ContentValues values = lineValues(c);
				values.put("parent", toTransactionId);
				done &= addTransactionLine(settings, values);
			}
		} finally {
			c.close();
		}
		return done;
	}

	private static ContentValues lineValues(Cursor c) {
		ContentValues values = new ContentValues();
		android.database.DatabaseUtils.cursorRowToContentValues(c, values);
		values.remove("_id");
		values.remove("lineno");
		return values;
	}

	/**
	 * Adds one line per item at the item's sales price (purchase price on purchase types), with the
	 * transaction's taxes applied to taxable items.
	 */
	public void addItems(CompanySettings settings, long transactionId, java.util.ArrayList<String> itemIds, double quantity) {
		Cursor t = getTransaction(transactionId);
		if (!t.moveToFirst()) {
			t.close();
			return;
		}
		String type = AppUtils.getString(t, "trantype");
		boolean taxable = AppUtils.getBoolean(t, "trantaxable");
		int taxType = AppUtils.getInt(t, "trantaxtype");
		taxType = taxable ? (taxType < 1 ? 2 : taxType) : 1;
		double rate1 = AppUtils.getDouble(t, "trantaxrate");
		double rate2 = AppUtils.getDouble(t, "trantax2rate");
		boolean inclusive = AppUtils.getBoolean(t, "trantaxinc");
		boolean b4tax = AppUtils.getBoolean(t, "applydiscb4tax");
		t.close();
		boolean purchase = TransactionTypes.isPurchase(type);
		for (String itemId : itemIds) {
			Cursor item = getReadableDatabase().rawQuery("SELECT * FROM item WHERE _id = ?", new String[] { itemId });
			if (item.moveToFirst()) {
				double price = purchase ? AppUtils.getDouble(item, "purchaseprice") : AppUtils.getDouble(item, "retailprice");
				double cost = AppUtils.getDouble(item, "purchaseprice");
				boolean itemTaxable = AppUtils.getBoolean(item, "istaxable") && taxType > 1;
				LineTotals totals = calculateLine(quantity, price, itemTaxable, itemTaxable, rate1, rate2, 0, false, b4tax, cost, cost,
						taxable, taxType, inclusive);
				ContentValues values = new ContentValues();
				values.put("parent", transactionId);
				values.put("item", Long.parseLong(itemId));
				values.put("memo", purchase && AppUtils.isNotEmpty(AppUtils.getString(item, "purchasedesc")) ? AppUtils.getString(item, "purchasedesc")
						: AppUtils.getString(item, "description"));
				values.put("quantity", quantity);
				values.put("rate", price);
				values.put("grossamt", totals.subtotal);
				values.put("amount", totals.total);
				values.put("taxrate", itemTaxable ? rate1 : 0);
				values.put("tax2rate", itemTaxable && taxType > 2 ? rate2 : 0);
				values.put("taxamt", totals.tax1);
				values.put("tax2amt", totals.tax2);
				values.put("itemcost", totals.cost);
				addTransactionLine(settings, values);
			}
			item.close();
		}
	}

	public boolean addLineItems(long companyId, long transactionId, java.util.ArrayList<String> itemIds, Double quantity) {
		addItems(getCompanySettings(), transactionId, itemIds, quantity == null ? 1 : quantity.doubleValue());
		return true;
	}

	/**
	 * One line's amounts. Tax type 1 is no tax, 2 one tax, 3 two taxes, 4 two taxes with the second
	 * taken on the first; with taxInclusive the rate holds the taxes, which are taken out of it.
	 */
	public static LineTotals calculateLine(double quantity, double rate, boolean taxable, boolean taxable2, double taxRate,
			double taxRate2, double discountValue, boolean percentDiscount, boolean discountBeforeTax, double purchasePrice,
			double itemCost, boolean transactionTaxable, int taxType, boolean taxInclusive) {
		LineTotals totals = new LineTotals();
		double gross = quantity * rate;
		double discount = percentDiscount ? gross * discountValue / 100.0 : discountValue;
		boolean tax1On = transactionTaxable && taxable && taxType >= 2;
		boolean tax2On = transactionTaxable && taxable2 && taxType >= 3;
		double r1 = tax1On ? taxRate / 100.0 : 0;
		double r2 = tax2On ? taxRate2 / 100.0 : 0;
		double base = discountBeforeTax ? gross - discount : gross;
		if (taxInclusive) {
			double factor = taxType == 4 ? (1 + r1) * (1 + r2) : 1 + r1 + r2;
			double net = base / factor;
			totals.tax1 = net * r1;
			totals.tax2 = taxType == 4 ? net * (1 + r1) * r2 : net * r2;
			totals.subtotal = gross;
			totals.total = gross - discount;
		} else {
			totals.tax1 = base * r1;
			totals.tax2 = taxType == 4 ? (base + totals.tax1) * r2 : base * r2;
			totals.subtotal = gross;
			totals.total = gross - discount + totals.tax1 + totals.tax2;
		}
		totals.discount = discount;
		totals.cost = quantity * (itemCost != 0 ? itemCost : purchasePrice);
		return totals;
	}

	/**
	 * Works out a transaction's totals from its lines and its own discount and shipping: trangrossamt
	 * is the lines' amount after line and sale discounts, trandiscount all discounts, trantaxamt and
	 * trantax2amt the taxes (lowered in proportion by a sale discount taken before tax) and tranamount
	 * what the customer owes.
	 */
	public void recalculateTransaction(long id) {
		Cursor t = getReadableDatabase().rawQuery("SELECT * FROM transactions WHERE _id = ?", new String[] { String.valueOf(id) });
		if (!t.moveToFirst()) {
			t.close();
			return;
		}
		boolean b4tax = AppUtils.getBoolean(t, "applydiscb4tax");
		boolean isPct = AppUtils.getBoolean(t, "applydisc_ispct");
		double pct = AppUtils.getDouble(t, "applydiscpct");
		double saleDiscount = AppUtils.getDouble(t, "applydisc");
		double shipping = AppUtils.getDouble(t, "transhipamt");
		boolean inclusive = AppUtils.getBoolean(t, "trantaxinc");
		t.close();
		Cursor s = getReadableDatabase().rawQuery("SELECT IFNULL(SUM(grossamt), 0), IFNULL(SUM(discount), 0), IFNULL(SUM(taxamt), 0),"
				+ " IFNULL(SUM(tax2amt), 0), IFNULL(SUM(itemcost), 0) FROM transactionline WHERE parent = ?", new String[] { String.valueOf(id) });
		s.moveToFirst();
		double lineNet = s.getDouble(0) - s.getDouble(1);
		double lineDiscount = s.getDouble(1);
		double tax1 = s.getDouble(2);
		double tax2 = s.getDouble(3);
		double cost = s.getDouble(4);
		s.close();
		if (isPct) {
			saleDiscount = pct / 100.0 * (b4tax || inclusive ? lineNet : lineNet + tax1 + tax2 + shipping);
		}
		if (b4tax && lineNet != 0 && !inclusive) {
			double factor = (lineNet - saleDiscount) / lineNet;
			tax1 *= factor;
			tax2 *= factor;
		}
		double gross = lineNet - saleDiscount;
		double total = inclusive ? gross + shipping : gross + tax1 + tax2 + shipping;
		ContentValues values = new ContentValues();
		values.put("applydisc", roundMoney(saleDiscount));
		values.put("trangrossamt", roundMoney(gross));
		values.put("trandiscount", roundMoney(lineDiscount + saleDiscount));
		values.put("trantaxamt", roundMoney(tax1));
		values.put("trantax2amt", roundMoney(tax2));
		values.put("tranamount", roundMoney(total));
		values.put("trancost", roundMoney(cost));
		getWritableDatabase().update("transactions", values, "_id = ?", new String[] { String.valueOf(id) });
	}

	private static double roundMoney(double value) {
		return Math.round(value * 100.0) / 100.0;
	}

	/**
	 * Sets the sale's tax type, rates, inclusive and taxable flags; with "applytolines" the rates go to
	 * every line, whose taxes are worked out again.
	 */
	public boolean applyTransactionTax(CompanySettings settings, ContentValues values) {
		ContentValues row = new ContentValues(values);
		boolean toLines = row.containsKey("applytolines") && Boolean.TRUE.equals(row.getAsBoolean("applytolines"));
		row.remove("applytolines");
		long id = row.getAsLong("_id");
		boolean done = updateTransaction(row);
		if (toLines) {
			retaxLines(id);
		}
		return done;
	}

	public boolean updateTransactionTax(ContentValues values) {
		long id = values.getAsLong("_id");
		boolean done = updateTransaction(values);
		retaxLines(id);
		return done;
	}

	private void retaxLines(long id) {
		Cursor t = getReadableDatabase().rawQuery("SELECT * FROM transactions WHERE _id = ?", new String[] { String.valueOf(id) });
		if (!t.moveToFirst()) {
			t.close();
			return;
		}
		boolean taxable = AppUtils.getBoolean(t, "trantaxable");
		int taxType = AppUtils.getInt(t, "trantaxtype");
		taxType = taxable ? (taxType < 1 ? 2 : taxType) : 1;
		double rate1 = AppUtils.getDouble(t, "trantaxrate");
		double rate2 = AppUtils.getDouble(t, "trantax2rate");
		boolean inclusive = AppUtils.getBoolean(t, "trantaxinc");
		boolean b4tax = AppUtils.getBoolean(t, "applydiscb4tax");
		t.close();
		Cursor c = getReadableDatabase().rawQuery("SELECT l.*, IFNULL(i.istaxable, 1) AS istaxable FROM transactionline l LEFT JOIN item i ON i._id = l.item WHERE l.parent = ?",
				new String[] { String.valueOf(id) });
		while (c.moveToNext()) {
			boolean lineTaxable = AppUtils.getBoolean(c, "istaxable") && taxType > 1;
			boolean pct = AppUtils.getBoolean(c, "discountpct");
			LineTotals totals = calculateLine(AppUtils.getDouble(c, "quantity"), AppUtils.getDouble(c, "rate"), lineTaxable, lineTaxable,
					rate1, rate2, pct ? AppUtils.getDouble(c, "discountrate") : AppUtils.getDouble(c, "discount"), pct, b4tax, 0,
					AppUtils.getDouble(c, "quantity") == 0 ? 0 : AppUtils.getDouble(c, "itemcost") / AppUtils.getDouble(c, "quantity"), taxable, taxType, inclusive);
			ContentValues values = new ContentValues();
			values.put("taxrate", lineTaxable ? rate1 : 0);
			values.put("tax2rate", lineTaxable && taxType > 2 ? rate2 : 0);
			values.put("taxamt", totals.tax1);
			values.put("tax2amt", totals.tax2);
			values.put("amount", totals.total);
			getWritableDatabase().update("transactionline", values, "_id = ?", new String[] { AppUtils.getString(c, "_id") });
		}
		c.close();
		recalculateTransaction(id);
	}

	// Copy and convert

	/**
	 * Copies a transaction and its lines as a new one of the given type, dated today, with a new
	 * number; linked keeps the source's id in linkid (a conversion). Returns the new id, or -1.
	 */
	private long copyAs(long id, String newType, boolean linked) {
		Cursor c = getReadableDatabase().rawQuery("SELECT * FROM transactions WHERE _id = ?", new String[] { String.valueOf(id) });
		ContentValues values = new ContentValues();
		try {
			if (!c.moveToFirst()) {
				return -1;
			}
			android.database.DatabaseUtils.cursorRowToContentValues(c, values);
		} finally {
			c.close();
		}
		String oldType = values.getAsString("trantype");
		long today = System.currentTimeMillis();
		Long date = values.getAsLong("trandate");
		Long due = values.getAsLong("tranduedate");
		values.put("tranduedate", due != null && date != null ? today + (due - date) : today);
		values.put("trandate", today);
		for (String column : new String[] { "_id", "tranid", "tranno", "tranprocessed", "tranclosed", "tranvoid", "signpath", "signdate", "signedby", "refid", "linkid" }) {
			values.remove(column);
		}
		values.put("trantype", newType);
		if (!newType.equals(oldType)) {
			values.remove("transtatus");
		}
		if (linked) {
			values.put("linkid", String.valueOf(id));
		}
		long newId = insertTransaction(values, false);
		if (newId > 0) {
			copyLines(id, newId, getCompanySettings());
			recalculateTransaction(newId);
		}
		return newId;
	}

	public long copyTransaction(long id, long companyId, boolean linked) {
		Cursor c = getReadableDatabase().rawQuery("SELECT trantype FROM transactions WHERE _id = ?", new String[] { String.valueOf(id) });
		String type = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return type == null ? -1 : copyAs(id, type, linked);
	}

	private long convert(long id, String newType) {
		long newId = copyAs(id, newType, true);
		if (newId > 0) {
			setTransactionFlag(id, "tranclosed", 1);
			setTransactionProcessed(true, id);
		}
		return newId;
	}

	public long convertToInvoice(long companyId, long id) {
		return convert(id, TransactionTypes.INVOICE);
	}

	public long convertToSalesOrder(long companyId, long id) {
		return convert(id, TransactionTypes.SALES_ORDER);
	}

	public long convertEstimateToInvoice(long companyId, long id) {
		return convert(id, TransactionTypes.INVOICE);
	}

	public long convertOrderToInvoice(long companyId, long id) {
		return convert(id, TransactionTypes.INVOICE);
	}

	public long convertEstimateToCashSale(long companyId, long id) {
		return convert(id, TransactionTypes.CASH_SALE);
	}

	public long convertOrderToCashSale(long companyId, long id) {
		return convert(id, TransactionTypes.CASH_SALE);
	}

	/** The transactions made from this one (by conversion). */
	public Cursor getConvertedTransaction(long id) {
		return getReadableDatabase().rawQuery("SELECT * FROM transactions WHERE linkid = ? ORDER BY _id DESC", new String[] { String.valueOf(id) });
	}

	// Edition limits of the trial

	public static final int TRIAL_LIMIT_PER_TYPE = 10;

	/** Purchase types belong to the pro edition. */
	public boolean isProOnlyType(String type) {
		return TransactionTypes.isPurchase(type);
	}

	public boolean isProTransactionType(String type) {
		return isProOnlyType(type);
	}

	/** The trial keeps at most ten transactions of each type. */
	public boolean isTrialLimitReached(String type) {
		Cursor c = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM transactions WHERE companyid = ? AND trantype = ?",
				new String[] { String.valueOf(getCompanySettings().getCompanyId()), type });
		try {
			return c.moveToFirst() && c.getInt(0) >= TRIAL_LIMIT_PER_TYPE;
		} finally {
			c.close();
		}
	}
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
		String table = type == 6 ? "payment" : type == 7 ? "item" : "transactions";
		SQLiteDatabase db = getReadableDatabase();
		if (android.database.DatabaseUtils.queryNumEntries(db, "sqlite_master", "type = 'table' AND name = ?", new String[] { table }) == 0) {
			return 0;
		}
		return android.database.DatabaseUtils.queryNumEntries(db, table, "companyid = ?", new String[] { String.valueOf(companyId) });
	}
	// Sales figures by period for the charts: invoices and cash sales that are not void, grouped by
	// day, week, month, quarter or year of their date; the period parts come as plain numbers
	// ("3", not "03").

	private static final String SALES_PERIOD_COLUMNS = "SELECT CAST(strftime('%Y', d) AS INTEGER) AS year,"
			+ " CAST(strftime('%m', d) AS INTEGER) AS month, CAST(strftime('%d', d) AS INTEGER) AS day,"
			+ " CAST(strftime('%W', d) AS INTEGER) AS week, (CAST(strftime('%m', d) AS INTEGER) + 2) / 3 AS quarter,"
			+ " SUM(tranamount) AS totalsales, SUM(tranamount) AS totalamt, SUM(trantaxamt + trantax2amt) AS totaltax,"
			+ " SUM(trancost) AS totalcost, SUM(tranamount - trantaxamt - trantax2amt - trancost) AS grossprofit,"
			+ " SUM(CASE WHEN trantype = 'cashsale' THEN tranamount ELSE 0 END) AS totalpayment,"
			+ " COUNT(*) AS totalcount, COUNT(*) AS salescount"
			+ " FROM (SELECT *, datetime(trandate / 1000, 'unixepoch', 'localtime') AS d FROM transactions"
			+ " WHERE companyid = ? AND trantype IN ('invoice', 'cashsale') AND IFNULL(tranvoid, 0) = 0 AND trandate BETWEEN ? AND ?)";

	private static String salesPeriodGroup(String period) {
		if ("day".equals(period)) {
			return " GROUP BY year, month, day ORDER BY year, month, day";
		}
		if ("week".equals(period)) {
			return " GROUP BY year, week ORDER BY year, week";
		}
		if ("quarter".equals(period)) {
			return " GROUP BY year, quarter ORDER BY year, quarter";
		}
		if ("year".equals(period)) {
			return " GROUP BY year ORDER BY year";
		}
		return " GROUP BY year, month ORDER BY year, month";
	}

	/** Sales totals by period between the two dates (both days included). */
	public Cursor getSalesTotals(long companyId, Date from, Date to, String period) {
		return getReadableDatabase().rawQuery(SALES_PERIOD_COLUMNS + salesPeriodGroup(period), new String[] {
				String.valueOf(companyId), String.valueOf(AppUtils.normalizeDate(from).getTime()),
				String.valueOf(AppUtils.normalizeDate(to).getTime() + 86399999L) });
	}

	public Cursor queryMonthlySales(long companyId, Date from, Date to, String period) {
		return getSalesTotals(companyId, from, to, period);
	}

	/** Sales totals by period of the year and the year before it (the comparison chart). */
	public Cursor getSalesSummary(long companyId, String period, Integer year) {
		java.util.Calendar cal = java.util.Calendar.getInstance();
		cal.clear();
		cal.set(year.intValue() - 1, java.util.Calendar.JANUARY, 1);
		Date from = cal.getTime();
		cal.set(year.intValue(), java.util.Calendar.DECEMBER, 31);
		return getSalesTotals(companyId, from, cal.getTime(), period);
	}
	/**
	 * The columns of a table as report fields (type 7 for amounts, 5 for whole numbers, 1 for text);
	 * its id and company columns left out. Empty when the table does not exist.
	 */
	private java.util.ArrayList<ReportField> reportFields(String table) {
		java.util.ArrayList<ReportField> fields = new java.util.ArrayList<ReportField>();
		Cursor c = getReadableDatabase().rawQuery("PRAGMA table_info(" + table + ")", null);
		try {
			while (c.moveToNext()) {
				String name = c.getString(c.getColumnIndexOrThrow("name"));
				String type = c.getString(c.getColumnIndexOrThrow("type"));
				if (!"_id".equals(name) && !"companyid".equals(name)) {
					int fieldType = "REAL".equalsIgnoreCase(type) ? 7 : "INTEGER".equalsIgnoreCase(type) ? 5 : 1;
					fields.add(new ReportField(table + "." + name, name, name, fieldType));
				}
			}
		} finally {
			c.close();
		}
		return fields;
	}

	public java.util.ArrayList<ReportField> getTransactionFields(long companyId) {
		return reportFields("transactions");
	}

	public java.util.ArrayList<ReportField> getTableFields(long companyId) {
		return reportFields("transactions");
	}

	public java.util.ArrayList<ReportField> getTransactionLineFields(long companyId) {
		return reportFields("transactionline");
	}

	public java.util.ArrayList<ReportField> getTotalFields(long companyId) {
		return reportFields("transactionline");
	}

	public java.util.ArrayList<ReportField> getItemFields(long companyId) {
		return reportFields("item");
	}

	public java.util.ArrayList<ReportField> getProductFields(long companyId) {
		return reportFields("item");
	}

	public java.util.ArrayList<ReportField> getCustomerFields(long companyId) {
		return reportFields("entity");
	}
	// Dashboard figures: sales totals, quarters, top customers and items, the years with sales.

	private static final String SALES_OF_COMPANY = " WHERE t.companyid = ? AND t.trantype IN ('invoice', 'cashsale') AND IFNULL(t.tranvoid, 0) = 0";

	private boolean tableExists(String table) {
		return android.database.DatabaseUtils.queryNumEntries(getReadableDatabase(), "sqlite_master", "type = 'table' AND name = ?",
				new String[] { table }) > 0;
	}

	/** The ids of the company's transaction statuses of the given kinds (see the status table). */
	public String[] getStatusNames(long companyId, int[] kinds) {
		if (!tableExists("status")) {
			return new String[0];
		}
		String[] args = new String[kinds.length + 1];
		args[0] = String.valueOf(companyId);
		for (int i = 0; i < kinds.length; i++) {
			args[i + 1] = String.valueOf(kinds[i]);
		}
		Cursor c = getReadableDatabase().rawQuery("SELECT _id FROM status WHERE companyid = ? AND type IN (" + marks(kinds.length) + ")", args);
		try {
			String[] names = new String[c.getCount()];
			for (int i = 0; c.moveToNext(); i++) {
				names[i] = c.getString(0);
			}
			return names;
		} finally {
			c.close();
		}
	}

	/**
	 * Sales totals by month (month, totalamt, salescount) of a year, of one quarter (1 to 4) when
	 * given, of the listed statuses when any are listed.
	 */
	public Cursor getMonthlySales(String quarter, String year, long companyId, String statuses) {
		java.util.ArrayList<String> args = new java.util.ArrayList<String>();
		args.add(String.valueOf(companyId));
		StringBuilder where = new StringBuilder(SALES_OF_COMPANY);
		where.append(" AND strftime('%Y', t.trandate / 1000, 'unixepoch', 'localtime') = ?");
		args.add(year);
		if (quarter != null && quarter.trim().matches("[1-4]")) {
			where.append(" AND (CAST(strftime('%m', t.trandate / 1000, 'unixepoch', 'localtime') AS INTEGER) + 2) / 3 = ?");
			args.add(quarter.trim());
		}
		inList(where, args, "t.transtatus", split(statuses));
		return getReadableDatabase().rawQuery("SELECT CAST(strftime('%m', t.trandate / 1000, 'unixepoch', 'localtime') AS INTEGER) AS month,"
				+ " SUM(t.tranamount) AS totalamt, COUNT(*) AS salescount FROM transactions t" + where + " GROUP BY month ORDER BY month",
				args.toArray(new String[args.size()]));
	}

	/** One row over the days given (both included): totalsales, salescount, averagesales, maxsales, averagedaytotal. */
	public Cursor getSalesSummaryCursor(long companyId, Date from, Date to) {
		int days = Math.max(1, AppUtils.daysBetween(from, to));
		return getReadableDatabase().rawQuery("SELECT IFNULL(SUM(t.tranamount), 0) AS totalsales, COUNT(*) AS salescount,"
				+ " IFNULL(AVG(t.tranamount), 0) AS averagesales, IFNULL(MAX(t.tranamount), 0) AS maxsales,"
				+ " IFNULL(SUM(t.tranamount), 0) / ? AS averagedaytotal FROM transactions t" + SALES_OF_COMPANY + " AND t.trandate BETWEEN ? AND ?",
				new String[] { String.valueOf(days), String.valueOf(companyId), String.valueOf(AppUtils.normalizeDate(from).getTime()),
						String.valueOf(AppUtils.normalizeDate(to).getTime() + 86399999L) });
	}

	/** The first and the last date of the company's sales; both null when there are none. */
	public Date[] getYearRange(long companyId) {
		Cursor c = getReadableDatabase().rawQuery("SELECT MIN(t.trandate), MAX(t.trandate) FROM transactions t" + SALES_OF_COMPANY,
				new String[] { String.valueOf(companyId) });
		try {
			Date[] range = new Date[2];
			if (c.moveToFirst() && !c.isNull(0)) {
				range[0] = new Date(c.getLong(0));
				range[1] = new Date(c.getLong(1));
			}
			return range;
		} finally {
			c.close();
		}
	}

	/** The sales register columns by their codes, in the order given. */
	private static final String[] REPORT_COLUMNS = { "", "tnxduedate", "tnxstatus", "tnxmemo", "tnxtranid", "tnxdate", "customer",
			"project", "tnxtaxamount", "tnxdiscount", "tnxbalance", "tnxpaid", "tnxamount" };

	public String[] getReportColumns(long companyId, int[] codes) {
		java.util.ArrayList<String> columns = new java.util.ArrayList<String>();
		for (int code : codes) {
			if (code > 0 && code < REPORT_COLUMNS.length) {
				columns.add(REPORT_COLUMNS[code]);
			}
		}
		return columns.toArray(new String[columns.size()]);
	}

	/** Where clause of the sales a report filter picks: its types (invoices and cash sales when none), its date ranges. */
	private StringBuilder filteredSales(long companyId, com.ixnelio.android.mobilebiz.trial.ui.SalesFilterParams filter, java.util.List<String> args) {
		StringBuilder where = new StringBuilder(" WHERE t.companyid = ? AND IFNULL(t.tranvoid, 0) = 0");
		args.add(String.valueOf(companyId));
		String[] types = split(filter.getTitle() == null ? null : filter.getTitle().replace("'", ""));
		inList(where, args, "t.trantype", types.length == 0 ? new String[] { "invoice", "cashsale" } : types);
		dateRanges(where, args, "t.trandate", filter.getDateRanges());
		return where;
	}

	private static String orderAndLimit(com.ixnelio.android.mobilebiz.trial.ui.SalesFilterParams filter, String defaultOrder) {
		String order = filter.getRedName();
		String sql = " ORDER BY " + (order != null && order.matches("[A-Za-z_]+( (asc|desc|ASC|DESC))?") ? order : defaultOrder);
		String max = filter.getPurpleName();
		return max != null && max.trim().matches("\\d+") ? sql + " LIMIT " + Integer.parseInt(max.trim()) : sql;
	}

	/** The customers by their sales (customer, totalamt) in the filter's period. */
	public Cursor queryTopCustomers(long companyId, com.ixnelio.android.mobilebiz.trial.ui.SalesFilterParams filter) {
		java.util.ArrayList<String> args = new java.util.ArrayList<String>();
		StringBuilder where = filteredSales(companyId, filter, args);
		return getReadableDatabase().rawQuery("SELECT t.entity AS _id, IFNULL(e.entityid, '') AS customer, SUM(t.tranamount) AS totalamt"
				+ " FROM transactions t LEFT JOIN entity e ON e._id = t.entity" + where + " GROUP BY t.entity"
				+ orderAndLimit(filter, "totalamt DESC"), args.toArray(new String[args.size()]));
	}

	/** The items sold (solditem, soldqty, soldamt before tax, soldprofit) in the filter's period. */
	public Cursor queryTopItems(long companyId, com.ixnelio.android.mobilebiz.trial.ui.SalesFilterParams filter) {
		java.util.ArrayList<String> args = new java.util.ArrayList<String>();
		StringBuilder where = filteredSales(companyId, filter, args);
		return getReadableDatabase().rawQuery("SELECT l.item AS _id, IFNULL(i.itemid, '') AS solditem, SUM(l.quantity) AS soldqty,"
				+ " SUM(l.grossamt - l.discount) AS soldamt, SUM(l.grossamt - l.discount - l.itemcost) AS soldprofit"
				+ " FROM transactionline l JOIN transactions t ON t._id = l.parent LEFT JOIN item i ON i._id = l.item" + where
				+ " GROUP BY l.item" + orderAndLimit(filter, "soldprofit DESC"), args.toArray(new String[args.size()]));
	}
	public java.util.ArrayList<ReportField> getTaxFields(long companyId) {
		return reportFields("taxcodes");
	}

	/** The company's reports whose title holds the text. */
	public Cursor searchReports(long companyId, String text) {
		ensureSystemReports(companyId);
		return getReadableDatabase().rawQuery("SELECT * FROM reports WHERE companyid = ? AND rpt_title LIKE ? ORDER BY issystem DESC, rpt_title COLLATE NOCASE",
				new String[] { String.valueOf(companyId), "%" + (text == null ? "" : text.trim()) + "%" });
	}
	// ---- reports end ----
	// ---- backup ----
	/**
	 * The database file in use.
	 */
	public File getLocalDbFile() {
		return context.getDatabasePath(getDatabaseName());
	}

	/**
	 * Closes the open connection and forgets the company in use, so the next use reopens the file.
	 */
	public synchronized void reload() {
		close();
		companySettings = null;
	}

	/**
	 * Copies the database file to the backup folder as
	 * mobilebiz-backup-V&lt;version&gt;[-&lt;backup_tag&gt;]-yyyyMMdd-HHmmss.db and, when Dropbox is linked,
	 * uploads the copy to the company's Dropbox folder.
	 */
	public synchronized BackupStatus createBackup(Context ctx, CompanySettings settings) {
		BackupStatus status = new BackupStatus(ctx);
		File dir = AppUtils.getBackupDir(ctx);
		if (dir == null || (!dir.isDirectory() && !dir.mkdirs())) {
			return status;
		}
		String tag = PreferenceManager.getDefaultSharedPreferences(ctx).getString("backup_tag", "");
		tag = tag == null ? "" : tag.trim().replaceAll("[^A-Za-z0-9_.-]+", "_");
		String name = "mobilebiz-backup-V" + DATABASE_VERSION + (tag.length() > 0 ? "-" + tag : "") + "-"
				+ new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date()) + ".db";
		File target = new File(dir, name);
		Cursor c = getWritableDatabase().rawQuery("PRAGMA wal_checkpoint(FULL)", null);
		c.moveToFirst();
		c.close();
		if (AppUtils.copyFile(getLocalDbFile(), target)) {
			status.setBackupFile(target);
			if (AppUtils.isDropboxLinked(ctx)) {
				status.setNotified();
				if (AppUtils.uploadToDropbox(ctx, target, AppUtils.getDropboxFolder(ctx, settings) + "/" + name)) {
					status.setSavedToDropbox();
				}
			}
		}
		return status;
	}

	public BackupStatus runBackup(Context ctx, CompanySettings settings) {
		BackupStatus status = createBackup(ctx, settings);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		BackupConfig config = AppUtils.loadBackupConfig(ctx);
		if (status.getBackupFile() != null) {
			prefs.edit().putString("backup_settings", new BackupConfig(config.isEnabled(), config.getInterval(),
					config.isNotify(), Long.valueOf(System.currentTimeMillis())).toJson()).commit();
		}
		return status;
	}

	/**
	 * Replaces the database file with a backup; false when the backup is not an SQLite database
	 * of this app or can't be copied (the database in use then stays as it was).
	 */
	public synchronized boolean restore(File localDbFile, File backupFile) {
		if (localDbFile == null) {
			localDbFile = getLocalDbFile();
		}
		if (backupFile == null || !backupFile.isFile() || !isAppDatabase(backupFile)) {
			return false;
		}
		reload();
		File saved = new File(localDbFile.getPath() + ".restore");
		if (!AppUtils.copyFile(localDbFile, saved)) {
			return false;
		}
		String[] extras = { "-journal", "-wal", "-shm" };
		for (String extra : extras) {
			new File(localDbFile.getPath() + extra).delete();
		}
		boolean done = AppUtils.copyFile(backupFile, localDbFile);
		if (!done) {
			AppUtils.copyFile(saved, localDbFile);
		}
		saved.delete();
		getWritableDatabase();
		return done;
	}

	/**
	 * Opens the file read-only and checks that it holds this app's company and settings tables.
	 */
	public static boolean isAppDatabase(File file) {
		SQLiteDatabase db = null;
		try {
			db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
			Cursor c = db.rawQuery("SELECT count(*) FROM sqlite_master WHERE type = 'table' AND name IN (?, ?)",
					new String[] { "company", "settings" });
			try {
				return c.moveToFirst() && c.getInt(0) == 2;
			} finally {
				c.close();
			}
		} catch (RuntimeException e) {
			return false;
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
	// ---- backup end ----
	// ---- data ----
	// ---- data end ----
	// ---- custom ----
	// ---- custom end ----
}
