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
import java.util.ArrayList;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import java.util.Date;

/**
 * The app's SQLite store: one database file, every record keyed by its company (companyid). Tables
 * and columns carry the names the screens read from cursors and put in ContentValues.
 */
public class ReportDatabase2 extends SQLiteOpenHelper {
	public static final String DATABASE_NAME = "mobilebiz.sqlite";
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
		"CREATE TABLE IF NOT EXISTS status (_id INTEGER PRIMARY KEY AUTOINCREMENT, companyid INTEGER NOT NULL, name TEXT NOT NULL, category TEXT, probability REAL, type INTEGER DEFAULT 0)",
		"CREATE TABLE numbersequence (_id INTEGER PRIMARY KEY AUTOINCREMENT, companyid INTEGER NOT NULL, trantype TEXT NOT NULL, prefix TEXT, suffix TEXT, nextno INTEGER DEFAULT 1, mindigits INTEGER DEFAULT 4, digitfiller TEXT DEFAULT '0', interval INTEGER DEFAULT 1, override INTEGER DEFAULT 0, UNIQUE (companyid, trantype))",
		// -- sales end --
		// -- extras --
		"CREATE TABLE memorize (_id INTEGER PRIMARY KEY AUTOINCREMENT, mem_co INTEGER NOT NULL, mem_name TEXT, mem_action INTEGER, mem_freq INTEGER, mem_refid INTEGER, mem_reftype TEXT, mem_nextdate INTEGER, mem_lastcreated INTEGER)",
		"CREATE TABLE memorizelog (_id INTEGER PRIMARY KEY AUTOINCREMENT, mem_id INTEGER NOT NULL, transactionid INTEGER NOT NULL, datecreated INTEGER)",
		"CREATE TABLE attachment (_id INTEGER PRIMARY KEY AUTOINCREMENT, companyid INTEGER NOT NULL, at_company INTEGER, at_refid INTEGER DEFAULT 0, at_reftype TEXT, at_path TEXT NOT NULL, at_desc TEXT, at_ispublic INTEGER DEFAULT 0, at_position INTEGER DEFAULT 0, datecreated INTEGER)",
		// -- extras end --
		// -- payments --
		"CREATE TABLE paymethod (_id INTEGER PRIMARY KEY AUTOINCREMENT, companyid INTEGER NOT NULL, name TEXT NOT NULL, description TEXT, issystem INTEGER DEFAULT 0, isdefault INTEGER DEFAULT 0, externalid TEXT, exttype TEXT)",
		"CREATE TABLE payterm (_id INTEGER PRIMARY KEY AUTOINCREMENT, companyid INTEGER NOT NULL, t_co INTEGER, t_name TEXT NOT NULL, t_days INTEGER DEFAULT 0, t_desc TEXT, issystem INTEGER DEFAULT 0)",
		"CREATE TABLE payment (_id INTEGER PRIMARY KEY AUTOINCREMENT, companyid INTEGER NOT NULL, trantype TEXT DEFAULT 'customerpayment', tranid TEXT, entity INTEGER, paymethod INTEGER, linkid INTEGER, trandate INTEGER, tranduedate INTEGER, tranamount REAL DEFAULT 0, tranmemo TEXT, transtatus INTEGER DEFAULT 0, payagent TEXT, payagentmsg TEXT, payref TEXT, datecreated INTEGER, lastupdated INTEGER)",
		// -- payments end --
		// -- documents --
		"CREATE TABLE emailtemplates (_id INTEGER PRIMARY KEY AUTOINCREMENT, companyid INTEGER NOT NULL, et_name TEXT, et_applyto TEXT, et_type INTEGER, et_isdefault INTEGER DEFAULT 0, et_cc TEXT, et_bcc TEXT, et_title TEXT, et_body TEXT, et_file TEXT, et_createfrom INTEGER DEFAULT 0, et_ishtml INTEGER DEFAULT 0, et_lang TEXT, datecreated INTEGER)",
		// -- documents end --
		// -- statements --
		// -- statements end --
		// -- reports --
		"CREATE TABLE reports (_id INTEGER PRIMARY KEY AUTOINCREMENT, companyid INTEGER NOT NULL, rpt_title TEXT NOT NULL, rpt_type INTEGER NOT NULL, rpt_criteria TEXT, rpt_parent INTEGER DEFAULT 0, rpt_dboard INTEGER DEFAULT 0, rpt_summarycount INTEGER DEFAULT 0, issystem INTEGER DEFAULT 0, datecreated INTEGER)",
		// -- reports end --
		// -- backup --
		// -- backup end --
		// -- data --
		"CREATE TABLE account (_id INTEGER PRIMARY KEY AUTOINCREMENT, companyid INTEGER NOT NULL, act_name TEXT NOT NULL, act_type TEXT, act_desc TEXT, act_number TEXT, act_extid TEXT, act_exttype TEXT, datecreated INTEGER)",
		"CREATE TABLE employee (_id INTEGER PRIMARY KEY AUTOINCREMENT, companyid INTEGER NOT NULL, emp_name TEXT NOT NULL, emp_email TEXT, emp_phone TEXT, emp_address TEXT, emp_extid TEXT, emp_exttype TEXT, datecreated INTEGER)",
		"ALTER TABLE taxcodes ADD COLUMN tax_extid TEXT",
		"ALTER TABLE taxcodes ADD COLUMN tax_exttype TEXT",
		// -- data end --
		// -- custom --
		"CREATE TABLE customfield (_id INTEGER PRIMARY KEY AUTOINCREMENT, companyid INTEGER NOT NULL, cf_name TEXT NOT NULL, cf_desc TEXT, cf_type INTEGER DEFAULT 1, cf_subtype INTEGER NOT NULL, cf_nameid TEXT, cf_col TEXT, cf_parent INTEGER DEFAULT 0, cf_defvalue TEXT, datecreated INTEGER, lastupdated INTEGER)",
		"CREATE TABLE customfieldco (_id INTEGER PRIMARY KEY AUTOINCREMENT, companyid INTEGER NOT NULL, cac_field INTEGER NOT NULL, cac_position INTEGER DEFAULT 0, isinactive INTEGER DEFAULT 0, UNIQUE (companyid, cac_field))",
		"CREATE TABLE customfieldapply (_id INTEGER PRIMARY KEY AUTOINCREMENT, companyid INTEGER NOT NULL, caf_field INTEGER NOT NULL, caf_recordtype TEXT NOT NULL)",
		"CREATE TABLE customvalue (_id INTEGER PRIMARY KEY AUTOINCREMENT, companyid INTEGER NOT NULL, cv_subtype TEXT NOT NULL, cv_record INTEGER NOT NULL, cv_col TEXT NOT NULL, cv_value TEXT, UNIQUE (cv_subtype, cv_record, cv_col))",
		"CREATE TABLE customrecord (_id INTEGER PRIMARY KEY AUTOINCREMENT, companyid INTEGER NOT NULL, cr_name TEXT NOT NULL, cr_desc TEXT, cr_nameid TEXT, cr_extid TEXT, datecreated INTEGER, lastupdated INTEGER)",
		"CREATE TABLE customrecordentry (_id INTEGER PRIMARY KEY AUTOINCREMENT, companyid INTEGER NOT NULL, cre_type INTEGER NOT NULL, datecreated INTEGER, lastupdated INTEGER)",
		// -- custom end --
	};

	protected final Context context;
	private CompanySettings companySettings;

	public ReportDatabase2(Context context) {
		this(new DbFileContext(context));
	}

	private ReportDatabase2(DbFileContext context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	/**
	 * Names the database file in use: the one chosen last (def_db_pref_file, set by ChangeDbActivity)
	 * where it lies, else DATABASE_NAME among the app's databases.
	 */
	private static final class DbFileContext extends android.content.ContextWrapper {
		File file;

		DbFileContext(Context base) {
			super(base);
			String path = PreferenceManager.getDefaultSharedPreferences(base).getString("def_db_pref_file", null);
			file = path == null ? null : new File(path);
		}

		@Override
		public File getDatabasePath(String name) {
			return file != null && DATABASE_NAME.equals(name) ? file : super.getDatabasePath(name);
		}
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
	 * The settings of the company in use (the one chosen last, else the first), made on first use;
	 * the first company is created here when the store has none.
	 */
	public synchronized CompanySettings getCompanySettings() {
		if (companySettings == null) {
			SQLiteDatabase db = getWritableDatabase();
			long id;
			long chosen = android.preference.PreferenceManager.getDefaultSharedPreferences(context).getLong("current_company", -1);
			Cursor c = db.rawQuery("SELECT _id FROM company ORDER BY _id = ? DESC, _id LIMIT 1", new String[] { String.valueOf(chosen) });
			try {
				id = c.moveToFirst() ? c.getLong(0) : -1;
			} finally {
				c.close();
			}
			if (id < 0) {
				ContentValues values = new ContentValues();
				values.put("name", ""); // unnamed: shown as "Company <id>" until first steps name it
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

	public synchronized void closeDatabase() {
		close();
		companySettings = null;
	}

	// Custom fields of each kind (1 transaction, 2 line, 3 customer, 4 item, 6 project).

	public ArrayList<ReportField> getTransactionFields(long companyId) {
		return getFieldList(1, companyId);
	}

	public ArrayList<ReportField> getLineFields(long companyId) {
		return getFieldList(2, companyId);
	}

	public ArrayList<ReportField> getCustomerFields(long companyId) {
		return getFieldList(3, companyId);
	}

	public ArrayList<ReportField> getEntityFields(long companyId) {
		return getFieldList(3, companyId);
	}

	public ArrayList<ReportField> getItemFields(long companyId) {
		return getFieldList(4, companyId);
	}

	public ArrayList<ReportField> getProjectFields(long companyId) {
		return getFieldList(6, companyId);
	}

	// ---- home ----
	/**
	 * Dashboard reminders: counts of the company's open records whose date falls in [from, to].
	 * A table that is not in the store yet counts nothing.
	 */
	private long homeCount(String table, String where, String[] args) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor t = db.rawQuery("SELECT 1 FROM sqlite_master WHERE type = 'table' AND name = ?", new String[] { table });
		try {
			if (!t.moveToFirst()) {
				return 0;
			}
		} finally {
			t.close();
		}
		Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + table + " WHERE " + where, args);
		try {
			return c.moveToFirst() ? c.getLong(0) : 0;
		} finally {
			c.close();
		}
	}

	/** The rows the reminders list of the type (getReminders) shows, so count and list agree. */
	private long countOpenTransactions(long companyId, int type, java.util.Date from, java.util.Date to) {
		Cursor c = getReminders(companyId, type, from, to);
		try {
			return c.getCount();
		} finally {
			c.close();
		}
	}

	/**
	 * Quotes not yet processed whose expiry (due) date is in the range.
	 */
	public long countExpiringQuotes(long companyId, java.util.Date from, java.util.Date to) {
		return countOpenTransactions(companyId, 1, from, to);
	}

	/**
	 * Sales orders not yet billed (processed) due in the range.
	 */
	public long countOrdersToBill(long companyId, java.util.Date from, java.util.Date to) {
		return countOpenTransactions(companyId, 2, from, to);
	}

	/**
	 * Invoices not yet paid (processed) due in the range.
	 */
	public long countUnpaidInvoices(long companyId, java.util.Date from, java.util.Date to) {
		return countOpenTransactions(companyId, 3, from, to);
	}

	/**
	 * Memorized transactions of the given actions whose next date is in the range.
	 */
	public long countRecordsToCreate(long companyId, java.util.Date from, java.util.Date to, int[] actions) {
		StringBuilder in = new StringBuilder();
		String[] args = new String[3 + actions.length];
		args[0] = String.valueOf(companyId);
		args[1] = String.valueOf(from.getTime());
		args[2] = String.valueOf(to.getTime());
		for (int i = 0; i < actions.length; i++) {
			in.append(i == 0 ? "?" : ", ?");
			args[3 + i] = String.valueOf(actions[i]);
		}
		return homeCount("memorize", "mem_co = ? AND mem_nextdate BETWEEN ? AND ? AND mem_action IN (" + in + ")", args);
	}
	/**
	 * Saves one setting of the given company (the settings table).
	 */
	public void saveCompanySetting(long companyId, String name, String value) {
		writeSetting(companyId, name, value);
	}
	/**
	 * Global search: transactions of the company in use whose number, memo or customer name
	 * contains the text, newest first; columns _id, entityid (number and customer) and email.
	 */
	public Cursor searchSales(String text) {
		String like = "%" + (text == null ? "" : text.trim()) + "%";
		return getReadableDatabase().rawQuery("SELECT t._id AS _id, IFNULL(t.tranid, '') || '  ' || IFNULL(e.entityid, '') AS entityid, "
				+ "t.trantype AS email FROM transactions t LEFT JOIN entity e ON e._id = t.entity "
				+ "WHERE t.companyid = ? AND (t.tranid LIKE ? OR t.tranmemo LIKE ? OR e.entityid LIKE ?) ORDER BY t.trandate DESC",
				new String[] { String.valueOf(getCompanySettings().getCompanyId()), like, like, like });
	}

	/**
	 * Global search: contacts whose name, email or phone contains the text.
	 */
	public Cursor searchContacts(String text) {
		String like = "%" + (text == null ? "" : text.trim()) + "%";
		return getReadableDatabase().rawQuery("SELECT _id, entityid, IFNULL(email, '') AS email FROM entity "
				+ "WHERE companyid = ? AND (entityid LIKE ? OR email LIKE ? OR phone LIKE ?) ORDER BY entityid COLLATE NOCASE",
				new String[] { String.valueOf(getCompanySettings().getCompanyId()), like, like, like });
	}

	/**
	 * Global search: items whose code or description contains the text (code and description in
	 * the entityid and email columns of the result list).
	 */
	public Cursor searchItems(String text) {
		String like = "%" + (text == null ? "" : text.trim()) + "%";
		return getReadableDatabase().rawQuery("SELECT _id, itemid AS entityid, IFNULL(description, '') AS email FROM item "
				+ "WHERE companyid = ? AND (itemid LIKE ? OR description LIKE ?) ORDER BY itemid COLLATE NOCASE",
				new String[] { String.valueOf(getCompanySettings().getCompanyId()), like, like });
	}

	/** Takes the report off the home screen's dashboard (its rpt_dboard flag). */
	public void takeOffDashboard(long reportId) {
		getWritableDatabase().execSQL("UPDATE reports SET rpt_dboard = 0 WHERE _id = ?", new Object[] { reportId });
	}

	/**
	 * Puts the company's dashboard report list back to the default: the stored list (the
	 * "rpt_in_dash" report preference) is dropped, so the default reports show again.
	 */
	public boolean resetDashboard(long companyId) {
		try {
			org.json.JSONObject root = new org.json.JSONObject(getSettings(companyId).getValue("userpref", "{}"));
			root.remove("rpt_in_dash");
			return updateValue(companyId, "userpref", root.toString());
		} catch (org.json.JSONException e) {
			return updateValue(companyId, "userpref", "{}");
		}
	}

	/** Kinds of record that get an e-mail and an SMS template in a template language. */
	private static final String[] LANGUAGE_TEMPLATE_KINDS = { "estimate", "salesorder", "invoice", "cashsale" };

	/**
	 * Language output (PreferencesSubLanguage): puts a group of templates ("columns", "totals",
	 * "statement", "emailsms" or "all") back to the company's template language (co_tpl_lang).
	 * Columns (print columns and extra grids), totals and statement drop the company's own texts,
	 * so their defaults, read in the template language, print again. E-mail/SMS adds an e-mail and
	 * an SMS template in that language (the default ones) for each kind of sale that has none in it.
	 */
	public boolean resetTemplates(Context context, CompanySettings settings, String type) {
		boolean all = "all".equals(type);
		SQLiteDatabase db = getWritableDatabase();
		String[] company = { String.valueOf(settings.getId()) };
		String where = "companyid = ? AND name LIKE ? ESCAPE '\\'";
		if (all || "columns".equals(type)) {
			db.delete("settings", where, new String[] { company[0], "tpl\\_col\\_%" });
			db.delete("settings", where, new String[] { company[0], "tpl\\_blks\\_%" });
		}
		if (all || "totals".equals(type)) {
			db.delete("settings", where, new String[] { company[0], "tpl\\_tot\\_%" });
		}
		if (all || "statement".equals(type)) {
			db.delete("settings", where, new String[] { company[0], "stmt\\_%" });
		}
		if (all || "emailsms".equals(type)) {
			String lang = settings.getSetting("co_tpl_lang", "en");
			android.content.res.Configuration config = new android.content.res.Configuration(context.getResources().getConfiguration());
			config.setLocale(AppUtils.toLocale(lang));
			android.content.res.Resources texts = context.createConfigurationContext(config).getResources();
			for (String kind : LANGUAGE_TEMPLATE_KINDS) {
				for (int templateType = 1; templateType <= 3; templateType += 2) {
					if (android.database.DatabaseUtils.queryNumEntries(db, "emailtemplates",
							"companyid = ? AND et_applyto = ? AND et_type = ? AND IFNULL(et_lang, 'en') = ?",
							new String[] { company[0], kind, String.valueOf(templateType), lang }) > 0) {
						continue;
					}
					ContentValues values = new ContentValues();
					values.put("companyid", settings.getId());
					values.put("et_name", texts.getString(templateType == 1 ? com.ixnelio.android.mobilebiz.trial.R.string.tpl_lang_email_name : com.ixnelio.android.mobilebiz.trial.R.string.tpl_lang_sms_name) + " (" + lang + ")");
					values.put("et_applyto", kind);
					values.put("et_type", templateType);
					values.put("et_isdefault", 1);
					values.put("et_ishtml", 0);
					values.put("et_title", templateType == 1 ? texts.getString(com.ixnelio.android.mobilebiz.trial.R.string.tpl_lang_email_title) : "");
					values.put("et_body", texts.getString(templateType == 1 ? com.ixnelio.android.mobilebiz.trial.R.string.tpl_lang_email_body : com.ixnelio.android.mobilebiz.trial.R.string.tpl_lang_sms_body));
					values.put("et_lang", lang);
					if (insertEmailTemplate(values) <= 0) {
						return false;
					}
				}
			}
		}
		return true;
	}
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
		boolean taxcodes = hasTable("taxcodes");
		boolean levels = hasTable("pricelevel");
		String sql = "SELECT e.*, replace(replace(trim(ifnull(e.addr1, '') || char(10) || ifnull(e.addr2, '') || char(10)"
				+ " || trim(ifnull(e.city, '') || ' ' || ifnull(e.state, '') || ' ' || ifnull(e.zip, '')) || char(10)"
				+ " || ifnull(e.country, ''), char(10)), char(10) || char(10), char(10)), char(10) || char(10), char(10)) AS billto, "
				+ (taxcodes ? "t._id AS TAXCODE_ID, t.name AS name, t.rate AS rate, " : "NULL AS TAXCODE_ID, NULL AS name, NULL AS rate, ")
				+ (levels ? "p.pl_name AS pl_name, p.pl_pct AS pl_pct" : "NULL AS pl_name, NULL AS pl_pct")
				+ " FROM entity e"
				+ (taxcodes ? " LEFT JOIN taxcodes t ON t._id = e.taxcode" : "")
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
		return insertWithCustomValues("entity", contactValues(values), values.getAsLong("entitycompany"), "customer", values);
	}

	/** Inserts a row for the company given (the one in use when null), then the custom values among the values. */
	private long insertWithCustomValues(String table, ContentValues row, Long company, String customType, ContentValues values) {
		row.put("companyid", company != null ? company.longValue() : getCompanySettings().getCompanyId());
		row.put("datecreated", System.currentTimeMillis());
		long id = getWritableDatabase().insertOrThrow(table, null, row);
		saveCustomValues(customType, id, values);
		return id;
	}

	public boolean updateContact(ContentValues values) {
		saveCustomValues("customer", values.getAsLong("_id"), values);
		return getWritableDatabase().update("entity", contactValues(values), "_id = ?",
				new String[] { values.getAsString("_id") }) > 0;
	}

	/**
	 * Saves the custom field values (the cf columns) among a record's values.
	 */
	private void saveCustomValues(String subtype, long recordId, ContentValues values) {
		ContentValues custom = new ContentValues();
		for (String key : values.keySet()) {
			if (key.matches("cf[0-9]+")) {
				custom.put(key, values.getAsString(key));
			}
		}
		if (custom.size() > 0) {
			custom.put("_id", recordId);
			updateFieldValue(subtype, custom);
		}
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
	private Cursor emptyCursor(String columns) {
		return getReadableDatabase().rawQuery("SELECT " + columns + " WHERE 0", null);
	}

	/**
	 * A customer's sales (quotes, orders, invoices, cash sales), newest first.
	 */
	public Cursor getCustomerSales(long companyId, long customerId) {
		if (!hasTable("transactions")) {
			return emptyCursor("NULL AS _id, NULL AS tranid, NULL AS tranamount, NULL AS trandate, NULL AS STATUS_NAME");
		}
		boolean statuses = hasTable("status");
		return getReadableDatabase().rawQuery("SELECT t._id, t.tranid, t.tranamount, t.trandate, t.trantype, t.transtatus, "
				+ (statuses ? "s.name" : "NULL") + " AS STATUS_NAME FROM transactions t"
				+ (statuses ? " LEFT JOIN status s ON s._id = t.transtatus" : "")
				+ " WHERE t.companyid = ? AND t.entity = ? AND t.trantype IN ('estimate', 'salesorder', 'invoice', 'cashsale')"
				+ " ORDER BY t.trandate DESC, t._id DESC",
				new String[] { String.valueOf(companyId), String.valueOf(customerId) });
	}

	/**
	 * A customer's payments, newest first, with the payment method (name) and the paid
	 * transaction (TNX_ID, TNX_TRANID).
	 */
	public Cursor getCustomerPayments(long companyId, long customerId) {
		if (!hasTable("payment")) {
			return emptyCursor("NULL AS _id, NULL AS name, NULL AS tranamount, NULL AS trandate, NULL AS TNX_ID, NULL AS TNX_TRANID");
		}
		boolean methods = hasTable("paymethod");
		boolean sales = hasTable("transactions");
		return getReadableDatabase().rawQuery("SELECT p._id, " + (methods ? "m.name" : "p.tranid") + " AS name, p.tranamount, p.trandate, p.linkid AS TNX_ID, "
				+ (sales ? "t.tranid" : "NULL") + " AS TNX_TRANID FROM payment p"
				+ (methods ? " LEFT JOIN paymethod m ON m._id = p.paymethod" : "")
				+ (sales ? " LEFT JOIN transactions t ON t._id = p.linkid" : "")
				+ " WHERE p.companyid = ? AND p.entity = ? ORDER BY p.trandate DESC, p._id DESC",
				new String[] { String.valueOf(companyId), String.valueOf(customerId) });
	}

	private double sum(String sql, long companyId, long customerId) {
		Cursor c = getReadableDatabase().rawQuery(sql, new String[] { String.valueOf(companyId), String.valueOf(customerId) });
		try {
			return c.moveToFirst() ? c.getDouble(0) : 0;
		} finally {
			c.close();
		}
	}

	public double getCustomerTotalPaid(long companyId, long customerId) {
		return hasTable("payment") ? sum("SELECT total(tranamount) FROM payment WHERE companyid = ? AND entity = ?", companyId, customerId) : 0;
	}

	/**
	 * The customer's invoices and cash sales, void ones left out.
	 */
	public double getCustomerTotalDue(long companyId, long customerId) {
		return hasTable("transactions") ? sum("SELECT total(tranamount) FROM transactions WHERE companyid = ? AND entity = ?"
				+ " AND trantype IN ('invoice', 'cashsale') AND ifnull(tranvoid, 0) = 0", companyId, customerId) : 0;
	}

	// Payment terms (payterm: t_name, t_days) as the contact form offers them.

	public Cursor queryTerms(long companyId) {
		if (!hasTable("payterm")) {
			return emptyCursor("NULL AS _id, NULL AS t_name, NULL AS t_days");
		}
		return getReadableDatabase().rawQuery("SELECT * FROM payterm WHERE companyid = ? ORDER BY t_days, t_name COLLATE NOCASE",
				new String[] { String.valueOf(companyId) });
	}

	public Cursor queryTermsByDays(long companyId, int days) {
		if (!hasTable("payterm")) {
			return emptyCursor("NULL AS _id, NULL AS t_name, NULL AS t_days");
		}
		return getReadableDatabase().rawQuery("SELECT * FROM payterm WHERE companyid = ? AND t_days = ? ORDER BY _id",
				new String[] { String.valueOf(companyId), String.valueOf(days) });
	}

	/**
	 * The terms set as the company's default (setting co_def_terms), else its first terms; 0 when
	 * it has none.
	 */
	public long queryDefaultTermsId(long companyId) {
		String id = readSetting(companyId, "co_def_terms");
		if (AppUtils.isNumeric(id)) {
			return Long.parseLong(id.trim());
		}
		Cursor c = queryTerms(companyId);
		try {
			return c.moveToFirst() ? c.getLong(c.getColumnIndex("_id")) : 0;
		} finally {
			c.close();
		}
	}

	// Notes on a record (refid and reftype: a contact, transaction or item); position orders
	// them when the user moved them.

	public Cursor queryNotes(CompanySettings settings, long refId, String refType) {
		return getReadableDatabase().rawQuery("SELECT * FROM note WHERE companyid = ? AND refid = ? AND reftype = ?"
				+ " ORDER BY ifnull(position, 2147483647), date DESC, _id DESC",
				new String[] { String.valueOf(settings.getCompanyId()), String.valueOf(refId), String.valueOf(refType) });
	}

	public Cursor queryNote(long id) {
		return getReadableDatabase().rawQuery("SELECT * FROM note WHERE _id = ?", new String[] { String.valueOf(id) });
	}

	private long putNote(String note, Date date, long refId, String refType, boolean isPublic, int noteType) {
		ContentValues values = new ContentValues();
		values.put("companyid", getCompanySettings().getCompanyId());
		values.put("refid", refId);
		values.put("reftype", refType);
		values.put("note", note);
		values.put("date", date.getTime());
		values.put("ispublic", isPublic ? 1 : 0);
		values.put("notetype", noteType);
		return getWritableDatabase().insert("note", null, values);
	}

	/**
	 * A note the user wrote (notetype 1).
	 */
	public long insertNote(String note, Date date, long refId, String refType, boolean isPublic) {
		return putNote(note, date, refId, refType, isPublic, 1);
	}

	/**
	 * A note the app writes on a record (notetype 0), such as after sending it.
	 */
	public void addNote(String note, Date date, long refId, String refType, boolean isPublic) {
		putNote(note, date, refId, refType, isPublic, 0);
	}

	public boolean updateNote(long id, String note, Date date, boolean isPublic) {
		ContentValues values = new ContentValues();
		values.put("note", note);
		values.put("date", date.getTime());
		values.put("ispublic", isPublic ? 1 : 0);
		return getWritableDatabase().update("note", values, "_id = ?", new String[] { String.valueOf(id) }) > 0;
	}

	public void deleteNote(long id) {
		getWritableDatabase().delete("note", "_id = ?", new String[] { String.valueOf(id) });
	}

	/**
	 * Moves a note one place up or down in its record's list, numbering the list's positions.
	 */
	public void moveNote(CompanySettings settings, long noteId, long refId, String refType, boolean up) {
		java.util.ArrayList<Long> ids = new java.util.ArrayList<Long>();
		Cursor c = queryNotes(settings, refId, refType);
		try {
			while (c.moveToNext()) {
				ids.add(c.getLong(c.getColumnIndex("_id")));
			}
		} finally {
			c.close();
		}
		int from = ids.indexOf(noteId);
		int to = up ? from - 1 : from + 1;
		if (from < 0 || to < 0 || to >= ids.size()) {
			return;
		}
		ids.set(from, ids.get(to));
		ids.set(to, noteId);
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			for (int i = 0; i < ids.size(); i++) {
				ContentValues values = new ContentValues();
				values.put("position", i);
				db.update("note", values, "_id = ?", new String[] { String.valueOf(ids.get(i)) });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public void clearNoteOrdering(long refId, String refType) {
		ContentValues values = new ContentValues();
		values.putNull("position");
		getWritableDatabase().update("note", values, "refid = ? AND reftype = ?", new String[] { String.valueOf(refId), String.valueOf(refType) });
	}

	// Projects of a customer (pr_*).

	public Cursor getProject(long id) {
		return getReadableDatabase().rawQuery("SELECT * FROM project WHERE _id = ?", new String[] { String.valueOf(id) });
	}

	public Cursor fetchProject(Long id) {
		return getProject(id.longValue());
	}

	public Cursor getEntity(long id) {
		return getReadableDatabase().rawQuery("SELECT * FROM entity WHERE _id = ?", new String[] { String.valueOf(id) });
	}

	/**
	 * A customer's projects sorted on pr_name or pr_startdate, asc or desc, with their status
	 * name (STATUS_NAME).
	 */
	public Cursor getProjects(long companyId, long customerId, String sortColumn, String sortDirection) {
		String order = "pr_startdate".equals(sortColumn) ? "p.pr_startdate" : "p.pr_name COLLATE NOCASE";
		order += "desc".equalsIgnoreCase(sortDirection) ? " DESC" : " ASC";
		boolean statuses = hasTable("status");
		return getReadableDatabase().rawQuery("SELECT p.*, " + (statuses ? "s.name" : "NULL") + " AS STATUS_NAME FROM project p"
				+ (statuses ? " LEFT JOIN status s ON s._id = p.pr_status" : "")
				+ " WHERE p.companyid = ? AND p.pr_entity = ? ORDER BY " + order,
				new String[] { String.valueOf(companyId), String.valueOf(customerId) });
	}

	public Cursor fetchCustomerProjects(long companyId, long customerId) {
		return getProjects(companyId, customerId, "pr_name", "asc");
	}

	private ContentValues projectValues(ContentValues values) {
		ContentValues row = new ContentValues();
		for (String key : values.keySet()) {
			if (key.startsWith("pr_") && !"pr_company".equals(key)) {
				row.put(key, values.getAsString(key));
			}
		}
		row.put("lastupdated", System.currentTimeMillis());
		return row;
	}

	/**
	 * Adds a project of the company given as pr_company (the one in use when absent).
	 */
	public long insertProject(ContentValues values) {
		return insertWithCustomValues("project", projectValues(values), values.getAsLong("pr_company"), "project", values);
	}

	public boolean updateProject(long id, ContentValues values) {
		saveCustomValues("project", id, values);
		return getWritableDatabase().update("project", projectValues(values), "_id = ?",
				new String[] { String.valueOf(id) }) > 0;
	}

	/**
	 * A project that transactions use is kept.
	 */
	public boolean canDeleteProject(long id) {
		return countRows("transactions", "tranproject", id) == 0;
	}

	public boolean deleteProject(long id) {
		if (!canDeleteProject(id)) {
			return false;
		}
		return getWritableDatabase().delete("project", "_id = ?", new String[] { String.valueOf(id) }) > 0;
	}
	/**
	 * The statuses a project can take: the company's statuses of the "project" category, in their
	 * order.
	 */
	public java.util.ArrayList<ProjectStatus> getProjectStatuses(CompanySettings settings) {
		java.util.ArrayList<ProjectStatus> statuses = new java.util.ArrayList<ProjectStatus>();
		ensureTaskStatuses(settings.getCompanyId());
		Cursor c = getReadableDatabase().rawQuery("SELECT _id, name FROM status WHERE companyid = ? AND category = 'project' ORDER BY _id",
				new String[] { String.valueOf(settings.getCompanyId()) });
		try {
			while (c.moveToNext()) {
				statuses.add(new ProjectStatus(c.getLong(0), c.getString(1)));
			}
		} finally {
			c.close();
		}
		return statuses;
	}

	/**
	 * Reminders due from one day to another (both included), soonest first: quotes expiring
	 * (type 1), open sales orders (type 2) or invoices not paid in full (type 3), none processed,
	 * void or closed, with the customer's name (entityid). The dashboard counts the same rows.
	 */
	public Cursor getReminders(long companyId, int type, Date from, Date to) {
		String columns = "t._id, e.entityid, t.tranid, t.tranamount, t.tranduedate";
		if (!hasTable("transactions")) {
			return emptyCursor("NULL AS _id, NULL AS entityid, NULL AS tranid, NULL AS tranamount, NULL AS tranduedate");
		}
		String trantype = type == 1 ? "estimate" : type == 2 ? "salesorder" : "invoice";
		String unpaid = type == 3 && hasTable("payment")
				? " AND t.tranamount > (SELECT total(p.tranamount) FROM payment p WHERE p.linkid = t._id)" : "";
		return getReadableDatabase().rawQuery("SELECT " + columns + " FROM transactions t LEFT JOIN entity e ON e._id = t.entity"
				+ " WHERE t.companyid = ? AND t.trantype = ? AND t.tranduedate >= ? AND t.tranduedate < ?"
				+ " AND ifnull(t.tranprocessed, 0) = 0 AND ifnull(t.tranvoid, 0) = 0 AND ifnull(t.tranclosed, 0) = 0" + unpaid + " ORDER BY t.tranduedate, t._id",
				new String[] { String.valueOf(companyId), trantype, String.valueOf(AppUtils.normalizeDate(from).getTime()),
						String.valueOf(AppUtils.normalizeDate(to).getTime() + 86400000L) });
	}

	// Tasks of a customer or transaction (t_*); t_enddate is the due date.

	public Cursor getTask(long id) {
		return getReadableDatabase().rawQuery("SELECT * FROM task WHERE _id = ?", new String[] { String.valueOf(id) });
	}

	public long insertTask(ContentValues values) {
		ContentValues row = new ContentValues(values);
		row.remove("_id");
		if (!row.containsKey("companyid")) {
			row.put("companyid", getCompanySettings().getCompanyId());
		}
		row.put("datecreated", System.currentTimeMillis());
		return getWritableDatabase().insertOrThrow("task", null, row);
	}

	/**
	 * Writes the given columns of the task whose id is the _id value.
	 */
	public boolean updateTask(ContentValues values) {
		ContentValues row = new ContentValues(values);
		String id = row.getAsString("_id");
		row.remove("_id");
		return getWritableDatabase().update("task", row, "_id = ?", new String[] { id }) > 0;
	}

	public void deleteTask(long id) {
		getWritableDatabase().delete("task", "_id = ?", new String[] { String.valueOf(id) });
	}

	/**
	 * Gives the task the company's completed status and the time it was completed.
	 */
	public boolean completeTask(long companyId, long id) {
		long completed = taskStatusId(companyId, 20);
		ContentValues values = new ContentValues();
		values.put("_id", id);
		if (completed > 0) {
			values.put("t_status", completed);
		}
		values.put("t_datecompleted", System.currentTimeMillis());
		return updateTask(values);
	}

	public Cursor getEntityTasks(Long entityId, Date from, Date to, java.util.ArrayList<Integer> statuses, java.util.ArrayList<Integer> priorities) {
		return queryTasks("t_entity", entityId, from, to, statuses, priorities);
	}

	public Cursor getTransactionTasks(Long transactionId, Date from, Date to, java.util.ArrayList<Integer> statuses, java.util.ArrayList<Integer> priorities) {
		return queryTasks("t_transaction", transactionId, from, to, statuses, priorities);
	}

	/**
	 * Tasks whose column holds the id, due in the date range (days, both included) when one is
	 * given, of any of the statuses and priorities when lists are given; soonest first.
	 */
	private Cursor queryTasks(String column, Long id, Date from, Date to, java.util.ArrayList<Integer> statuses, java.util.ArrayList<Integer> priorities) {
		java.util.ArrayList<String> args = new java.util.ArrayList<String>();
		StringBuilder sql = new StringBuilder("SELECT * FROM task WHERE " + column + " = ?");
		args.add(String.valueOf(id == null ? 0 : id.longValue()));
		if (from != null) {
			sql.append(" AND t_enddate >= ?");
			args.add(String.valueOf(AppUtils.normalizeDate(from).getTime()));
		}
		if (to != null) {
			sql.append(" AND t_enddate < ?");
			args.add(String.valueOf(AppUtils.normalizeDate(to).getTime() + 86400000L));
		}
		appendIn(sql, args, "t_status", statuses);
		appendIn(sql, args, "t_priority", priorities);
		sql.append(" ORDER BY t_enddate IS NULL, t_enddate, t_priority DESC, _id");
		return getReadableDatabase().rawQuery(sql.toString(), args.toArray(new String[args.size()]));
	}

	private static void appendIn(StringBuilder sql, java.util.ArrayList<String> args, String column, java.util.ArrayList<Integer> values) {
		if (values == null || values.isEmpty()) {
			return;
		}
		sql.append(" AND ").append(column).append(" IN (");
		for (int i = 0; i < values.size(); i++) {
			sql.append(i > 0 ? ", ?" : "?");
			args.add(String.valueOf(values.get(i)));
		}
		sql.append(")");
	}

	/**
	 * The company's task status of a kind (18 not started, 19 in progress, 20 completed); 0 when
	 * there is none.
	 */
	public long taskStatusId(long companyId, int kind) {
		ensureTaskStatuses(companyId);
		Cursor c = getReadableDatabase().rawQuery("SELECT _id FROM status WHERE companyid = ? AND category = 'task' AND type = ? ORDER BY _id LIMIT 1",
				new String[] { String.valueOf(companyId), String.valueOf(kind) });
		try {
			return c.moveToFirst() ? c.getLong(0) : 0;
		} finally {
			c.close();
		}
	}

	private static final String[][] TASK_STATUSES = { { "task", "Not started", "18" }, { "task", "In progress", "19" },
			{ "task", "Completed", "20" }, { "project", "Open", "0" }, { "project", "In progress", "0" }, { "project", "Completed", "0" } };

	/**
	 * Makes the company's task statuses (kinds 18 not started, 19 in progress, 20 completed) and
	 * project statuses the first time they are needed, after the transaction statuses.
	 */
	public void ensureTaskStatuses(long companyId) {
		ensureStatuses(companyId);
		for (String category : new String[] { "task", "project" }) {
			if (android.database.DatabaseUtils.queryNumEntries(getReadableDatabase(), "status", "companyid = ? AND category = ?",
					new String[] { String.valueOf(companyId), category }) > 0) {
				continue;
			}
			for (String[] status : TASK_STATUSES) {
				if (status[0].equals(category)) {
					ContentValues values = new ContentValues();
					values.put("companyid", companyId);
					values.put("category", status[0]);
					values.put("name", status[1]);
					values.put("type", Integer.parseInt(status[2]));
					getWritableDatabase().insert("status", null, values);
				}
			}
		}
	}

	// ---- contacts end ----
	// ---- items ----
	private static final String ITEM_SELECT = "SELECT item.*, category.name AS CATEGORY_NAME, taxcodes.name AS TAXCODE_NAME, taxcodes.rate AS TAXRATE FROM item"
			+ " LEFT JOIN category ON category._id = item.category LEFT JOIN taxcodes ON taxcodes._id = item.itemtaxcode";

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
	 * An item used on a transaction line (sales, purchases, item receipts) is kept for its history.
	 */
	public boolean canDeleteItem(long id) {
		return queryCount("SELECT COUNT(*) FROM transactionline WHERE item = ?", new String[] { String.valueOf(id) }) == 0;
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
				if ("_id".equals(name) || "CATEGORY_NAME".equals(name) || "TAXCODE_NAME".equals(name) || "TAXRATE".equals(name) || c.isNull(i)) {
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


	// Price levels: every company has two built-in levels, Retail (the base, 0%) and Wholesale
	// (-10%), made on first use; a level's pl_pct is added to the item's sales price.

	public void ensurePriceLevels(long companyId) {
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
		return queryCount("SELECT COUNT(*) FROM entity WHERE custprice = ?", args) == 0;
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

	// Vendors' prices: a vendor's code and price for an item.

	public Cursor getVendorPrice(long id) {
		return getReadableDatabase().rawQuery("SELECT * FROM vendorprice WHERE _id = ?", new String[] { String.valueOf(id) });
	}

	public long insertVendorPrice(ContentValues values, CompanySettings settings) {
		ContentValues v = new ContentValues(values);
		v.remove("_id");
		v.put("companyid", settings.getCompanyId());
		v.put("datecreated", System.currentTimeMillis());
		return getWritableDatabase().insert("vendorprice", null, v);
	}

	public void updateVendorPrice(ContentValues values) {
		ContentValues v = new ContentValues(values);
		long id = v.getAsLong("_id");
		v.remove("_id");
		getWritableDatabase().update("vendorprice", v, "_id = ?", new String[] { String.valueOf(id) });
	}

	/**
	 * The item's latest note.
	 */
	public Cursor fetchItemNote(long itemId) {
		return getReadableDatabase().rawQuery("SELECT * FROM note WHERE refid = ? AND reftype = 'item' ORDER BY date DESC, _id DESC",
				new String[] { String.valueOf(itemId) });
	}

	public void deleteVendorPrice(long id) {
		getWritableDatabase().delete("vendorprice", "_id = ?", new String[] { String.valueOf(id) });
	}

	/**
	 * The last ten prices of the item on the customer's transactions of a type, newest first.
	 */
	public PriceHistory getPriceHistory(CompanySettings settings, long entityId, String itemId, String tranType, java.text.DecimalFormat format) {
		java.util.ArrayList<String> labels = new java.util.ArrayList<String>();
		java.util.ArrayList<Double> prices = new java.util.ArrayList<Double>();
		if (AppUtils.isNumber(itemId)) {
			Cursor c = getReadableDatabase().rawQuery("SELECT t.tranid, t.trandate, l.rate FROM transactionline l JOIN transactions t ON t._id = l.parent"
					+ " WHERE t.companyid = ? AND t.entity = ? AND t.trantype = ? AND l.item = ? ORDER BY t.trandate DESC, t._id DESC LIMIT 10",
					new String[] { String.valueOf(settings.getCompanyId()), String.valueOf(entityId), String.valueOf(tranType), itemId.trim() });
			try {
				while (c.moveToNext()) {
					double rate = c.getDouble(2);
					String date = c.isNull(1) ? "" : AppUtils.formatDate(settings, new java.util.Date(c.getLong(1)));
					labels.add(AppUtils.nullToEmpty(c.getString(0)) + ", " + date + ": " + format.format(rate));
					prices.add(rate);
				}
			} finally {
				c.close();
			}
		}
		return new PriceHistory(labels.toArray(new String[labels.size()]), prices.toArray(new Double[prices.size()]));
	}

	/**
	 * The item's purchase price (what the vendor charges, poprice); null for an unknown item.
	 */
	public Double getPurchaseRate(String itemId) {
		if (!AppUtils.isNumber(itemId)) {
			return null;
		}
		Cursor c = getItem(Long.parseLong(itemId.trim()));
		try {
			return c.getCount() == 0 ? null : Double.valueOf(AppUtils.getDouble(c, "poprice"));
		} finally {
			c.close();
		}
	}

	// Item receipts (transactions of type itemreceipt, linkid = the purchase order; their lines
	// carry the received quantity and the purchase order line in linelinkid). Receiving raises the
	// items' stock by the received quantities; an order whose lines are all received takes the
	// "Received" status, and goes back to "Open" when a receipt is changed or deleted.

	private static final String RECEIPT_LINE_SELECT = "SELECT l.*, i.itemid, t.entity, t.trandate, po._id AS PO_ID, po.tranid AS PO_NO,"
			+ " pl.quantity AS PO_QTY, pl.rate AS PO_RATE FROM transactionline l JOIN transactions t ON t._id = l.parent"
			+ " LEFT JOIN item i ON i._id = l.item LEFT JOIN transactionline pl ON pl._id = l.linelinkid"
			+ " LEFT JOIN transactions po ON po._id = t.linkid";

	public Cursor getItemReceipt(long receiptId) {
		return getReadableDatabase().rawQuery("SELECT t.*, po.tranid AS PO_NO FROM transactions t LEFT JOIN transactions po ON po._id = t.linkid"
				+ " WHERE t._id = ? AND t.trantype = ?", new String[] { String.valueOf(receiptId), TransactionTypes.ITEM_RECEIPT });
	}

	public Cursor getItemReceiptLines(long receiptId) {
		return getReadableDatabase().rawQuery(RECEIPT_LINE_SELECT + " WHERE l.parent = ? ORDER BY l.lineno, l._id", new String[] { String.valueOf(receiptId) });
	}

	public Cursor getReceiptLine(long lineId) {
		return getReadableDatabase().rawQuery(RECEIPT_LINE_SELECT + " WHERE l._id = ?", new String[] { String.valueOf(lineId) });
	}

	public double getTotalQuantity(long receiptId) {
		return queryDouble("SELECT IFNULL(SUM(quantity), 0) FROM transactionline WHERE parent = ?", new String[] { String.valueOf(receiptId) });
	}

	private double queryDouble(String sql, String[] args) {
		Cursor c = getReadableDatabase().rawQuery(sql, args);
		try {
			return c.moveToFirst() ? c.getDouble(0) : 0;
		} finally {
			c.close();
		}
	}

	/**
	 * What is still to receive of an item on a purchase order: its ordered quantity less what the
	 * order's receipts hold of it, the receipt line recordId left out (the line being edited).
	 */
	public double getOrderedQuantity(long purchaseOrderId, long itemId, long recordId) {
		String po = String.valueOf(purchaseOrderId);
		String item = String.valueOf(itemId);
		return queryDouble("SELECT IFNULL((SELECT SUM(quantity) FROM transactionline WHERE parent = ? AND item = ?), 0)"
				+ " - IFNULL((SELECT SUM(l.quantity) FROM transactionline l JOIN transactions t ON t._id = l.parent"
				+ " WHERE t.linkid = ? AND t.trantype = ? AND l.item = ? AND l._id <> ?), 0)",
				new String[] { po, item, po, TransactionTypes.ITEM_RECEIPT, item, String.valueOf(recordId) });
	}

	/** What is received so far of a purchase order line, over all the order's receipts. */
	public double getReceivedQuantity(long purchaseOrderLineId) {
		return queryDouble("SELECT IFNULL(SUM(l.quantity), 0) FROM transactionline l JOIN transactions t ON t._id = l.parent"
				+ " WHERE l.linelinkid = ? AND t.trantype = ?", new String[] { String.valueOf(purchaseOrderLineId), TransactionTypes.ITEM_RECEIPT });
	}

	/**
	 * The company's purchase orders that still wait for items (the pending-receipt and
	 * partially-received states, 21 to 23): neither closed nor void, with a line not yet received
	 * in full.
	 */
	public ArrayList<Long> getPurchaseOrderIds(long companyId, int[] statuses) {
		ArrayList<Long> ids = new ArrayList<Long>();
		Cursor c = getReadableDatabase().rawQuery("SELECT po._id FROM transactions po WHERE po.companyid = ? AND po.trantype = ?"
				+ " AND IFNULL(po.tranclosed, 0) = 0 AND IFNULL(po.tranvoid, 0) = 0 AND EXISTS (SELECT 1 FROM transactionline pl WHERE pl.parent = po._id"
				+ " AND pl.quantity > IFNULL((SELECT SUM(l.quantity) FROM transactionline l JOIN transactions t ON t._id = l.parent"
				+ " WHERE l.linelinkid = pl._id AND t.trantype = ?), 0)) ORDER BY po.trandate DESC, po._id DESC",
				new String[] { String.valueOf(companyId), TransactionTypes.PURCHASE_ORDER, TransactionTypes.ITEM_RECEIPT });
		while (c.moveToNext()) {
			ids.add(c.getLong(0));
		}
		c.close();
		return ids;
	}

	/** The statuses of the given purchase orders, for a list filtered by status. */
	public ArrayList<Long> getTransactionStatuses(ArrayList<Long> transactionIds) {
		ArrayList<Long> statuses = new ArrayList<Long>();
		for (Long id : transactionIds) {
			Cursor c = getReadableDatabase().rawQuery("SELECT transtatus FROM transactions WHERE _id = ?", new String[] { String.valueOf(id) });
			if (c.moveToFirst() && !statuses.contains(c.getLong(0))) {
				statuses.add(c.getLong(0));
			}
			c.close();
		}
		return statuses;
	}

	/**
	 * A new item receipt for a purchase order: the order's vendor, today's date, and a line for each
	 * order line with what is left to receive of it (at the order's rate); the stock rises by
	 * those quantities. Returns the receipt id, or -1 for an unknown order.
	 */
	public long createItemReceipt(long purchaseOrderId, CompanySettings settings) {
		Cursor c = getReadableDatabase().rawQuery("SELECT entity FROM transactions WHERE _id = ? AND trantype = ?",
				new String[] { String.valueOf(purchaseOrderId), TransactionTypes.PURCHASE_ORDER });
		if (!c.moveToFirst()) {
			c.close();
			return -1;
		}
		long vendorId = c.getLong(0);
		c.close();
		long receiptId = insertItemReceipt(purchaseOrderId, vendorId, Calendar.getInstance());
		Cursor lines = getReadableDatabase().rawQuery("SELECT _id, item, memo, quantity, rate FROM transactionline WHERE parent = ? ORDER BY lineno, _id",
				new String[] { String.valueOf(purchaseOrderId) });
		while (lines.moveToNext()) {
			double remaining = lines.getDouble(3) - getReceivedQuantity(lines.getLong(0));
			if (remaining > 0 && !lines.isNull(1)) {
				ContentValues v = buildLineValues(settings, lines.getLong(1), lines.getString(2), String.valueOf(lines.getDouble(4)),
						String.valueOf(remaining), 0);
				v.put("linelinkid", lines.getLong(0));
				insertReceiptLine(receiptId, v, settings);
			}
		}
		lines.close();
		updatePurchaseOrderReceived(purchaseOrderId);
		return receiptId;
	}

	private long insertItemReceipt(long purchaseOrderId, Long vendorId, Calendar date) {
		ContentValues h = new ContentValues();
		h.put("trantype", TransactionTypes.ITEM_RECEIPT);
		h.put("entity", vendorId);
		h.put("linkid", String.valueOf(purchaseOrderId));
		h.put("trandate", (date != null ? date : Calendar.getInstance()).getTimeInMillis());
		h.put("trantaxable", 0);
		return insertTransaction(h, false);
	}

	/** The values of a receipt line: item, memo, rate and quantity as typed (blank is 0). */
	public ContentValues buildLineValues(CompanySettings settings, long itemId, String memo, String rate, String quantity, long location) {
		double r = AppUtils.parseAmount(rate);
		double q = AppUtils.parseAmount(quantity);
		ContentValues v = new ContentValues();
		v.put("item", itemId);
		v.put("memo", memo);
		v.put("rate", r);
		v.put("quantity", q);
		v.put("grossamt", roundMoney(q * r));
		v.put("amount", roundMoney(q * r));
		v.put("linelinktype", TransactionTypes.PURCHASE_ORDER);
		return v;
	}

	private void insertReceiptLine(long receiptId, ContentValues v, CompanySettings settings) {
		v.put("parent", receiptId);
		addTransactionLine(settings, v);
		Double q = v.getAsDouble("quantity");
		addStock(v.getAsLong("item"), q == null ? 0 : q.doubleValue());
	}

	/**
	 * Adds a received line to a receipt, making the receipt first when receiptId is 0 or less.
	 * Returns the receipt id.
	 */
	public long addReceiptLine(Long receiptId, Long purchaseOrderId, Long vendorId, Calendar date, ContentValues values, CompanySettings settings) {
		long id = receiptId == null ? 0 : receiptId.longValue();
		long po = purchaseOrderId == null ? 0 : purchaseOrderId.longValue();
		if (id <= 0) {
			id = insertItemReceipt(po, vendorId, date);
		}
		if (!values.containsKey("linelinkid") && values.getAsLong("item") != null) {
			Cursor c = getReadableDatabase().rawQuery("SELECT _id FROM transactionline WHERE parent = ? AND item = ? ORDER BY lineno LIMIT 1",
					new String[] { String.valueOf(po), values.getAsString("item") });
			if (c.moveToFirst()) {
				values.put("linelinkid", c.getLong(0));
			}
			c.close();
		}
		insertReceiptLine(id, values, settings);
		updatePurchaseOrderReceived(po);
		return id;
	}

	/** Changes a received line (_id); the stock moves by the change in quantity. */
	public void updateReceiptLine(CompanySettings settings, Long purchaseOrderId, ContentValues values) {
		long lineId = values.getAsLong("_id");
		Cursor c = getReadableDatabase().rawQuery("SELECT item, quantity FROM transactionline WHERE _id = ?", new String[] { String.valueOf(lineId) });
		if (!c.moveToFirst()) {
			c.close();
			return;
		}
		long oldItem = c.getLong(0);
		double oldQty = c.getDouble(1);
		c.close();
		ContentValues row = new ContentValues(values);
		double qty = row.getAsDouble("quantity") == null ? 0 : row.getAsDouble("quantity").doubleValue();
		double rate = AppUtils.parseAmount(row.getAsString("rate"));
		row.put("rate", rate);
		row.put("grossamt", roundMoney(qty * rate));
		row.put("amount", roundMoney(qty * rate));
		updateTransactionLine(settings, row);
		addStock(oldItem, -oldQty);
		addStock(row.getAsLong("item") == null ? oldItem : row.getAsLong("item").longValue(), qty);
		updatePurchaseOrderReceived(purchaseOrderId == null ? 0 : purchaseOrderId.longValue());
	}

	/** Takes a line off its receipt: its quantity leaves the stock. */
	public void removeReceiptLine(long lineId, Long purchaseOrderId, long companyId) {
		Cursor c = getReadableDatabase().rawQuery("SELECT item, quantity FROM transactionline WHERE _id = ? AND companyid = ?",
				new String[] { String.valueOf(lineId), String.valueOf(companyId) });
		if (c.moveToFirst()) {
			addStock(c.getLong(0), -c.getDouble(1));
			deleteLine(lineId, TransactionTypes.ITEM_RECEIPT, getCompanySettings());
		}
		c.close();
		updatePurchaseOrderReceived(purchaseOrderId == null ? 0 : purchaseOrderId.longValue());
	}

	/** Deletes a receipt and its lines; what it received leaves the stock. */
	public void deleteItemReceipt(long companyId, long receiptId, long purchaseOrderId) {
		Cursor c = getReadableDatabase().rawQuery("SELECT _id FROM transactionline WHERE parent = ?", new String[] { String.valueOf(receiptId) });
		while (c.moveToNext()) {
			removeReceiptLine(c.getLong(0), purchaseOrderId, companyId);
		}
		c.close();
		getWritableDatabase().delete("transactions", "_id = ? AND companyid = ? AND trantype = ?",
				new String[] { String.valueOf(receiptId), String.valueOf(companyId), TransactionTypes.ITEM_RECEIPT });
	}

	public void updateMemo(long transactionId, String memo) {
		ContentValues v = new ContentValues();
		v.put("tranmemo", memo);
		v.put("lastupdated", System.currentTimeMillis());
		getWritableDatabase().update("transactions", v, "_id = ?", new String[] { String.valueOf(transactionId) });
	}

	public void updateDate(long transactionId, Calendar date) {
		ContentValues v = new ContentValues();
		v.put("trandate", date.getTimeInMillis());
		v.put("lastupdated", System.currentTimeMillis());
		getWritableDatabase().update("transactions", v, "_id = ?", new String[] { String.valueOf(transactionId) });
	}

	/**
	 * A purchase order all of whose lines are received in full is "Received" ("Closed" once billed);
	 * else "Billed" once billed, or back to open.
	 */
	private void updatePurchaseOrderReceived(long purchaseOrderId) {
		if (purchaseOrderId <= 0) {
			return;
		}
		boolean pending = queryCount("SELECT COUNT(*) FROM transactionline pl WHERE pl.parent = ? AND pl.quantity > IFNULL((SELECT SUM(l.quantity)"
				+ " FROM transactionline l JOIN transactions t ON t._id = l.parent WHERE l.linelinkid = pl._id AND t.trantype = ?), 0)",
				new String[] { String.valueOf(purchaseOrderId), TransactionTypes.ITEM_RECEIPT }) > 0;
		boolean billed = queryCount("SELECT COUNT(*) FROM transactions WHERE linkid = ? AND trantype = ?",
				new String[] { String.valueOf(purchaseOrderId), TransactionTypes.VENDOR_BILL }) > 0;
		Cursor c = getReadableDatabase().rawQuery("SELECT companyid, transtatus FROM transactions WHERE _id = ?", new String[] { String.valueOf(purchaseOrderId) });
		if (c.moveToFirst()) {
			long received = getStatusOfKind(c.getLong(0), TransactionTypes.PURCHASE_ORDER, 25);
			if (!pending) {
				setStatusKind(purchaseOrderId, billed ? 8 : 25);
			} else if (billed) {
				setStatusKind(purchaseOrderId, 21);
			} else if (received > 0 && c.getLong(1) == received) {
				setStatusKind(purchaseOrderId, 22);
			}
		}
		c.close();
	}

	public long getPurchaseOrderIdByReceipt(long receiptId) {
		Cursor c = getReadableDatabase().rawQuery("SELECT linkid FROM transactions WHERE _id = ?", new String[] { String.valueOf(receiptId) });
		try {
			return c.moveToFirst() && AppUtils.isNumber(c.getString(0)) ? Long.parseLong(c.getString(0).trim()) : 0;
		} finally {
			c.close();
		}
	}

	/**
	 * A purchase order as a receipt to fill (ItemReceiptEditActivity): its number, vendor and
	 * memo, and per line the item, what is left to receive (cost) and the stock on hand (qty).
	 */
	public com.ixnelio.android.mobilebiz.trial.ui.ReceiptInfo loadReceipt(long purchaseOrderId) {
		Cursor c = getReadableDatabase().rawQuery("SELECT t.tranid, e.entityid, t.tranmemo FROM transactions t LEFT JOIN entity e ON e._id = t.entity"
				+ " WHERE t._id = ? AND t.trantype = ?", new String[] { String.valueOf(purchaseOrderId), TransactionTypes.PURCHASE_ORDER });
		com.ixnelio.android.mobilebiz.trial.ui.ReceiptInfo receipt = null;
		if (c.moveToFirst()) {
			receipt = new com.ixnelio.android.mobilebiz.trial.ui.ReceiptInfo();
			receipt.setParentId(purchaseOrderId);
			receipt.setCode(c.getString(0));
			receipt.setName(c.getString(1));
			receipt.setDescription(c.getString(2));
			receipt.setDate(Calendar.getInstance());
		}
		c.close();
		if (receipt == null) {
			return null;
		}
		Cursor lines = getReadableDatabase().rawQuery("SELECT l._id, l.item, i.itemid, l.memo, l.quantity, l.rate, i.onhand FROM transactionline l"
				+ " LEFT JOIN item i ON i._id = l.item WHERE l.parent = ? ORDER BY l.lineno, l._id", new String[] { String.valueOf(purchaseOrderId) });
		while (lines.moveToNext()) {
			com.ixnelio.android.mobilebiz.trial.ui.ReceiptLine line = new com.ixnelio.android.mobilebiz.trial.ui.ReceiptLine();
			line.setReceiptId(lines.getLong(0));
			line.setLineId(lines.getLong(1));
			line.setCode(lines.getString(2));
			line.setNote(lines.getString(3));
			line.setAmount(lines.getDouble(4));
			line.setTotal(lines.getDouble(5));
			line.setCost(Math.max(0, lines.getDouble(4) - getReceivedQuantity(lines.getLong(0))));
			line.setQty(lines.getDouble(6));
			receipt.getLines().add(line);
		}
		lines.close();
		return receipt;
	}

	/**
	 * Saves a filled receipt: the checked lines with a quantity (discount) become a new item
	 * receipt of the order. Returns its id, or 0 when nothing was received.
	 */
	public long saveReceipt(com.ixnelio.android.mobilebiz.trial.ui.ReceiptInfo receipt) {
		long receiptId = 0;
		CompanySettings settings = getCompanySettings();
		for (com.ixnelio.android.mobilebiz.trial.ui.ReceiptLine line : receipt.getLines()) {
			if (line.isActive() && line.getDiscount() > 0) {
				if (receiptId <= 0) {
					Cursor c = getReadableDatabase().rawQuery("SELECT entity FROM transactions WHERE _id = ?", new String[] { String.valueOf(receipt.getParentId()) });
					Long vendor = c.moveToFirst() ? Long.valueOf(c.getLong(0)) : null;
					c.close();
					receiptId = insertItemReceipt(receipt.getParentId(), vendor, receipt.getDate());
					updateMemo(receiptId, receipt.getDescription());
				}
				ContentValues v = buildLineValues(settings, line.getLineId(), line.getNote(), String.valueOf(line.getTotal()), String.valueOf(line.getDiscount()), 0);
				v.put("linelinkid", line.getReceiptId());
				insertReceiptLine(receiptId, v, settings);
			}
		}
		updatePurchaseOrderReceived(receipt.getParentId());
		return receiptId;
	}

	/**
	 * Items of a company whose code or description contain the text, for the item picker: grouped
	 * by category (its name in "name", "Uncategorized" for none), by code within it.
	 */
	public Cursor searchItems(long companyId, String text, boolean activeOnly) {
		return getReadableDatabase().rawQuery("SELECT item._id, item.itemid, item.description, item.retailprice,"
				+ " IFNULL(category.name, 'Uncategorized') AS name FROM item LEFT JOIN category ON category._id = item.category"
				+ " WHERE item.companyid = ? AND (item.itemid LIKE ? OR item.description LIKE ?)" + (activeOnly ? " AND item.isinactive = 0" : "")
				+ " ORDER BY name COLLATE NOCASE, item.itemid COLLATE NOCASE", new String[] { String.valueOf(companyId), like(text), like(text) });
	}

	/** Active items whose code starts with the text (an autocomplete list), by code. */
	public Cursor queryItems(long companyId, String text) {
		return getReadableDatabase().rawQuery("SELECT _id, itemid, description, retailprice FROM item WHERE companyid = ? AND isinactive = 0"
				+ " AND itemid LIKE ? ORDER BY itemid COLLATE NOCASE", new String[] { String.valueOf(companyId), (text == null ? "" : text.trim()) + "%" });
	}
	// An item's sales (ProductSalesActivity) and the item profitability details report: sale lines of
	// the sales a report filter picks (registerSales: types, dates, statuses, customers).

	private static final String ITEM_SALE = " FROM transactionline l JOIN transactions t ON t._id = l.parent";

	private static final String ITEM_SALES_FROM = ITEM_SALE + " JOIN item i ON i._id = l.item";

	private static final String SOLD_FROM = ITEM_SALES_FROM + " LEFT JOIN category c ON c._id = i.category";
	/** An item's type and taxable flag as the words the item reports show. */
	private static final String ITEM_TYPE_NAME = "(CASE i.itemtype WHEN 1 THEN 'Inventory' WHEN 2 THEN 'Non-inventory' WHEN 3 THEN 'Service'"
			+ " WHEN 4 THEN 'Other charge' WHEN 5 THEN 'Description' ELSE '' END)";
	private static final String ITEM_TAXABLE = "(CASE WHEN i.istaxable = 1 THEN 'Yes' ELSE 'No' END)";

	private StringBuilder itemSales(com.ixnelio.android.mobilebiz.trial.ui.SalesSearchFilter filter, long itemId, long companyId, java.util.List<String> args) {
		StringBuilder where = registerSales(companyId, filter, args).append(" AND l.item = ?");
		args.add(String.valueOf(itemId));
		return where;
	}

	/** An item's sales: a row a sale with the item's quantity, tax, amount, cost and profit on it. */
	public Cursor queryItemSales(com.ixnelio.android.mobilebiz.trial.ui.SalesSearchFilter filter, long itemId, long companyId) {
		java.util.List<String> args = new java.util.ArrayList<String>();
		StringBuilder where = itemSales(filter, itemId, companyId, args);
		return getReadableDatabase().rawQuery("SELECT t._id, t._id AS tnxid, t.trantype, t.tranid, t.trandate, SUM(l.quantity) AS qty,"
				+ " SUM(l.taxamt + l.tax2amt) AS taxamt, SUM(l.amount) AS amount, SUM(l.itemcost) AS cost, SUM(l.amount - l.itemcost) AS profit"
				+ ITEM_SALE + where + " GROUP BY t._id" + orderAndLimit(filter, "trandate DESC"), args.toArray(new String[args.size()]));
	}

	/** The totals row of an item's sales. */
	public Cursor queryItemSalesTotals(com.ixnelio.android.mobilebiz.trial.ui.SalesSearchFilter filter, long itemId, long companyId) {
		java.util.List<String> args = new java.util.ArrayList<String>();
		StringBuilder where = itemSales(filter, itemId, companyId, args);
		return getReadableDatabase().rawQuery("SELECT IFNULL(SUM(l.quantity), 0) AS totalqty, IFNULL(SUM(l.taxamt + l.tax2amt), 0) AS totaltaxamt,"
				+ " IFNULL(SUM(l.amount), 0) AS totalamount, IFNULL(SUM(l.itemcost), 0) AS totalcost,"
				+ " IFNULL(SUM(l.amount - l.itemcost), 0) AS totalprofit" + ITEM_SALE + where, args.toArray(new String[args.size()]));
	}

	private static final String PROFIT_LINES = SOLD_FROM + " LEFT JOIN entity e ON e._id = t.entity LEFT JOIN project pj ON pj._id = t.tranproject"
			+ " LEFT JOIN transactions src ON src._id = t.linkid";

	private StringBuilder profitLines(com.ixnelio.android.mobilebiz.trial.ui.SalesSearchFilter filter, long companyId, java.util.List<String> args) {
		StringBuilder where = registerSales(companyId, filter, args);
		inList(where, args, "i.itemid", values(filter.getValuesFor("item")));
		return where;
	}

	/**
	 * Item profitability details: a row a sale line of the filter's sales (items of the filter when it
	 * names some) with its item, sale, customer and project, and their custom fields.
	 */
	public Cursor getItemProfitability(com.ixnelio.android.mobilebiz.trial.ui.SalesSearchFilter filter, long companyId) {
		java.util.List<String> args = new java.util.ArrayList<String>();
		StringBuilder where = profitLines(filter, companyId, args);
		return getReadableDatabase().rawQuery("SELECT l._id, i._id AS itemid, 'item' AS itemtype, i.itemid AS item_name, i.onhand AS item_onhand,"
				+ " i.availableqty AS item_availableqty, i.barcode AS item_barcode, c.name AS item_category, " + ITEM_TYPE_NAME + " AS item_type,"
				+ " " + ITEM_TAXABLE + " AS item_taxable, i.description AS item_description, i.retailprice AS item_price, l.lineno AS line_lineno,"
				+ " l.quantity AS line_quantity, l.rate AS line_rate, l.taxamt + l.tax2amt AS line_taxamt, l.discount AS line_discount,"
				+ " l.amount AS line_amount, l.itemcost AS line_cost, l.amount - l.itemcost AS line_profit, l.grossamt AS line_grossamt,"
				+ " l.memo AS line_memo, t._id AS tnx_id, t.trantype AS tnx_type, t.tranid AS tnx_tranid, t.trandate AS tnx_date,"
				+ " t.tranduedate AS tnx_duedate, (SELECT name FROM status WHERE status._id = t.transtatus) AS tnx_status, t.tranmemo AS tnx_memo,"
				+ " t.trantermdays AS tnx_termdays, t.billaddress AS tnx_billaddress, t.shipaddress AS tnx_shipaddress,"
				+ " t.tranprocessed AS tnx_processed, src.tranid AS tnx_createdfrom, t.tranamount AS tnx_amount,"
				+ " t.trantaxamt + t.trantax2amt AS tnx_taxamt, t.trandiscount AS tnx_discount, e._id AS cust_id, 'customer' AS customertype,"
				+ " e.entityid AS cust_name, e.email AS cust_email, e.phone AS cust_phone, e.istaxable AS cust_taxable,"
				+ " TRIM(IFNULL(e.addr1, '') || ' ' || IFNULL(e.city, '') || ' ' || IFNULL(e.state, '') || ' ' || IFNULL(e.zip, '')) AS cust_billto,"
				+ " pj._id AS pr_id, 'project' AS projecttype, pj.pr_name, pj.pr_desc, pj.pr_billto, pj.pr_shipto, pj.pr_contact, pj.pr_phone,"
				+ " (SELECT name FROM status WHERE status._id = pj.pr_status) AS pr_statusname, pj.pr_startdate, pj.pr_enddate"
				+ customColumns(4, AppUtils.subtypeName(4), "i") + customColumns(1, AppUtils.subtypeName(1), "t")
				+ customColumns(2, AppUtils.subtypeName(2), "l") + customColumns(6, AppUtils.subtypeName(6), "pj")
				+ customColumns(3, AppUtils.subtypeName(3), "e") + PROFIT_LINES + where
				+ orderAndLimit(filter, "item_name COLLATE NOCASE, tnx_date DESC, line_lineno"), args.toArray(new String[args.size()]));
	}

	/** The totals row of the item profitability details (stock of the items once, the average price of the lines). */
	public Cursor getItemProfitabilityLines(com.ixnelio.android.mobilebiz.trial.ui.SalesSearchFilter filter, long companyId) {
		java.util.List<String> args = new java.util.ArrayList<String>();
		StringBuilder where = profitLines(filter, companyId, args);
		return getReadableDatabase().rawQuery("SELECT IFNULL(SUM(l.quantity), 0) AS line_quantity_total,"
				+ " IFNULL(SUM(l.taxamt + l.tax2amt), 0) AS line_taxamt_total, IFNULL(SUM(l.amount), 0) AS line_amount_total,"
				+ " IFNULL(SUM(l.itemcost), 0) AS line_cost_total, IFNULL(SUM(l.amount - l.itemcost), 0) AS line_profit_total,"
				+ " IFNULL(AVG(l.rate), 0) AS line_rate_ave, IFNULL(SUM(l.discount), 0) AS line_discount_total,"
				+ " IFNULL(SUM(l.grossamt), 0) AS line_grossamt_total,"
				+ " (SELECT IFNULL(SUM(onhand), 0) FROM item WHERE _id IN (SELECT l.item" + PROFIT_LINES + where + ")) AS item_onhand_total,"
				+ " (SELECT IFNULL(SUM(availableqty), 0) FROM item WHERE _id IN (SELECT l.item" + PROFIT_LINES + where + ")) AS item_availableqty_total"
				+ PROFIT_LINES + where, tripled(args));
	}
	// ---- items end ----
	// ---- sales ----
	// Transactions (table transactions), their lines (transactionline) and numbering (numbersequence).

	private static final String TRANSACTION_SELECT = "SELECT t.*, t.entity AS ENTITY_ID, t.transtatus AS STATUS_ID, e.entityid, e.email, e.phone, e.termdays,"
			+ " s.name, s.name AS statusname, s.type, p.pr_name FROM transactions t LEFT JOIN entity e ON e._id = t.entity"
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
			inList(where, args, "t.trantype", split(criteria.getQuotedTypes().replace("'", "")));
			inList(where, args, "t.transtatus", split(criteria.getStatuses()));
			inList(where, args, "t.entity", split(criteria.getCustomers()));
			String[] excluded = split(criteria.getExcludedTypes());
			for (String type : excluded) {
				where.append(" AND t.trantype <> ?");
				args.add(type);
			}
			String[] items = split(criteria.getItems());
			if (items.length > 0) {
				where.append(" AND t._id IN (SELECT parent FROM transactionline WHERE item IN (").append(marks(items.length)).append("))");
				java.util.Collections.addAll(args, items);
			}
			String[] processed = split(criteria.getProcessed());
			if (processed.length == 1) {
				where.append(" AND IFNULL(t.tranprocessed, 0) = CAST(? AS INTEGER)");
				args.add("T".equals(processed[0]) || "1".equals(processed[0]) || "true".equals(processed[0]) ? "1" : "0");
			}
			dateRanges(where, args, "t.trandate", criteria.getDateRanges());
			dateRanges(where, args, "t.tranduedate", criteria.getDueDateRanges());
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
		String max = criteria != null ? criteria.getMaxResult() : null;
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
		Long status = row.getAsLong("transtatus");
		if (status == null || status.longValue() <= 0) {
			row.put("transtatus", getStatusOfKind(companyId, type, "cashsale".equals(type) ? 6 : TransactionTypes.openKind(type)));
		}
		long now = System.currentTimeMillis();
		row.put("datecreated", now);
		row.put("lastupdated", now);
		if (!row.containsKey("trandate")) {
			row.put("trandate", now);
		}
		java.util.Map<String, String> custom = new java.util.HashMap<String, String>();
		long id = getWritableDatabase().insert("transactions", null, withoutCustomValues("transactions", row, custom));
		saveCustomValues("body", id, custom);
		return id;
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
		java.util.Map<String, String> custom = new java.util.HashMap<String, String>();
		int count = getWritableDatabase().update("transactions", withoutCustomValues("transactions", row, custom), "_id = ?",
				new String[] { String.valueOf(id) });
		saveCustomValues("body", id, custom);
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
		setStatusKind(id, 9);
		recalculateTransaction(id);
		return done;
	}

	public boolean closeTransaction(long companyId, long id) {
		setStatusKind(id, 8);
		return setTransactionFlag(id, "tranclosed", 1);
	}

	/** Opens a closed or void transaction again (a void one counts as a sale again). */
	public boolean reopenTransaction(long id) {
		String type = typeOf(id);
		if (type != null) {
			setStatusKind(id, "cashsale".equals(type) ? 6 : TransactionTypes.openKind(type));
		}
		setTransactionFlag(id, "tranvoid", 0);
		return setTransactionFlag(id, "tranclosed", 0);
	}

	// Lines

	public Cursor getTransactionLines(long transactionId) {
		return getReadableDatabase().rawQuery("SELECT l.*, i.itemid, i.itemtype, i.description, i.pricingunit,"
				+ " CASE WHEN l.taxrate = tc.rate THEN tc.name END AS taxcode FROM transactionline l"
				+ " LEFT JOIN item i ON i._id = l.item LEFT JOIN taxcodes tc ON tc._id = i.itemtaxcode WHERE l.parent = ? ORDER BY l.lineno, l._id",
				new String[] { String.valueOf(transactionId) });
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
		java.util.Map<String, String> custom = new java.util.HashMap<String, String>();
		long id = getWritableDatabase().insert("transactionline", null, withoutCustomValues("transactionline", row, custom));
		saveCustomValues("column", id, custom);
		recalculateTransaction(parent);
		return id > 0;
	}

	public void updateTransactionLine(CompanySettings settings, ContentValues values) {
		ContentValues row = new ContentValues(values);
		long id = row.getAsLong("_id");
		row.remove("_id");
		java.util.Map<String, String> custom = new java.util.HashMap<String, String>();
		getWritableDatabase().update("transactionline", withoutCustomValues("transactionline", row, custom), "_id = ?",
				new String[] { String.valueOf(id) });
		saveCustomValues("column", id, custom);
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
		addItems(settings, transactionId, itemIds, quantity, null, null);
	}

	/** As above, at the given price and memo where they are not null (a scanned list's edited row). */
	public void addItems(CompanySettings settings, long transactionId, java.util.ArrayList<String> itemIds, double quantity, String rate, String memo) {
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
				double price = rate != null ? AppUtils.parseAmount(rate) : purchase ? AppUtils.getDouble(item, "poprice") : AppUtils.getDouble(item, "retailprice");
				double cost = AppUtils.getDouble(item, "purchaseprice");
				boolean itemTaxable = AppUtils.getBoolean(item, "istaxable") && taxType > 1;
				LineTotals totals = calculateLine(quantity, price, itemTaxable, itemTaxable, rate1, rate2, 0, false, b4tax, String.valueOf(cost), null,
						taxable, taxType, inclusive);
				ContentValues values = new ContentValues();
				values.put("parent", transactionId);
				values.put("item", Long.parseLong(itemId));
				values.put("memo", memo != null ? memo : purchase && AppUtils.isNotEmpty(AppUtils.getString(item, "purchasedesc")) ? AppUtils.getString(item, "purchasedesc")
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
	 * taken on the first; with taxInclusive the rate holds the taxes, which are taken out of it. The
	 * total (the line amount) is before tax. The cost is the quantity at the unit cost
	 * (purchasePrice); with none, the line's cost as it was (itemCost).
	 */
	public static LineTotals calculateLine(double quantity, double rate, boolean taxable, boolean taxable2, double taxRate,
			double taxRate2, double discountValue, boolean percentDiscount, boolean discountBeforeTax, String purchasePrice,
			String itemCost, boolean transactionTaxable, int taxType, boolean taxInclusive) {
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
		} else {
			totals.tax1 = base * r1;
			totals.tax2 = taxType == 4 ? (base + totals.tax1) * r2 : base * r2;
		}
		totals.subtotal = gross;
		totals.total = gross - discount;
		totals.discount = discount;
		double unitCost = AppUtils.parseNumber(purchasePrice);
		totals.cost = unitCost != 0 ? quantity * unitCost : AppUtils.parseNumber(itemCost);
		return totals;
	}

	/**
	 * Works out a transaction's totals from its lines and its own discount and shipping: trangrossamt
	 * is the lines' amount after line discounts, the subtotal before the sale discount; trandiscount
	 * all discounts, trantaxamt and trantax2amt the taxes (lowered in proportion by a sale discount
	 * taken before tax) and tranamount what the customer owes.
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
		values.put("trangrossamt", roundMoney(lineNet));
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
	 * Sets the sale's tax type, rates, inclusive and taxable flags and applies the rates to every
	 * line, whose taxes are worked out again.
	 */
	public boolean applyTransactionTax(CompanySettings settings, ContentValues values) {
		long id = values.getAsLong("_id");
		boolean done = updateTransaction(values);
		retaxLines(id);
		return done;
	}

	/** Only the sale's own tax settings; the lines keep their taxes. */
	public boolean updateTransactionTax(ContentValues values) {
		return updateTransaction(values);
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
					rate1, rate2, pct ? AppUtils.getDouble(c, "discountrate") : AppUtils.getDouble(c, "discount"), pct, b4tax, null,
					AppUtils.getString(c, "itemcost"), taxable, taxType, inclusive);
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
		long today = System.currentTimeMillis();
		Long date = values.getAsLong("trandate");
		Long due = values.getAsLong("tranduedate");
		values.put("tranduedate", due != null && date != null ? today + (due - date) : today);
		values.put("trandate", today);
		for (String column : new String[] { "_id", "tranid", "tranno", "tranprocessed", "tranclosed", "tranvoid", "signpath", "signdate", "signedby", "refid", "linkid" }) {
			values.remove(column);
		}
		values.put("trantype", newType);
		values.remove("transtatus");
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

	/** The type (trantype) of a transaction; null when there is none with the id. */
	private String typeOf(long id) {
		Cursor c = getReadableDatabase().rawQuery("SELECT trantype FROM transactions WHERE _id = ?", new String[] { String.valueOf(id) });
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	public long copyTransaction(long id, long companyId, boolean linked) {
		String type = typeOf(id);
		return type == null ? -1 : copyAs(id, type, linked);
	}

	private long convert(long id, String newType) {
		String type = typeOf(id);
		long newId = copyAs(id, newType, true);
		if (newId > 0) {
			setStatusKind(id, TransactionTypes.convertedKind(type));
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

	// Statuses of transactions (table status: name, category = transaction type, probability, type =
	// kind: 0 user-made, 4 open (still owed), 3 accepted, 7 rejected, 6 paid, 8 closed (a quote
	// converted), 9 void, 10 converted (an order invoiced); sales orders 14 open; purchase orders 22
	// open, 21 billed (items left to receive), 25 received, 8 closed (received and billed); vendor
	// bills 28 open; see TransactionTypes.LOCKED and openKind).

	private static final Object[][] DEFAULT_STATUSES = {
		{ "estimate", "Open", 4 }, { "estimate", "Accepted", 3 }, { "estimate", "Rejected", 7 }, { "estimate", "Converted", 8 },
		{ "salesorder", "Open", 14 }, { "salesorder", "Invoiced", 10 }, { "salesorder", "Closed", 8 },
		{ "invoice", "Open", 4 }, { "invoice", "Paid", 6 }, { "invoice", "Closed", 8 }, { "invoice", "Void", 9 },
		{ "cashsale", "Paid", 6 }, { "cashsale", "Void", 9 },
		{ "purchaseorder", "Open", 22 }, { "purchaseorder", "Received", 25 }, { "purchaseorder", "Closed", 8 },
		{ "vendorbill", "Open", 28 }, { "vendorbill", "Paid", 6 }, { "purchaseorder", "Billed", 21 } };

	/** Makes the built-in statuses of a company the first time they are needed. */
	public void ensureStatuses(long companyId) {
		Cursor c = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM status WHERE companyid = ? AND type > 0", new String[] { String.valueOf(companyId) });
		boolean empty = c.moveToFirst() && c.getInt(0) == 0;
		c.close();
		if (empty) {
			for (Object[] status : DEFAULT_STATUSES) {
				ContentValues values = new ContentValues();
				values.put("companyid", companyId);
				values.put("category", (String) status[0]);
				values.put("name", (String) status[1]);
				values.put("type", (Integer) status[2]);
				getWritableDatabase().insert("status", null, values);
			}
		}
	}

	/** The ids of the company's statuses of the given kinds. */
	public java.util.ArrayList<Integer> getStatusIds(long companyId, int[] kinds) {
		ensureStatuses(companyId);
		java.util.ArrayList<Integer> ids = new java.util.ArrayList<Integer>();
		String[] args = new String[kinds.length + 1];
		args[0] = String.valueOf(companyId);
		for (int i = 0; i < kinds.length; i++) {
			args[i + 1] = String.valueOf(kinds[i]);
		}
		Cursor c = getReadableDatabase().rawQuery("SELECT _id FROM status WHERE companyid = ? AND type IN (" + marks(kinds.length) + ")", args);
		while (c.moveToNext()) {
			ids.add(c.getInt(0));
		}
		c.close();
		return ids;
	}

	public java.util.ArrayList<Integer> getStatuses(long companyId, int[] kinds) {
		return getStatusIds(companyId, kinds);
	}

	/** The status of a type and kind, e.g. the "Paid" status of invoices; 0 when there is none. */
	public long getStatusOfKind(long companyId, String transactionType, int kind) {
		ensureStatuses(companyId);
		Cursor c = getReadableDatabase().rawQuery("SELECT _id FROM status WHERE companyid = ? AND category = ? AND type = ? ORDER BY _id LIMIT 1",
				new String[] { String.valueOf(companyId), transactionType, String.valueOf(kind) });
		try {
			return c.moveToFirst() ? c.getLong(0) : 0;
		} finally {
			c.close();
		}
	}

	public String getStatusName(int statusId) {
		Cursor c = getReadableDatabase().rawQuery("SELECT name FROM status WHERE _id = ?", new String[] { String.valueOf(statusId) });
		try {
			return c.moveToFirst() ? c.getString(0) : "";
		} finally {
			c.close();
		}
	}

	/** The statuses a transaction of this type can take. */
	public Cursor fetchStatuses(CompanySettings settings, String transactionType) {
		ensureStatuses(settings.getCompanyId());
		return getReadableDatabase().rawQuery("SELECT * FROM status WHERE companyid = ? AND category = ? ORDER BY type = 0, _id",
				new String[] { String.valueOf(settings.getCompanyId()), transactionType });
	}

	/**
	 * The company's default status of a new transaction by setting number: 7 quotes
	 * (co_def_statusquote), 14 sales orders (co_def_statusorder), 21 purchase orders, 28 vendor bills;
	 * the type's open status when none was chosen.
	 */
	public String getCompanySetting(long companyId, int setting) {
		String key;
		String type;
		switch (setting) {
		case 7:
			key = "co_def_statusquote";
			type = "estimate";
			break;
		case 14:
			key = "co_def_statusorder";
			type = "salesorder";
			break;
		case 21:
			key = "co_def_statuspo";
			type = "purchaseorder";
			break;
		case 28:
			key = "co_def_statusbill";
			type = "vendorbill";
			break;
		default:
			return "";
		}
		String value = readSetting(companyId, key);
		if (value != null && value.trim().matches("\\d+")) {
			return value.trim();
		}
		return String.valueOf(getStatusOfKind(companyId, type, TransactionTypes.openKind(type)));
	}

	private void setStatusKind(long id, int kind) {
		Cursor c = getReadableDatabase().rawQuery("SELECT companyid, trantype FROM transactions WHERE _id = ?", new String[] { String.valueOf(id) });
		if (c.moveToFirst()) {
			long status = getStatusOfKind(c.getLong(0), c.getString(1), kind);
			if (status > 0) {
				getWritableDatabase().execSQL("UPDATE transactions SET transtatus = ? WHERE _id = ?", new Object[] { status, id });
			}
		}
		c.close();
	}

	/** The company's tax setup (co_tax_type, rates) as new transactions take it. */
	public CompanySettings getTaxSettings() {
		return getCompanySettings();
	}

	// Payment terms (table payterm: t_name, t_days) as the transaction header offers them.

	public Cursor fetchTerms(long companyId) {
		return getReadableDatabase().rawQuery("SELECT * FROM payterm WHERE companyid = ? ORDER BY t_days, t_name", new String[] { String.valueOf(companyId) });
	}

	public Cursor fetchTermByDays(long companyId, int days) {
		return getReadableDatabase().rawQuery("SELECT * FROM payterm WHERE companyid = ? AND t_days = ? ORDER BY _id LIMIT 1",
				new String[] { String.valueOf(companyId), String.valueOf(days) });
	}

	/** The terms of the company's invoice days (co_termdays_invoice); 0 when there are none. */
	public long getDefaultTermsId(long companyId) {
		String days = readSetting(companyId, "co_termdays_invoice");
		Cursor c = fetchTermByDays(companyId, days != null && days.trim().matches("\\d+") ? Integer.parseInt(days.trim()) : 0);
		try {
			return c.moveToFirst() ? c.getLong(c.getColumnIndexOrThrow("_id")) : 0;
		} finally {
			c.close();
		}
	}

	// Purchase orders

	/**
	 * Receives a purchase order in full: an item receipt with what is left to receive of each of its
	 * lines (linked to them), the items' stock raised by those quantities, the order marked
	 * received. Returns the receipt id.
	 */
	public long receivePurchaseOrder(long purchaseOrderId, CompanySettings settings) {
		return createItemReceipt(purchaseOrderId, settings);
	}

	/**
	 * A vendor bill with the lines of a purchase order, linked to it; the order is then "Billed"
	 * while items are left to receive, else "Closed".
	 */
	public long billPurchaseOrder(CompanySettings settings, long purchaseOrderId) {
		long billId = copyAs(purchaseOrderId, TransactionTypes.VENDOR_BILL, true);
		if (billId > 0) {
			setTransactionProcessed(true, purchaseOrderId);
			updatePurchaseOrderReceived(purchaseOrderId);
		}
		return billId;
	}

	/**
	 * Takes out of a row the values that are no column of the table (custom field values such as
	 * cf12) and keeps them in customvalue for the record (subtype "body" for transactions,
	 * "column" for lines).
	 */
	private ContentValues withoutCustomValues(String table, ContentValues row, java.util.Map<String, String> custom) {
		java.util.HashSet<String> columns = new java.util.HashSet<String>();
		Cursor c = getReadableDatabase().rawQuery("PRAGMA table_info(" + table + ")", null);
		while (c.moveToNext()) {
			columns.add(c.getString(c.getColumnIndexOrThrow("name")));
		}
		c.close();
		ContentValues kept = new ContentValues();
		for (String key : row.keySet()) {
			if (columns.contains(key)) {
				Object value = row.get(key);
				if (value == null) {
					kept.putNull(key);
				} else if (value instanceof Boolean) {
					kept.put(key, ((Boolean) value).booleanValue() ? 1 : 0);
				} else if (value instanceof Long || value instanceof Integer || value instanceof Short || value instanceof Byte) {
					kept.put(key, Long.valueOf(((Number) value).longValue()));
				} else if (value instanceof Number) {
					kept.put(key, Double.valueOf(((Number) value).doubleValue()));
				} else if (value instanceof byte[]) {
					kept.put(key, (byte[]) value);
				} else {
					kept.put(key, value.toString());
				}
			} else if (key.matches("cf[0-9]+")) {
				custom.put(key, row.getAsString(key));
			}
		}
		return kept;
	}

	private void saveCustomValues(String subtype, long recordId, java.util.Map<String, String> custom) {
		if (custom.isEmpty() || recordId <= 0) {
			return;
		}
		for (java.util.Map.Entry<String, String> entry : custom.entrySet()) {
			ContentValues v = new ContentValues();
			v.put("companyid", getCompanySettings().getCompanyId());
			v.put("cv_subtype", subtype);
			v.put("cv_record", recordId);
			v.put("cv_col", entry.getKey());
			v.put("cv_value", entry.getValue());
			getWritableDatabase().insertWithOnConflict("customvalue", null, v, SQLiteDatabase.CONFLICT_REPLACE);
		}
	}

	/**
	 * The company's contacts with the same name, e-mail address or phone number as a contact
	 * taken from the phone (empty values match nothing).
	 */
	public Cursor findMatchingCustomers(long companyId, String name, String email, String phone) {
		return getReadableDatabase().rawQuery("SELECT _id, entityid, email, phone FROM entity WHERE companyid = ?"
				+ " AND ((? <> '' AND lower(entityid) = lower(?)) OR (? <> '' AND lower(email) = lower(?)) OR (? <> '' AND phone = ?))"
				+ " ORDER BY entityid", new String[] { String.valueOf(companyId), AppUtils.nullToEmpty(name), AppUtils.nullToEmpty(name),
				AppUtils.nullToEmpty(email), AppUtils.nullToEmpty(email), AppUtils.nullToEmpty(phone), AppUtils.nullToEmpty(phone) });
	}

	/** Every status of a company (all transaction types), by type then as made. */
	public Cursor getAllStatuses(long companyId) {
		ensureStatuses(companyId);
		return getReadableDatabase().rawQuery(STATUS_SELECT + " WHERE companyid = ? ORDER BY category, _id", new String[] { String.valueOf(companyId) });
	}

	/** The memorized (recurring) record made from a transaction; 0 when it has none. */
	public long getRecurringId(long transactionId) {
		Cursor c = getReadableDatabase().rawQuery("SELECT _id FROM memorize WHERE mem_refid = ?", new String[] { String.valueOf(transactionId) });
		try {
			return c.moveToFirst() ? c.getLong(0) : 0;
		} finally {
			c.close();
		}
	}
	// bdc: expenses and bills
	/**
	 * The lines of the vendor bills made from a transaction (their linkid): the line id, the item
	 * name (itemid) and quantity.
	 */
	public Cursor getTransactionBills(long transactionId) {
		return getReadableDatabase().rawQuery("SELECT l._id, IFNULL(i.itemid, l.memo) AS itemid, l.quantity FROM transactionline l"
				+ " JOIN transactions t ON t._id = l.parent LEFT JOIN item i ON i._id = l.item"
				+ " WHERE t.linkid = ? AND t.trantype = 'vendorbill' ORDER BY t.trandate, t._id, l.lineno, l._id",
				new String[] { String.valueOf(transactionId) });
	}
	// bdc end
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

	/**
	 * Creates the transaction of every due memorized record; returns how many were created.
	 */
	public int createMemorizedRecords(CompanySettings settings, Date from, Date to, int[] actions) {
		Cursor c = queryDueRecords(settings.getCompanyId(), from, to, actions);
		int created = 0;
		try {
			while (c.moveToNext()) {
				if (createTransaction(settings, c.getLong(c.getColumnIndex("_id"))) > 0) {
					created++;
				}
			}
		} finally {
			c.close();
		}
		return created;
	}

	/**
	 * Copies the memorized record's transaction and moves its next date on by its frequency (code 1
	 * never: the date is cleared). Returns the new transaction's id, or -1.
	 */
	public long createTransaction(CompanySettings settings, long memorizeId) {
		Cursor c = getReadableDatabase().rawQuery("SELECT * FROM memorize WHERE _id = ?", new String[] { String.valueOf(memorizeId) });
		try {
			if (!c.moveToFirst()) {
				return -1;
			}
			long id = copyTransaction(AppUtils.getLong(c, "mem_refid"), settings.getCompanyId(), false);
			if (id > 0) {
				ContentValues values = new ContentValues();
				Calendar next = AppUtils.getCalendar(c, "mem_nextdate");
				int freq = AppUtils.getInt(c, "mem_freq");
				if (next == null || freq <= 1) {
					values.putNull("mem_nextdate");
				} else {
					advance(next, freq);
					values.put("mem_nextdate", next.getTimeInMillis());
				}
				values.put("mem_lastcreated", System.currentTimeMillis());
				getWritableDatabase().update("memorize", values, "_id = ?", new String[] { String.valueOf(memorizeId) });
				ContentValues log = new ContentValues();
				log.put("mem_id", memorizeId);
				log.put("transactionid", id);
				log.put("datecreated", System.currentTimeMillis());
				getWritableDatabase().insert("memorizelog", null, log);
			}
			return id;
		} finally {
			c.close();
		}
	}

	// Frequency codes: 2 daily, 3 weekly, 4 every 2 weeks, 5 twice a month, 6 every 4 weeks,
	// 7 monthly, 8 quarterly, 9 twice a year, 10 yearly.
	private static void advance(Calendar date, int freq) {
		int[] fields = { 0, 0, Calendar.DAY_OF_MONTH, Calendar.WEEK_OF_YEAR, Calendar.WEEK_OF_YEAR, Calendar.DAY_OF_MONTH,
				Calendar.WEEK_OF_YEAR, Calendar.MONTH, Calendar.MONTH, Calendar.MONTH, Calendar.YEAR };
		int[] amounts = { 0, 0, 1, 1, 2, 15, 4, 1, 3, 6, 1 };
		if (freq < fields.length) {
			date.add(fields[freq], amounts[freq]);
		}
	}

	public Cursor getMemorize(long memorizeId) {
		return getReadableDatabase().rawQuery("SELECT * FROM memorize WHERE _id = ?", new String[] { String.valueOf(memorizeId) });
	}

	/**
	 * The id of the transaction a memorized record copies; 0 when there is none.
	 */
	public long getMemorizeRefId(long memorizeId) {
		Cursor c = getMemorize(memorizeId);
		try {
			return c.moveToFirst() ? AppUtils.getLong(c, "mem_refid") : 0;
		} finally {
			c.close();
		}
	}

	/**
	 * Transactions made from memorized records, made between the two days (no bound when null).
	 */
	public Cursor queryCreated(CompanySettings settings, Date from, Date to) {
		java.util.ArrayList<String> args = new java.util.ArrayList<String>();
		args.add(String.valueOf(settings.getCompanyId()));
		String sql = TRANSACTION_SELECT + " JOIN memorizelog l ON l.transactionid = t._id WHERE t.companyid = ?";
		if (from != null) {
			sql += " AND l.datecreated >= ?";
			args.add(String.valueOf(AppUtils.normalizeDate(from).getTime()));
		}
		if (to != null) {
			sql += " AND l.datecreated <= ?";
			args.add(String.valueOf(AppUtils.normalizeDate(to).getTime() + 86399999L));
		}
		return getReadableDatabase().rawQuery(sql + " ORDER BY l.datecreated DESC", args.toArray(new String[args.size()]));
	}

	/**
	 * The memorized records with their transaction's number, amount and type and the date a
	 * transaction was last made from them; with a last day, only those due by then.
	 */
	public Cursor queryDue(CompanySettings settings, Date from, Date to) {
		java.util.ArrayList<String> args = new java.util.ArrayList<String>();
		args.add(String.valueOf(settings.getCompanyId()));
		String sql = "SELECT m.*, t.tranid, t.tranamount, t.trantype, (SELECT MAX(datecreated) FROM memorizelog l WHERE l.mem_id = m._id) AS lastcreated"
				+ " FROM memorize m LEFT JOIN transactions t ON t._id = m.mem_refid WHERE m.mem_co = ?";
		if (to != null) {
			sql += " AND m.mem_nextdate IS NOT NULL AND m.mem_nextdate <= ?";
			args.add(String.valueOf(AppUtils.normalizeDate(to).getTime() + 86399999L));
		}
		return getReadableDatabase().rawQuery(sql + " ORDER BY m.mem_nextdate", args.toArray(new String[args.size()]));
	}

	/**
	 * A type the trial can make no more of: a pro-only type, or one at the trial limit.
	 */
	public boolean isLocked(String type) {
		return isProOnlyType(type) || isTrialLimitReached(type);
	}

	// Transaction statuses (table status, made in the sales section): a built-in status (type > 0)
	// reads as issystem and cannot be deleted.

	private static final String STATUS_SELECT = "SELECT _id, companyid, name, category, probability, type, type > 0 AS issystem FROM status";

	public Cursor getStatuses(CompanySettings settings, String transactionType) {
		ensureStatuses(settings.getCompanyId());
		return getReadableDatabase().rawQuery(STATUS_SELECT + " WHERE companyid = ? AND category = ? ORDER BY type = 0, _id",
				new String[] { String.valueOf(settings.getCompanyId()), transactionType });
	}

	public Cursor queryStatuses(CompanySettings settings, String transactionType) {
		return getStatuses(settings, transactionType);
	}

	public Cursor getTransactionStatuses(CompanySettings settings, String transactionType) {
		return getStatuses(settings, transactionType);
	}

	public Cursor searchStatuses(CompanySettings settings, String transactionType, String text) {
		if (AppUtils.isEmpty(text)) {
			return getStatuses(settings, transactionType);
		}
		ensureStatuses(settings.getCompanyId());
		return getReadableDatabase().rawQuery(STATUS_SELECT + " WHERE companyid = ? AND category = ? AND name LIKE ? ORDER BY type = 0, _id",
				new String[] { String.valueOf(settings.getCompanyId()), transactionType, "%" + text + "%" });
	}

	/**
	 * One status, positioned on its row.
	 */
	public Cursor getStatus(Long id) {
		Cursor c = getReadableDatabase().rawQuery(STATUS_SELECT + " WHERE _id = ?", new String[] { String.valueOf(id) });
		c.moveToFirst();
		return c;
	}

	public long insertStatus(ContentValues values, CompanySettings settings) {
		ContentValues row = new ContentValues(values);
		row.put("companyid", settings.getCompanyId());
		return getWritableDatabase().insert("status", null, row);
	}

	public boolean updateStatus(long id, ContentValues values) {
		ContentValues row = new ContentValues(values);
		row.remove("_id");
		return getWritableDatabase().update("status", row, "_id = ?", new String[] { String.valueOf(id) }) > 0;
	}

	/**
	 * Deletes a status the user made; the transactions in it go back to no status.
	 */
	public void deleteStatus(long id) {
		String[] args = new String[] { String.valueOf(id) };
		ContentValues none = new ContentValues();
		none.putNull("transtatus");
		getWritableDatabase().update("transactions", none, "transtatus = ?", args);
		getWritableDatabase().delete("status", "_id = ? AND type = 0", args);
	}

	/**
	 * Sets a transaction's status; refused (false) while the transaction is in a locked status
	 * (TransactionTypes.LOCKED).
	 */
	public boolean updateTransactionStatus(ContentValues values, String transactionType) {
		String id = values.getAsString("_id");
		Cursor c = getReadableDatabase().rawQuery("SELECT s.type FROM transactions t JOIN status s ON s._id = t.transtatus WHERE t._id = ?",
				new String[] { id });
		int kind = c.moveToFirst() ? c.getInt(0) : 0;
		c.close();
		for (int locked : TransactionTypes.LOCKED) {
			if (kind == locked) {
				return false;
			}
		}
		ContentValues row = new ContentValues();
		row.put("transtatus", values.getAsLong("transtatus"));
		row.put("lastupdated", System.currentTimeMillis());
		return getWritableDatabase().update("transactions", row, "_id = ? AND trantype = ?", new String[] { id, transactionType }) > 0;
	}

	/**
	 * The notes on a transaction (its type is the note's reftype), newest first.
	 */
	public Cursor getTransactionNotes(long companyId, long transactionId, String transactionType) {
		return getReadableDatabase().rawQuery("SELECT * FROM note WHERE companyid = ? AND refid = ? AND reftype = ? ORDER BY date DESC, _id DESC",
				new String[] { String.valueOf(companyId), String.valueOf(transactionId), String.valueOf(transactionType) });
	}

	// Memorized (recurring) records: table memorize (mem_co is the company).

	public long insertMemorize(ContentValues values, long companyId) {
		ContentValues row = new ContentValues(values);
		row.put("mem_co", companyId);
		return getWritableDatabase().insert("memorize", null, row);
	}

	public boolean updateMemorize(ContentValues values, long memorizeId) {
		ContentValues row = new ContentValues(values);
		row.remove("_id");
		return getWritableDatabase().update("memorize", row, "_id = ?", new String[] { String.valueOf(memorizeId) }) > 0;
	}

	public void deleteMemorize(long memorizeId) {
		getWritableDatabase().delete("memorize", "_id = ?", new String[] { String.valueOf(memorizeId) });
	}

	// File attachments: table attachment. A row with at_refid 0 is a default file of its type
	// (at_reftype), copied into a transaction by addDefaultAttachments.

	/** The files attached to one record, in their order. */
	public Cursor getAttachments(long refId, String refType) {
		return getReadableDatabase().rawQuery("SELECT * FROM attachment WHERE companyid = ? AND at_refid = ? AND at_reftype = ? ORDER BY at_position, _id",
				new String[] { String.valueOf(getCompanySettings().getCompanyId()), String.valueOf(refId), String.valueOf(refType) });
	}

	/** The default files of a transaction type (at_refid 0). */
	public Cursor getDefaultAttachments(String refType) {
		return getAttachments(0L, refType);
	}

	public int countAttachments(long companyId, String refType) {
		Cursor c = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM attachment WHERE companyid = ? AND at_refid = 0 AND at_reftype = ?",
				new String[] { String.valueOf(companyId), String.valueOf(refType) });
		try {
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	public Cursor getAttachment(long id) {
		return getReadableDatabase().rawQuery("SELECT * FROM attachment WHERE _id = ?", new String[] { String.valueOf(id) });
	}

	/** Adds a file at the end of its record's list; the company is the one in use. */
	public long insertAttachment(ContentValues values) {
		ContentValues row = new ContentValues(values);
		long companyId = getCompanySettings().getCompanyId();
		row.put("companyid", companyId);
		if (!row.containsKey("at_company")) {
			row.put("at_company", companyId);
		}
		Cursor c = getReadableDatabase().rawQuery("SELECT COALESCE(MAX(at_position), 0) + 1 FROM attachment WHERE companyid = ? AND at_refid = ? AND at_reftype = ?",
				new String[] { String.valueOf(companyId), String.valueOf(row.getAsLong("at_refid")), String.valueOf(row.getAsString("at_reftype")) });
		try {
			row.put("at_position", c.moveToFirst() ? c.getInt(0) : 1);
		} finally {
			c.close();
		}
		row.put("datecreated", System.currentTimeMillis());
		return getWritableDatabase().insert("attachment", null, row);
	}

	public boolean updateAttachment(long id, ContentValues values) {
		ContentValues row = new ContentValues(values);
		row.remove("_id");
		return getWritableDatabase().update("attachment", row, "_id = ?", new String[] { String.valueOf(id) }) > 0;
	}

	public boolean deleteAttachment(long id) {
		return getWritableDatabase().delete("attachment", "_id = ?", new String[] { String.valueOf(id) }) > 0;
	}

	/** Swaps the file with its neighbour above (up) or below in the record's list. */
	public void moveAttachment(long id, long refId, String refType, boolean up) {
		Cursor c = getAttachments(refId, refType);
		try {
			int index = -1;
			for (int i = 0; c.moveToPosition(i); i++) {
				if (c.getLong(c.getColumnIndexOrThrow("_id")) == id) {
					index = i;
				}
			}
			int other = up ? index - 1 : index + 1;
			if (index < 0 || other < 0 || other >= c.getCount()) {
				return;
			}
			SQLiteDatabase db = getWritableDatabase();
			db.beginTransaction();
			try {
				// Positions are renumbered 1..n with the two rows exchanged.
				for (int i = 0; c.moveToPosition(i); i++) {
					int position = i == index ? other : (i == other ? index : i);
					ContentValues row = new ContentValues();
					row.put("at_position", position + 1);
					db.update("attachment", row, "_id = ?", new String[] { String.valueOf(c.getLong(c.getColumnIndexOrThrow("_id"))) });
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} finally {
			c.close();
		}
	}

	/** Copies the default files of the type to the record; returns how many were added. */
	public int addDefaultAttachments(long refId, String refType) {
		Cursor c = getDefaultAttachments(refType);
		int added = 0;
		try {
			while (c.moveToNext()) {
				ContentValues row = new ContentValues();
				row.put("at_refid", refId);
				row.put("at_reftype", refType);
				row.put("at_path", c.getString(c.getColumnIndexOrThrow("at_path")));
				row.put("at_desc", c.getString(c.getColumnIndexOrThrow("at_desc")));
				row.put("at_ispublic", c.getInt(c.getColumnIndexOrThrow("at_ispublic")));
				if (insertAttachment(row) > 0) {
					added++;
				}
			}
		} finally {
			c.close();
		}
		return added;
	}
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

	/**
	 * A customer's open sales (invoices and cash sales not closed or voided) that still have a
	 * balance due, oldest first.
	 */
	public Cursor getOpenTransactions(long companyId, long customerId) {
		return getReadableDatabase().rawQuery("SELECT t.* FROM transactions t WHERE t.companyid = ? AND t.entity = ?"
				+ " AND t.trantype = 'invoice' AND t.tranclosed = 0 AND t.tranvoid = 0"
				+ " AND t.tranamount > (SELECT IFNULL(SUM(p.tranamount), 0) FROM payment p WHERE p.linkid = t._id)"
				+ " ORDER BY t.trandate, t._id", new String[] { String.valueOf(companyId), String.valueOf(customerId) });
	}

	/**
	 * What the payments on a sale add up to.
	 */
	public double getAmountPaid(long transactionId) {
		Cursor c = getReadableDatabase().rawQuery("SELECT IFNULL(SUM(tranamount), 0) FROM payment WHERE linkid = ?",
				new String[] { String.valueOf(transactionId) });
		try {
			return c.moveToFirst() ? c.getDouble(0) : 0;
		} finally {
			c.close();
		}
	}

	/**
	 * A sale's amount less its payments.
	 */
	public double getBalanceDue(long transactionId) {
		Cursor c = getReadableDatabase().rawQuery("SELECT tranamount FROM transactions WHERE _id = ?",
				new String[] { String.valueOf(transactionId) });
		double amount;
		try {
			amount = c.moveToFirst() ? c.getDouble(0) : 0;
		} finally {
			c.close();
		}
		return Math.round((amount - getAmountPaid(transactionId)) * 100) / 100.0;
	}

	public double getAmountDue(long transactionId) {
		return getBalanceDue(transactionId);
	}

	/**
	 * Saves one payment row: the company, its customer (from the sale when not given), its
	 * number from the payments sequence when it has none, and the dates in milliseconds.
	 */
	private long savePaymentRow(ContentValues values, long companyId) {
		ContentValues row = new ContentValues(values);
		row.put("companyid", companyId);
		row.put("trantype", "customerpayment");
		Long linkId = row.getAsLong("linkid");
		if (!row.containsKey("entity") && linkId != null) {
			Cursor c = getReadableDatabase().rawQuery("SELECT entity FROM transactions WHERE _id = ?",
					new String[] { String.valueOf(linkId) });
			if (c.moveToFirst()) {
				row.put("entity", c.getLong(0));
			}
			c.close();
		}
		if (!row.containsKey("trandate")) {
			row.put("trandate", System.currentTimeMillis());
		}
		long now = System.currentTimeMillis();
		row.put("datecreated", now);
		row.put("lastupdated", now);
		long id = getWritableDatabase().insertOrThrow("payment", null, row);
		if (AppUtils.isEmpty(row.getAsString("tranid"))) {
			ContentValues number = new ContentValues();
			number.put("tranid", "PAY-" + id);
			getWritableDatabase().update("payment", number, "_id = ?", new String[] { String.valueOf(id) });
		}
		return id;
	}

	/**
	 * Saves the payment rows of one customer payment applied to several sales, together.
	 */
	public void insertPayments(java.util.ArrayList<ContentValues> rows, CompanySettings company) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			for (ContentValues values : rows) {
				savePaymentRow(values, company.getCompanyId());
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public long insertPayment(ContentValues values, CompanySettings company) {
		return savePaymentRow(values, company.getCompanyId());
	}

	public boolean updatePayment(ContentValues values) {
		ContentValues row = new ContentValues(values);
		String id = row.getAsString("_id");
		row.remove("_id");
		row.put("lastupdated", System.currentTimeMillis());
		return getWritableDatabase().update("payment", row, "_id = ?", new String[] { id }) > 0;
	}

	public void deletePayment(long id) {
		getWritableDatabase().delete("payment", "_id = ?", new String[] { String.valueOf(id) });
	}

	private static final String PAYMENT_SELECT = "SELECT p.*, m.name AS name, e.entityid AS entityid, t.tranid AS linktranid"
			+ " FROM payment p LEFT JOIN paymethod m ON m._id = p.paymethod LEFT JOIN entity e ON e._id = p.entity"
			+ " LEFT JOIN transactions t ON t._id = p.linkid";

	/**
	 * One payment with its method name (name), customer (entityid) and sale number (linktranid).
	 */
	public Cursor getPayment(long id) {
		return getReadableDatabase().rawQuery(PAYMENT_SELECT + " WHERE p._id = ?", new String[] { String.valueOf(id) });
	}

	public Cursor getPaymentsForTransaction(long transactionId) {
		return getReadableDatabase().rawQuery(PAYMENT_SELECT + " WHERE p.linkid = ? ORDER BY p.trandate DESC, p._id DESC",
				new String[] { String.valueOf(transactionId) });
	}

	/**
	 * The item receipts and vendor bills made from a purchase order (their linkid), with the
	 * received quantity (TOTAL_QTY) and status name (STATUS_NAME).
	 */
	public Cursor getReceiptsAndBills(long purchaseOrderId) {
		return getReadableDatabase().rawQuery("SELECT t._id, t.tranid, t.trantype, t.trandate, t.tranamount, t.transtatus,"
				+ " (SELECT IFNULL(SUM(l.quantity), 0) FROM transactionline l WHERE l.parent = t._id) AS TOTAL_QTY,"
				+ " s.name AS STATUS_NAME FROM transactions t LEFT JOIN status s ON s._id = t.transtatus"
				+ " WHERE t.linkid = ? AND t.trantype IN ('itemreceipt', 'vendorbill') ORDER BY t.trandate, t._id",
				new String[] { String.valueOf(purchaseOrderId) });
	}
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
				boolean isList = table.equals("taxcodes") || table.equals("payterm") || table.equals("paymethod")
						|| table.equals("pricelevel") || table.equals("category") || table.equals("status");
				boolean copy = (lists && isList) || (customers && (table.equals("entity") || table.equals("contacts")))
						|| (items && (table.equals("item") || table.equals("items")));
				if (copy) {
					copyRows(db, table, fromId, toId);
				}
			}
			if (customers) {
				remapRows(db, "entity", "taxcode", "taxcodes", "name", toId);
				remapRows(db, "entity", "custprice", "pricelevel", "pl_name", toId);
				remapRows(db, "entity", "terms", "payterm", "t_name", toId);
			}
			if (items) {
				remapRows(db, "item", "category", "category", "name", toId);
				remapRows(db, "item", "itemtaxcode", "taxcodes", "name", toId);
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

	/** Points the company's rows that refer to another company's list row at its own row of the same name (none when it has none). */
	private void remapRows(SQLiteDatabase db, String table, String column, String refTable, String nameCol, long toId) {
		db.execSQL("UPDATE " + table + " SET " + column + " = (SELECT n._id FROM " + refTable + " o JOIN " + refTable + " n ON n." + nameCol
				+ " = o." + nameCol + " AND n.companyid = ? WHERE o._id = " + table + "." + column + " ORDER BY n._id LIMIT 1)"
				+ " WHERE companyid = ? AND " + column + " IN (SELECT _id FROM " + refTable + " WHERE companyid <> ?)",
				new Object[] { toId, toId, toId });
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

	public java.io.File getDbFile() {
		return context.getDatabasePath(getDatabaseName());
	}

	/**
	 * Makes the chosen database file the app's database where it lies (the company in use becomes
	 * its first company); the file in use before stays as it was.
	 */
	public synchronized void openDatabase(java.io.File file) {
		close();
		companySettings = null;
		((DbFileContext) context).file = file;
		getWritableDatabase();
	}

	/**
	 * Saves the company logo settings (co_lgurl, co_lglocal and their sizes); co_dbox_logo keeps
	 * the logo's Dropbox path, or is emptied when the address is not in Dropbox (webUrl).
	 */
	public boolean updateCompanyLogo(long companyId, ContentValues values, boolean webUrl) {
		for (String name : values.keySet()) {
			writeSetting(companyId, name, values.getAsString(name));
		}
		writeSetting(companyId, "co_dbox_logo", webUrl ? "" : values.getAsString("co_lgurl"));
		return true;
	}

	// ---- company end ----
	// ---- documents ----
	private static final String ET_COLUMNS = "_id, et_name, et_applyto, et_type, et_isdefault, et_cc, et_bcc, et_title, et_body, et_file, et_createfrom, et_ishtml, et_lang";

	/**
	 * The company's e-mail (type 1) and SMS (type 3) templates; type 0 lists both.
	 */
	public Cursor getEmailTemplates(CompanySettings settings, int type) {
		return getReadableDatabase().rawQuery("SELECT " + ET_COLUMNS + " FROM emailtemplates WHERE companyid = ?"
				+ " AND (CAST(? AS INTEGER) = 0 OR et_type = ?) ORDER BY et_applyto, et_name",
				new String[] { String.valueOf(settings.getId()), String.valueOf(type), String.valueOf(type) });
	}

	/**
	 * The templates of a type for one kind of record (applyTo: estimate, invoice, customer...);
	 * with defaultFirst the default one comes first.
	 */
	public Cursor getEmailTemplates(CompanySettings settings, String applyTo, int type, boolean defaultFirst) {
		return getReadableDatabase().rawQuery("SELECT " + ET_COLUMNS + " FROM emailtemplates WHERE companyid = ? AND et_applyto = ?"
				+ " AND et_type = ? ORDER BY " + (defaultFirst ? "et_isdefault DESC, " : "") + "et_name",
				new String[] { String.valueOf(settings.getId()), applyTo, String.valueOf(type) });
	}

	public Cursor findEmailTemplates(CompanySettings settings, String applyTo, int type, boolean defaultFirst) {
		return getEmailTemplates(settings, applyTo, type, defaultFirst);
	}

	public Cursor fetchEmailTemplates(CompanySettings settings, String applyTo, int type, boolean defaultFirst) {
		return getEmailTemplates(settings, applyTo, type, defaultFirst);
	}

	public Cursor getEmailTemplate(long id) {
		return getReadableDatabase().rawQuery("SELECT " + ET_COLUMNS + " FROM emailtemplates WHERE _id = ?",
				new String[] { String.valueOf(id) });
	}

	public Cursor fetchEmailTemplate(Long id) {
		Cursor c = getEmailTemplate(id == null ? 0 : id);
		c.moveToFirst();
		return c;
	}

	/**
	 * Adds a template to the company in use (unless the values name another); a default one
	 * takes the place of the former default for the same records and type.
	 */
	public long insertEmailTemplate(ContentValues values) {
		ContentValues row = new ContentValues(values);
		if (!row.containsKey("companyid")) {
			row.put("companyid", getCompanySettings().getId());
		}
		row.put("datecreated", System.currentTimeMillis());
		long id = getWritableDatabase().insert("emailtemplates", null, row);
		if (id > 0 && Integer.valueOf(1).equals(row.getAsInteger("et_isdefault"))) {
			clearOtherDefaults(id);
		}
		return id;
	}

	public void insertMessageTemplate(ContentValues values) {
		insertEmailTemplate(values);
	}

	public boolean updateEmailTemplate(ContentValues values) {
		ContentValues row = new ContentValues(values);
		long id = row.getAsLong("_id");
		row.remove("_id");
		boolean done = getWritableDatabase().update("emailtemplates", row, "_id = ?", new String[] { String.valueOf(id) }) > 0;
		if (done && Integer.valueOf(1).equals(row.getAsInteger("et_isdefault"))) {
			clearOtherDefaults(id);
		}
		return done;
	}

	private void clearOtherDefaults(long id) {
		getWritableDatabase().execSQL("UPDATE emailtemplates SET et_isdefault = 0 WHERE _id <> ? AND EXISTS (SELECT 1 FROM emailtemplates t"
				+ " WHERE t._id = ? AND t.companyid = emailtemplates.companyid AND t.et_applyto = emailtemplates.et_applyto AND t.et_type = emailtemplates.et_type)",
				new Object[] { id, id });
	}

	public int deleteEmailTemplate(long id) {
		return getWritableDatabase().delete("emailtemplates", "_id = ?", new String[] { String.valueOf(id) });
	}

	/**
	 * Copies a template into the company's templates as "Copy of ..." (never the default).
	 */
	public long copyEmailTemplate(CompanySettings settings, long id) {
		Cursor c = getEmailTemplate(id);
		try {
			if (!c.moveToFirst()) {
				return -1;
			}
			ContentValues values = new ContentValues();
			android.database.DatabaseUtils.cursorRowToContentValues(c, values);
			values.remove("_id");
			values.put("et_name", "Copy of " + c.getString(c.getColumnIndex("et_name")));
			values.put("et_isdefault", 0);
			values.put("companyid", settings.getId());
			return insertEmailTemplate(values);
		} finally {
			c.close();
		}
	}

	/**
	 * The default e-mail template for statements (records of customers); 0 when there is none.
	 */
	public long getEmailTemplateId(CompanySettings settings) {
		Cursor c = getEmailTemplates(settings, "customer", 1, true);
		try {
			return c.moveToFirst() ? c.getLong(0) : 0;
		} finally {
			c.close();
		}
	}

	/**
	 * The body of the default SMS template for a kind of record; null when there is none.
	 */
	public String getSmsTemplate(String applyTo, CompanySettings settings) {
		Cursor c = getEmailTemplates(settings, applyTo, 3, true);
		try {
			return c.moveToFirst() ? c.getString(c.getColumnIndex("et_body")) : null;
		} finally {
			c.close();
		}
	}

	/**
	 * Saves one setting of a company; true when it was written.
	 */
	public boolean saveSetting(long companyId, String name, String value) {
		writeSetting(companyId, name, value);
		return true;
	}

	/**
	 * The statuses of a kind of record (estimate, invoice...) that a watermark can be set for.
	 */
	public Cursor queryWatermarkLines(CompanySettings settings, String type) {
		return getStatuses(settings, type);
	}

	// ---- documents end ----

	// ---- statements ----
	/** Saves one setting of a company (the print layout screens write their columns so). */
	public void putSetting(long companyId, String name, String value) {
		writeSetting(companyId, name, value);
	}

	/** The settings of a company, read anew: the company in use when it is that one. */
	public CompanySettings loadRepository(long companyId) {
		CompanySettings current = getCompanySettings();
		return current.getCompanyId() == companyId ? current : new CompanySettings(this, companyId);
	}

	// Customer statements: a customer's sales (transactions of the included types) and payments
	// (payment, applied to a sale by linkid) in a date range, with the balance before it.

	/** Default texts of the statement's description column (settings stmt_line_newsale, stmt_line_payment). */
	public static final String STATEMENT_LINE_SALE = "Due {TNX.DUEDATE}";
	public static final String STATEMENT_LINE_PAYMENT = "Payment received, thank you";

	/** A sale (transaction) row with its customer and status, positioned on it. */
	public Cursor fetchSale(Long id) {
		return getTransaction(id.longValue());
	}

	/**
	 * A customer's statement from one day to another (both included). Sales are those of the
	 * included types that are not void; payments those of the customer, except payments applied
	 * to a sale of an excluded type. The previous balance is the sales before the start day less
	 * the payments before it. With openSales only the sales not yet paid in full (nor closed) are
	 * listed, each at its open balance, without payments, and the previous balance is the open
	 * balance of the older ones. Lines come oldest first (payments after sales of the same day).
	 */
	public SaleStore loadStatement(Context context, CompanySettings settings, Long customerId, Date start, Date end,
			boolean openSales, String[] includeTypes, String[] excludeTypes) {
		long from = AppUtils.normalizeDate(start).getTime();
		long to = AppUtils.normalizeDate(end).getTime() + 86400000L;
		String company = String.valueOf(settings.getCompanyId());
		String customer = String.valueOf(customerId);
		StringBuilder types = new StringBuilder();
		java.util.List<String> typeArgs = new java.util.ArrayList<String>();
		for (int i = 0; includeTypes != null && i < includeTypes.length; i++) {
			types.append(i == 0 ? "?" : ", ?");
			typeArgs.add(includeTypes[i]);
		}
		if (typeArgs.isEmpty()) {
			types.append("''");
		}
		String paid = "(SELECT IFNULL(SUM(p.tranamount), 0) FROM payment p WHERE p.linkid = t._id)";
		String open = " AND ifnull(t.tranclosed, 0) = 0 AND t.tranamount > " + paid;
		String saleWhere = " FROM transactions t WHERE t.companyid = ? AND t.entity = ? AND t.trantype IN (" + types
				+ ") AND ifnull(t.tranvoid, 0) = 0" + (openSales ? open : "");

		double previous = sum("SELECT IFNULL(SUM(t.tranamount" + (openSales ? " - " + paid : "") + "), 0)" + saleWhere
				+ " AND t.trandate < ?", saleArgs(company, customer, typeArgs, String.valueOf(from), null));
		StringBuilder excluded = new StringBuilder();
		java.util.List<String> paymentArgs = new java.util.ArrayList<String>();
		paymentArgs.add(company);
		paymentArgs.add(customer);
		for (int i = 0; excludeTypes != null && i < excludeTypes.length; i++) {
			excluded.append(i == 0 ? "?" : ", ?");
		}
		String paymentWhere = " FROM payment p LEFT JOIN transactions t ON t._id = p.linkid LEFT JOIN paymethod m ON m._id = p.paymethod"
				+ " WHERE p.companyid = ? AND p.entity = ?" + (excluded.length() > 0 ? " AND (t.trantype IS NULL OR t.trantype NOT IN (" + excluded + "))" : "");
		if (!openSales) {
			java.util.List<String> args = new java.util.ArrayList<String>(paymentArgs);
			addAll(args, excludeTypes);
			args.add(String.valueOf(from));
			previous -= sum("SELECT IFNULL(SUM(p.tranamount), 0)" + paymentWhere + " AND p.trandate < ?", args.toArray(new String[0]));
		}

		SaleStore statement = new SaleStore(previous, customerId);
		statement.setLineTemplate("stmt_line_newsale", settings.getSetting("stmt_line_newsale", STATEMENT_LINE_SALE));
		statement.setLineTemplate("stmt_line_payment", settings.getSetting("stmt_line_payment", STATEMENT_LINE_PAYMENT));

		StringBuilder sql = new StringBuilder("SELECT t._id AS _id, t.trantype AS type, t.tranid AS number, t.trandate AS date, t.tranamount"
				+ (openSales ? " - " + paid : "") + " AS amount, t.transtatus AS statusid, s.name AS status, e.entityid AS customer, 0 AS ispayment, t.entity AS entity"
				+ saleWhere.replace(" FROM transactions t", " FROM transactions t LEFT JOIN status s ON s._id = t.transtatus LEFT JOIN entity e ON e._id = t.entity")
				+ " AND t.trandate >= ? AND t.trandate < ?");
		java.util.List<String> args = new java.util.ArrayList<String>(java.util.Arrays.asList(saleArgs(company, customer, typeArgs, String.valueOf(from), String.valueOf(to))));
		if (!openSales) {
			sql.append(" UNION ALL SELECT p._id, 'customerpayment', p.tranid, p.trandate, p.tranamount, p.transtatus, m.name, NULL, 1, p.entity")
					.append(paymentWhere).append(" AND p.trandate >= ? AND p.trandate < ?");
			args.addAll(paymentArgs);
			addAll(args, excludeTypes);
			args.add(String.valueOf(from));
			args.add(String.valueOf(to));
		}
		sql.append(" ORDER BY date, ispayment, _id");
		Cursor c = getReadableDatabase().rawQuery(sql.toString(), args.toArray(new String[0]));
		try {
			while (c.moveToNext()) {
				long id = c.getLong(0);
				String type = c.getString(1);
				String number = AppUtils.nullToEmpty(c.getString(2));
				long customerRowId = c.isNull(9) ? 0 : c.getLong(9);
				if (c.getInt(8) == 1) {
					// A payment line links to the payment; its name says what it was.
					String name = "Payment" + (number.length() > 0 ? " " + number : "");
					statement.addLine(id, type, name, c.getLong(3), c.getDouble(4), c.isNull(5) ? 0 : c.getLong(5),
							c.getString(6), name, customerRowId, String.valueOf(id)).setSaleName(name);
				} else {
					String name = (context != null ? AppUtils.getTypeLabel(context, type) + " " : "") + number;
					statement.addLine(id, type, name.trim(), c.getLong(3), c.getDouble(4), c.isNull(5) ? 0 : c.getLong(5),
							c.getString(6), c.getString(7), customerRowId, String.valueOf(id));
				}
			}
		} finally {
			c.close();
		}
		return statement;
	}

	private static String[] saleArgs(String company, String customer, java.util.List<String> types, String from, String to) {
		java.util.List<String> args = new java.util.ArrayList<String>();
		args.add(company);
		args.add(customer);
		args.addAll(types);
		args.add(from);
		if (to != null) {
			args.add(to);
		}
		return args.toArray(new String[0]);
	}

	private static void addAll(java.util.List<String> list, String[] values) {
		for (int i = 0; values != null && i < values.length; i++) {
			list.add(values[i]);
		}
	}

	private double sum(String sql, String[] args) {
		Cursor c = getReadableDatabase().rawQuery(sql, args);
		try {
			return c.moveToFirst() ? c.getDouble(0) : 0;
		} finally {
			c.close();
		}
	}
	// ---- statements end ----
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
	 * The number of rows the report's grid shows under its criteria (the grid's defaults when it has
	 * none): payments for the payment register (type 6), items for the inventory (7), months for the
	 * monthly taxes (2), items sold (4), sale lines (8), sales for the others.
	 */
	public long getSummaryCount(long id, long companyId) {
		Cursor c = getReport(id);
		int type;
		String criteria;
		try {
			if (!c.moveToFirst()) {
				return 0;
			}
			type = c.getInt(c.getColumnIndexOrThrow("rpt_type"));
			criteria = c.getString(c.getColumnIndexOrThrow("rpt_criteria"));
		} finally {
			c.close();
		}
		if (AppUtils.isEmpty(criteria)) {
			String own = AppUtils.getDefaultCriteria(this, companyId);
			criteria = type == 6 ? AppUtils.toPaymentCriteria(own) : type == 7 ? AppUtils.formatInventoryCriteria(getSettings(companyId))
					: type == 4 ? AppUtils.formatItemsSoldCriteria(getSettings(companyId)) : type == 2 ? own : type == 8 ? "" : AppUtils.toSalesCriteria(own);
		}
		com.ixnelio.android.mobilebiz.trial.ui.SalesSearchFilter filter = new com.ixnelio.android.mobilebiz.trial.ui.SalesSearchFilter(criteria);
		Cursor rows = type == 7 ? queryItemInventory(new com.ixnelio.android.mobilebiz.trial.ui.ItemFilter(criteria), companyId)
				: type == 6 ? queryPaymentData(filter, companyId) : type == 2 ? queryMonthlyTaxData(filter, companyId)
				: type == 4 ? queryItemProfitability(filter, companyId) : type == 8 ? getItemProfitability(filter, companyId)
				: querySalesData(filter, companyId);
		try {
			return rows.getCount();
		} finally {
			rows.close();
		}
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

	public java.util.ArrayList<ReportField> getTableFields(long companyId) {
		return reportFields("transactions");
	}

	public java.util.ArrayList<ReportField> getTransactionLineFields(long companyId) {
		return reportFields("transactionline");
	}

	public java.util.ArrayList<ReportField> getTotalFields(long companyId) {
		return reportFields("transactionline");
	}

	public java.util.ArrayList<ReportField> getProductFields(long companyId) {
		return reportFields("item");
	}
	// Dashboard figures: sales totals, quarters, top customers and items, the years with sales.

	private static final String SALES_OF_COMPANY = " WHERE t.companyid = ? AND t.trantype IN ('invoice', 'cashsale') AND IFNULL(t.tranvoid, 0) = 0";

	private boolean tableExists(String table) {
		return android.database.DatabaseUtils.queryNumEntries(getReadableDatabase(), "sqlite_master", "type = 'table' AND name = ?",
				new String[] { table }) > 0;
	}

	/**
	 * The ids of the company's transaction statuses of the given kinds (see the status table), e.g.
	 * 4, 5, 11 and 12 for a sale still owed.
	 */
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
	 * Sales totals by month (month, totalamt, salescount = totalcount, totaltax) of a year, of one quarter (1 to 4) when
	 * given, of the listed statuses when any are listed.
	 */
	public Cursor getMonthlySales(String quarter, String year, long companyId, String statuses) {
		java.util.ArrayList<String> args = new java.util.ArrayList<String>();
		args.add(String.valueOf(companyId));
		StringBuilder where = new StringBuilder(SALES_OF_COMPANY);
		where.append(" AND strftime('%Y', t.trandate / 1000, 'unixepoch', 'localtime') = ?");
		args.add(year);
		if (quarter != null && quarter.trim().matches("[1-4]")) {
			where.append(" AND (CAST(strftime('%m', t.trandate / 1000, 'unixepoch', 'localtime') AS INTEGER) + 2) / 3 = CAST(? AS INTEGER)");
			args.add(quarter.trim());
		}
		inList(where, args, "t.transtatus", split(statuses));
		return getReadableDatabase().rawQuery("SELECT CAST(strftime('%m', t.trandate / 1000, 'unixepoch', 'localtime') AS INTEGER) AS month,"
				+ " SUM(t.tranamount) AS totalamt, COUNT(*) AS salescount, SUM(t.trantaxamt + t.trantax2amt) AS totaltax, COUNT(*) AS totalcount"
				+ " FROM transactions t" + where + " GROUP BY month ORDER BY month",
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
		String[] types = split(filter.getQuotedTypes() == null ? null : filter.getQuotedTypes().replace("'", ""));
		inList(where, args, "t.trantype", types.length == 0 ? new String[] { "invoice", "cashsale" } : types);
		dateRanges(where, args, "t.trandate", wholeDays(filter.getDateRanges()));
		return where;
	}

	private static String orderAndLimit(com.ixnelio.android.mobilebiz.trial.ui.SalesFilterParams filter, String defaultOrder) {
		String order = filter.getSort1();
		String sql = " ORDER BY " + (order != null && order.matches("[A-Za-z_]+( (asc|desc|ASC|DESC))?") ? order : defaultOrder);
		String max = filter.getMaxResult();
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

	// Grid reports (ReportBaseGridActivity): custom fields of each kind, the rows and the totals
	// of the sales register, the payment register and the monthly taxes.

	public ArrayList<ReportField> getTransactionCustomFields(long companyId) {
		return getFieldList(1, companyId);
	}

	public ArrayList<ReportField> getTransactionLineCustomFields(long companyId) {
		return getFieldList(2, companyId);
	}

	public ArrayList<ReportField> getContactCustomFields(long companyId) {
		return getFieldList(3, companyId);
	}

	public ArrayList<ReportField> getItemCustomFields(long companyId) {
		return getFieldList(4, companyId);
	}

	public ArrayList<ReportField> getProductCustomFields(long companyId) {
		return getFieldList(4, companyId);
	}

	/** The transaction custom fields a register shows. */
	public ArrayList<ReportField> getCustomFields(long companyId) {
		return getFieldList(1, companyId);
	}

	/**
	 * The last report id written by the versions that stored the old column names in saved
	 * criteria (setting rpt_oldid); 0 for a store made by this version.
	 */
	public long getOldReportId() {
		String value = getCompanySettings().getSetting("rpt_oldid");
		return value != null && value.matches("\\d+") ? Long.parseLong(value) : 0;
	}

	/** Reports up to the given id, of the type, whose criteria do not name the column yet. */
	public Cursor queryReports(long oldReportId, int type, String column) {
		return getReadableDatabase().rawQuery("SELECT * FROM reports WHERE _id <= ? AND rpt_type = ? AND IFNULL(rpt_criteria, '') <> ''"
				+ " AND rpt_criteria NOT LIKE ?", new String[] { String.valueOf(oldReportId), String.valueOf(type), "%" + column + "%" });
	}

	/** The system report of the type among the reports up to the given id. */
	public Cursor queryReport(long oldReportId, int type) {
		return getReadableDatabase().rawQuery("SELECT * FROM reports WHERE _id <= ? AND rpt_type = ? AND issystem = 1 ORDER BY _id LIMIT 1",
				new String[] { String.valueOf(oldReportId), String.valueOf(type) });
	}

	private static final String SALES_REGISTER_FROM = " FROM transactions t LEFT JOIN entity e ON e._id = t.entity"
			+ " LEFT JOIN project pj ON pj._id = t.tranproject LEFT JOIN transactions src ON src._id = t.linkid";

	private static final String PAID = "(SELECT IFNULL(SUM(p.tranamount), 0) FROM payment p WHERE p.linkid = t._id)";

	/** Where clause of a register's sales: the filter's types, dates, statuses and customers. */
	private StringBuilder registerSales(long companyId, com.ixnelio.android.mobilebiz.trial.ui.SalesSearchFilter filter, java.util.List<String> args) {
		StringBuilder where = filteredSales(companyId, filter, args);
		dateRanges(where, args, "t.tranduedate", wholeDays(filter.getDueDateRanges()));
		inList(where, args, "t.transtatus", values(filter.getValuesFor("status")));
		inList(where, args, "t.entity", values(filter.getValuesFor("customer")));
		return where;
	}

	/** The date ranges with each end moved to the end of its day, so the last day counts whole. */
	private static java.util.List<Date[]> wholeDays(java.util.List<Date[]> ranges) {
		java.util.List<Date[]> days = new java.util.ArrayList<Date[]>();
		for (Date[] range : ranges) {
			days.add(range == null || range.length < 2 || range[1] == null ? range
					: new Date[] { range[0], new Date(AppUtils.normalizeDate(range[1]).getTime() + 86399999L) });
		}
		return days;
	}

		private static String[] values(String[] values) {
		return values == null ? new String[0] : values;
	}

	/** The sales register: one row a sale, with its customer, project, paid and balance. */
	public Cursor querySalesData(com.ixnelio.android.mobilebiz.trial.ui.SalesSearchFilter filter, long companyId) {
		java.util.List<String> args = new java.util.ArrayList<String>();
		StringBuilder where = registerSales(companyId, filter, args);
		return getReadableDatabase().rawQuery("SELECT t._id, t._id AS tnxid, t.trantype AS tnxtype, t.tranid AS tnxtranid, t.trandate AS tnxdate,"
				+ " t.tranduedate AS tnxduedate, src.tranid AS tnxcreatedfrom, src.trantype AS tnxlinktype, src._id AS tnxlinkid,"
				+ " e.entityid AS customer, e._id AS customer_id, e._id AS customerid, 'customer' AS entitytype, pj.pr_name AS project,"
				+ " pj._id AS projectid, 'project' AS projtype, (SELECT name FROM status WHERE status._id = t.transtatus) AS tnxstatus,"
				+ " t.tranamount AS tnxamount, t.trantaxamt + t.trantax2amt AS tnxtaxamount, t.trandiscount AS tnxdiscount, " + PAID
				+ " AS tnxpaid, t.tranamount - " + PAID + " AS tnxbalance, t.tranmemo AS tnxmemo, t.trantermdays AS tnxtermdays,"
				+ " t.billaddress AS tnxbilladdress, t.tranprocessed AS tnxprocessed" + customColumns(1, AppUtils.subtypeName(1), "t")
				+ SALES_REGISTER_FROM + where + orderAndLimit(filter, "tnxdate DESC"), args.toArray(new String[args.size()]));
	}

	/** The totals row of the sales register. */
	public Cursor querySalesRows(com.ixnelio.android.mobilebiz.trial.ui.SalesSearchFilter filter, long companyId) {
		java.util.List<String> args = new java.util.ArrayList<String>();
		StringBuilder where = registerSales(companyId, filter, args);
		return getReadableDatabase().rawQuery("SELECT IFNULL(SUM(t.tranamount), 0) AS tnxamount, IFNULL(SUM(t.trantaxamt + t.trantax2amt), 0) AS tnxtaxamount,"
				+ " IFNULL(SUM(t.trandiscount), 0) AS tnxdiscount, IFNULL(SUM(" + PAID + "), 0) AS tnxpaid,"
				+ " IFNULL(SUM(t.tranamount - " + PAID + "), 0) AS tnxbalance" + SALES_REGISTER_FROM + where, args.toArray(new String[args.size()]));
	}

	private static final String PAYMENT_FROM = " FROM payment p LEFT JOIN entity e ON e._id = p.entity LEFT JOIN paymethod m ON m._id = p.paymethod"
			+ " LEFT JOIN transactions t ON t._id = p.linkid";

	private StringBuilder registerPayments(long companyId, com.ixnelio.android.mobilebiz.trial.ui.SalesSearchFilter filter, java.util.List<String> args) {
		StringBuilder where = new StringBuilder(" WHERE p.companyid = ?");
		args.add(String.valueOf(companyId));
		dateRanges(where, args, "p.trandate", wholeDays(filter.getDateRanges()));
		inList(where, args, "p.entity", values(filter.getValuesFor("customer")));
		return where;
	}

	/** The payment register: one row a payment, with its customer, method and the sale it pays. */
	public Cursor queryPaymentData(com.ixnelio.android.mobilebiz.trial.ui.SalesSearchFilter filter, long companyId) {
		java.util.List<String> args = new java.util.ArrayList<String>();
		StringBuilder where = registerPayments(companyId, filter, args);
		return getReadableDatabase().rawQuery("SELECT p._id, e.entityid AS customer, e._id AS customerid, 'customer' AS entitytype,"
				+ " p.trandate AS paydate, p.tranamount AS payamount, m.name AS paymethod, p.tranmemo AS paymemo, t.tranid AS tnxtranid,"
				+ " t.trantype AS tnxtype, t._id AS tnxid, (SELECT name FROM status WHERE status._id = t.transtatus) AS tnxstatus"
				+ customColumns(1, AppUtils.subtypeName(1), "t") + PAYMENT_FROM + where + orderAndLimit(filter, "paydate DESC"),
				args.toArray(new String[args.size()]));
	}

	/** The totals row of the payment register. */
	public Cursor queryPaymentRows(com.ixnelio.android.mobilebiz.trial.ui.SalesSearchFilter filter, long companyId) {
		java.util.List<String> args = new java.util.ArrayList<String>();
		StringBuilder where = registerPayments(companyId, filter, args);
		return getReadableDatabase().rawQuery("SELECT IFNULL(SUM(p.tranamount), 0) AS payamount" + PAYMENT_FROM + where,
				args.toArray(new String[args.size()]));
	}

	private static final String TAX_MONTH = "strftime('%Y-%m', t.trandate / 1000, 'unixepoch', 'localtime')";

	/** Monthly taxes: a row a month (month, taxrates, taxamount, tranamount) of the filter's sales. */
	public Cursor queryMonthlyTaxData(com.ixnelio.android.mobilebiz.trial.ui.SalesSearchFilter filter, long companyId) {
		java.util.List<String> args = new java.util.ArrayList<String>();
		StringBuilder where = registerSales(companyId, filter, args);
		return getReadableDatabase().rawQuery("SELECT " + TAX_MONTH + " AS month, GROUP_CONCAT(DISTINCT t.trantaxrate) AS taxrates,"
				+ " SUM(t.trantaxamt + t.trantax2amt) AS taxamount, SUM(t.tranamount) AS tranamount" + SALES_REGISTER_FROM + where
				+ " GROUP BY month" + orderAndLimit(filter, "month"), args.toArray(new String[args.size()]));
	}

	/** The totals row of the monthly taxes. */
	public Cursor queryMonthlyTaxRows(com.ixnelio.android.mobilebiz.trial.ui.SalesSearchFilter filter, long companyId) {
		java.util.List<String> args = new java.util.ArrayList<String>();
		StringBuilder where = registerSales(companyId, filter, args);
		return getReadableDatabase().rawQuery("SELECT IFNULL(SUM(t.trantaxamt + t.trantax2amt), 0) AS taxamount, IFNULL(SUM(t.tranamount), 0) AS tranamount"
				+ SALES_REGISTER_FROM + where, args.toArray(new String[args.size()]));
	}

	// Item reports: inventory (ItemFilter) and items sold with their profit (sales filter).

	/** The item custom fields the item reports show. */
	public ArrayList<ReportField> getItemAttributeFields(long companyId) {
		return getFieldList(4, companyId);
	}

	/** The company's report of the type (the system one first). */
	public Cursor getReportSettings(long companyId, int type) {
		return getReport(getReportIdByType(companyId, type));
	}

	public boolean updateReportSettings(ContentValues values) {
		return updateReport(values);
	}

	private static final String ITEM_FROM = " FROM item i LEFT JOIN category c ON c._id = i.category LEFT JOIN taxcodes tc ON tc._id = i.itemtaxcode";

	private static String itemOrder(String sort, String defaultOrder) {
		return " ORDER BY " + (sort != null && sort.matches("[A-Za-z_]+( (asc|desc|ASC|DESC))?") ? sort : defaultOrder);
	}

	/** Yes/no filter values ("T", "true", "1" or "F", "false", "0") as 1 or 0. */
	private static String[] flags(String value) {
		String[] values = split(value);
		for (int i = 0; i < values.length; i++) {
			values[i] = values[i].matches("(?i)t|true|1|y|yes") ? "1" : "0";
		}
		return values;
	}

	/** A Stock or Available qty comparison of the item filter screen: operator and quantity, as "> 5". */
	private static void compare(StringBuilder where, java.util.List<String> args, String column, String[] compare) {
		if (compare != null && compare[0].matches("[=<>]|[<>]=") && compare[1].length() > 0) {
			where.append(" AND ").append(column).append(" ").append(compare[0]).append(" ?");
			args.add(compare[1]);
		}
	}

	private StringBuilder filteredItems(com.ixnelio.android.mobilebiz.trial.ui.ItemFilter filter, long companyId, java.util.List<String> args) {
		StringBuilder where = new StringBuilder(" WHERE i.companyid = ?");
		args.add(String.valueOf(companyId));
		// The item filter screen keeps type names, and category and tax code ids.
		String[] types = split(filter.getItemType());
		for (int i = 0; i < types.length; i++) {
			types[i] = AppUtils.toItemType(types[i]);
		}
		inList(where, args, "i.itemtype", types);
		inList(where, args, "i.category", split(filter.getCategoryName()));
		inList(where, args, "i.itemtaxcode", split(filter.getTaxCodeName()));
		inList(where, args, "CAST(IFNULL(i.istaxable, 0) AS TEXT)", flags(filter.getIsTaxable()));
		inList(where, args, "CAST(IFNULL(i.isinactive, 0) AS TEXT)", flags(filter.getIsInactive()));
		compare(where, args, "i.onhand", filter.getValues("onhand_compare"));
		compare(where, args, "i.availableqty", filter.getValues("available_compare"));
		return where;
	}

	/** Item inventory: a row an item with its stock and the stock's cost and sale value. */
	public Cursor queryItemInventory(com.ixnelio.android.mobilebiz.trial.ui.ItemFilter filter, long companyId) {
		java.util.List<String> args = new java.util.ArrayList<String>();
		StringBuilder where = filteredItems(filter, companyId, args);
		return getReadableDatabase().rawQuery("SELECT i._id, i._id AS item_id, 'item' AS itemtypename, i.itemid, i.description, i.barcode,"
				+ " c.name AS categoryname, i.onhand, i.availableqty, i.purchaseprice, i.onhand * i.purchaseprice AS stocks_totalcost,"
				+ " i.retailprice, i.onhand * i.retailprice AS stocks_totalprice, i.pricingunit, i.istaxable, tc.name AS taxcodename"
				+ customColumns(4, AppUtils.subtypeName(4), "i") + ITEM_FROM + where + itemOrder(filter.getSort1(), "itemid COLLATE NOCASE"),
				args.toArray(new String[args.size()]));
	}

	/** The totals row of the item inventory. */
	public Cursor queryItemInventoryRows(com.ixnelio.android.mobilebiz.trial.ui.ItemFilter filter, long companyId) {
		java.util.List<String> args = new java.util.ArrayList<String>();
		StringBuilder where = filteredItems(filter, companyId, args);
		return getReadableDatabase().rawQuery("SELECT IFNULL(SUM(i.onhand), 0) AS onhand, IFNULL(SUM(i.availableqty), 0) AS availableqty,"
				+ " IFNULL(SUM(i.onhand * i.purchaseprice), 0) AS stocks_totalcost, IFNULL(SUM(i.onhand * i.retailprice), 0) AS stocks_totalprice"
				+ ITEM_FROM + where, args.toArray(new String[args.size()]));
	}

	/** Items sold: a row an item with the quantity, tax, amount, cost and profit of the filter's sales. */
	public Cursor queryItemProfitability(com.ixnelio.android.mobilebiz.trial.ui.SalesSearchFilter filter, long companyId) {
		java.util.List<String> args = new java.util.ArrayList<String>();
		StringBuilder where = profitLines(filter, companyId, args);
		return getReadableDatabase().rawQuery("SELECT i._id, i.itemid AS item, 'item' AS itemtype, i._id AS itemid, SUM(l.quantity) AS qty,"
				+ " SUM(l.taxamt + l.tax2amt) AS taxamt, SUM(l.amount) AS amount, SUM(l.itemcost) AS cost, SUM(l.amount) - SUM(l.itemcost) AS profit,"
				+ " i.onhand, i.availableqty, i.barcode, " + ITEM_TYPE_NAME + " AS typename, c.name AS categoryname, " + ITEM_TAXABLE + " AS taxable, i.description"
				+ customColumns(4, AppUtils.subtypeName(4), "i") + SOLD_FROM + where + " GROUP BY i._id"
				+ itemOrder(filter.getSort1(), "profit DESC"), args.toArray(new String[args.size()]));
	}

	/** The totals row of the items sold. */
	public Cursor queryItemProfitabilityRows(com.ixnelio.android.mobilebiz.trial.ui.SalesSearchFilter filter, long companyId) {
		java.util.List<String> args = new java.util.ArrayList<String>();
		StringBuilder where = profitLines(filter, companyId, args);
		return getReadableDatabase().rawQuery("SELECT IFNULL(SUM(l.quantity), 0) AS totalqty, IFNULL(SUM(l.taxamt + l.tax2amt), 0) AS totaltaxamt,"
				+ " IFNULL(SUM(l.amount), 0) AS totalamount, IFNULL(SUM(l.itemcost), 0) AS totalcost,"
				+ " IFNULL(SUM(l.amount) - SUM(l.itemcost), 0) AS totalprofit,"
				+ " (SELECT IFNULL(SUM(onhand), 0) FROM item WHERE _id IN (SELECT l.item" + SOLD_FROM + where + ")) AS totalonhand,"
				+ " (SELECT IFNULL(SUM(availableqty), 0) FROM item WHERE _id IN (SELECT l.item" + SOLD_FROM + where + ")) AS totalavailable"
				+ SOLD_FROM + where, tripled(args));
	}

	private static String[] tripled(java.util.List<String> args) {
		java.util.List<String> all = new java.util.ArrayList<String>(args);
		all.addAll(args);
		all.addAll(args);
		return all.toArray(new String[all.size()]);
	}
	// Summary reports (ReportSalesActivity): sales, paid and balance of invoices and cash sales by
	// year, quarter, month, customer and item, the sales journal, customer aging and the profit and
	// loss figures. A cash sale counts as paid in full; an invoice as paid by the payments linked to it.

	private static final String PAID_OF_SALE = "(CASE WHEN t.trantype = 'cashsale' THEN t.tranamount"
			+ " ELSE (SELECT IFNULL(SUM(p.tranamount), 0) FROM payment p WHERE p.linkid = t._id) END)";

	private static final String SALE_YEAR = "CAST(strftime('%Y', t.trandate / 1000, 'unixepoch', 'localtime') AS INTEGER)";

	private static final String SALE_MONTH = "CAST(strftime('%m', t.trandate / 1000, 'unixepoch', 'localtime') AS INTEGER)";

	private static final String SALE_QUARTER = "((" + SALE_MONTH + " + 2) / 3)";

	/** Where clause of the company's sales of a year (all years when null), of one quarter when given, of the statuses listed. */
	private static StringBuilder periodSales(long companyId, String year, String quarter, String statuses, java.util.List<String> args) {
		StringBuilder where = new StringBuilder(SALES_OF_COMPANY);
		args.add(String.valueOf(companyId));
		if (year != null && year.trim().matches("\\d{4}")) {
			where.append(" AND ").append(SALE_YEAR).append(" = ?");
			args.add(year.trim());
		}
		if (quarter != null && quarter.trim().matches("[1-4]")) {
			where.append(" AND ").append(SALE_QUARTER).append(" = CAST(? AS INTEGER)");
			args.add(quarter.trim());
		}
		inList(where, args, "t.transtatus", split(statuses));
		return where;
	}

	/** Rows of (period, totalamt, totaltax, totalcount), or of (period, totalpayment), by the period; one totals row when period is null. */
	private Cursor periodFigures(String period, String name, boolean payments, String year, String quarter, long companyId, String statuses) {
		java.util.List<String> args = new java.util.ArrayList<String>();
		StringBuilder where = periodSales(companyId, year, quarter, statuses, args);
		String figures = payments ? "IFNULL(SUM(" + PAID_OF_SALE + "), 0) AS totalpayment"
				: "IFNULL(SUM(t.tranamount), 0) AS totalamt, IFNULL(SUM(t.trantaxamt + t.trantax2amt), 0) AS totaltax, COUNT(*) AS totalcount";
		String sql = period == null ? "SELECT " + figures + " FROM transactions t" + where
				: "SELECT " + period + " AS " + name + ", " + figures + " FROM transactions t" + where + " GROUP BY " + name + " ORDER BY " + name;
		return getReadableDatabase().rawQuery(sql, args.toArray(new String[args.size()]));
	}

	public Cursor getYearSales(long companyId, String statuses) {
		return periodFigures(SALE_YEAR, "year", false, null, null, companyId, statuses);
	}

	public Cursor getYearPayments(long companyId, String statuses) {
		return periodFigures(SALE_YEAR, "year", true, null, null, companyId, statuses);
	}

	public Cursor getYearSalesTotals(long companyId, String statuses) {
		return periodFigures(null, null, false, null, null, companyId, statuses);
	}

	public Cursor getYearPaymentTotals(long companyId, String statuses) {
		return periodFigures(null, null, true, null, null, companyId, statuses);
	}

	public Cursor getQuarterSales(String year, long companyId, String statuses) {
		return periodFigures(SALE_QUARTER, "quarter", false, year, null, companyId, statuses);
	}

	public Cursor getQuarterPayments(String year, long companyId, String statuses) {
		return periodFigures(SALE_QUARTER, "quarter", true, year, null, companyId, statuses);
	}

	public Cursor getQuarterSalesTotals(String year, long companyId, String statuses) {
		return periodFigures(null, null, false, year, null, companyId, statuses);
	}

	public Cursor getQuarterPaymentTotals(String year, long companyId, String statuses) {
		return periodFigures(null, null, true, year, null, companyId, statuses);
	}

	public Cursor getMonthSales(String quarter, String year, long companyId, String statuses) {
		return getMonthlySales(quarter, year, companyId, statuses);
	}

	public Cursor getMonthPayments(String quarter, String year, long companyId, String statuses) {
		return periodFigures(SALE_MONTH, "month", true, year, quarter, companyId, statuses);
	}

	public Cursor getMonthSalesTotals(String quarter, String year, long companyId, String statuses) {
		return periodFigures(null, null, false, year, quarter, companyId, statuses);
	}

	public Cursor getMonthPaymentTotals(String quarter, String year, long companyId, String statuses) {
		return periodFigures(null, null, true, year, quarter, companyId, statuses);
	}

	// The same figures under the names the report's loading task uses (sales, payments, sales totals, payment totals).

	public Cursor getYearlySales(long companyId, String statuses) {
		return getYearSales(companyId, statuses);
	}

	public Cursor getYearlySalesCount(long companyId, String statuses) {
		return getYearPayments(companyId, statuses);
	}

	public Cursor getYearlyTotals(long companyId, String statuses) {
		return getYearSalesTotals(companyId, statuses);
	}

	public Cursor getYearlySummary(long companyId, String statuses) {
		return getYearPaymentTotals(companyId, statuses);
	}

	public Cursor getQuarterlySales(String year, long companyId, String statuses) {
		return getQuarterSales(year, companyId, statuses);
	}

	public Cursor getQuarterlySalesCount(String year, long companyId, String statuses) {
		return getQuarterPayments(year, companyId, statuses);
	}

	public Cursor getQuarterlyTotals(String year, long companyId, String statuses) {
		return getQuarterSalesTotals(year, companyId, statuses);
	}

	public Cursor getQuarterlySummary(String year, long companyId, String statuses) {
		return getQuarterPaymentTotals(year, companyId, statuses);
	}

	public Cursor getMonthlySalesCount(String quarter, String year, long companyId, String statuses) {
		return getMonthPayments(quarter, year, companyId, statuses);
	}

	public Cursor getMonthlyTotals(String quarter, String year, long companyId, String statuses) {
		return getMonthSalesTotals(quarter, year, companyId, statuses);
	}

	public Cursor getMonthlySummary(String quarter, String year, long companyId, String statuses) {
		return getMonthPaymentTotals(quarter, year, companyId, statuses);
	}

	/** The years with sales (year), latest first. */
	public Cursor getYears(long companyId) {
		return getReadableDatabase().rawQuery("SELECT DISTINCT " + SALE_YEAR + " AS year FROM transactions t" + SALES_OF_COMPANY + " ORDER BY year DESC",
				new String[] { String.valueOf(companyId) });
	}

	/** " ORDER BY" the filter's first sort when it names one of the columns, else the default order. */
	private static String summaryOrder(com.ixnelio.android.mobilebiz.trial.ui.SalesSearchFilter filter, String[] columns, String defaultOrder) {
		String[] sort = filter.getValuesFor("sort1");
		if (sort != null && java.util.Arrays.asList(columns).contains(sort[0])) {
			return " ORDER BY " + sort[0] + ("desc".equalsIgnoreCase(sort[1]) ? " DESC" : " ASC");
		}
		return " ORDER BY " + defaultOrder;
	}

	private static final String[] CUSTOMER_SORTS = { "customer", "totalamt", "totaltax", "totalcount" };

	/** Sales by customer in the filter's period: customerId, customer, totalamt, totaltax, totalcount. */
	public Cursor getSalesByCustomer(long companyId, com.ixnelio.android.mobilebiz.trial.ui.SalesSearchFilter filter) {
		java.util.List<String> args = new java.util.ArrayList<String>();
		StringBuilder where = registerSales(companyId, filter, args);
		return getReadableDatabase().rawQuery("SELECT t.entity AS customerId, IFNULL(e.entityid, '') AS customer, SUM(t.tranamount) AS totalamt,"
				+ " SUM(t.trantaxamt + t.trantax2amt) AS totaltax, COUNT(*) AS totalcount FROM transactions t LEFT JOIN entity e ON e._id = t.entity"
				+ where + " GROUP BY t.entity" + summaryOrder(filter, CUSTOMER_SORTS, "totalamt DESC"), args.toArray(new String[args.size()]));
	}

	/** Paid by customer (customerId, totalpayment) of the sales in the filter's period. */
	public Cursor getPaymentsByCustomer(long companyId, com.ixnelio.android.mobilebiz.trial.ui.SalesSearchFilter filter) {
		java.util.List<String> args = new java.util.ArrayList<String>();
		StringBuilder where = registerSales(companyId, filter, args);
		return getReadableDatabase().rawQuery("SELECT t.entity AS customerId, IFNULL(SUM(" + PAID_OF_SALE + "), 0) AS totalpayment FROM transactions t"
				+ where + " GROUP BY t.entity", args.toArray(new String[args.size()]));
	}

	public Cursor getSalesTotalsByCustomer(long companyId, com.ixnelio.android.mobilebiz.trial.ui.SalesSearchFilter filter) {
		java.util.List<String> args = new java.util.ArrayList<String>();
		StringBuilder where = registerSales(companyId, filter, args);
		return getReadableDatabase().rawQuery("SELECT IFNULL(SUM(t.tranamount), 0) AS totalamt, IFNULL(SUM(t.trantaxamt + t.trantax2amt), 0) AS totaltax,"
				+ " COUNT(*) AS totalcount FROM transactions t" + where, args.toArray(new String[args.size()]));
	}

	public Cursor getPaymentTotalsByCustomer(long companyId, com.ixnelio.android.mobilebiz.trial.ui.SalesSearchFilter filter) {
		java.util.List<String> args = new java.util.ArrayList<String>();
		StringBuilder where = registerSales(companyId, filter, args);
		return getReadableDatabase().rawQuery("SELECT IFNULL(SUM(" + PAID_OF_SALE + "), 0) AS totalpayment FROM transactions t" + where,
				args.toArray(new String[args.size()]));
	}

	public Cursor getSalesByCustomerCount(long companyId, com.ixnelio.android.mobilebiz.trial.ui.SalesSearchFilter filter) {
		return getPaymentsByCustomer(companyId, filter);
	}

	public Cursor getSalesByCustomerTotals(long companyId, com.ixnelio.android.mobilebiz.trial.ui.SalesSearchFilter filter) {
		return getSalesTotalsByCustomer(companyId, filter);
	}

	public Cursor getSalesByCustomerSummary(long companyId, com.ixnelio.android.mobilebiz.trial.ui.SalesSearchFilter filter) {
		return getPaymentTotalsByCustomer(companyId, filter);
	}

	private static final String[] ITEM_SORTS = { "solditem", "itemprice", "soldamt", "soldqty", "soldrate", "soldtax", "soldcount" };

	/** Sales by item in the filter's period: solditem, solditemid, itemprice (now), soldamt, soldqty, soldrate (average price), soldtax, soldcount (sales). */
	public Cursor getSalesByItem(long companyId, com.ixnelio.android.mobilebiz.trial.ui.SalesSearchFilter filter) {
		java.util.List<String> args = new java.util.ArrayList<String>();
		StringBuilder where = registerSales(companyId, filter, args);
		return getReadableDatabase().rawQuery("SELECT i.itemid AS solditem, i._id AS solditemid, i.retailprice AS itemprice, SUM(l.amount) AS soldamt,"
				+ " SUM(l.quantity) AS soldqty, IFNULL(SUM(l.amount) / NULLIF(SUM(l.quantity), 0), 0) AS soldrate, SUM(l.taxamt + l.tax2amt) AS soldtax,"
				+ " COUNT(DISTINCT t._id) AS soldcount" + ITEM_SALES_FROM + where + " GROUP BY i._id" + summaryOrder(filter, ITEM_SORTS, "soldamt DESC"),
				args.toArray(new String[args.size()]));
	}

	public Cursor getSalesTotalsByItem(long companyId, com.ixnelio.android.mobilebiz.trial.ui.SalesSearchFilter filter) {
		java.util.List<String> args = new java.util.ArrayList<String>();
		StringBuilder where = registerSales(companyId, filter, args);
		return getReadableDatabase().rawQuery("SELECT IFNULL(SUM(l.amount), 0) AS soldamt, IFNULL(SUM(l.quantity), 0) AS soldqty,"
				+ " IFNULL(SUM(l.amount) / NULLIF(SUM(l.quantity), 0), 0) AS soldrate, IFNULL(SUM(l.taxamt + l.tax2amt), 0) AS soldtax,"
				+ " COUNT(DISTINCT t._id) AS soldcount" + ITEM_SALES_FROM + where, args.toArray(new String[args.size()]));
	}

	public Cursor getSalesByItemTotals(long companyId, com.ixnelio.android.mobilebiz.trial.ui.SalesSearchFilter filter) {
		return getSalesTotalsByItem(companyId, filter);
	}

	private static final String[] JOURNAL_SORTS = { "tnxdate", "tnxtranid", "customer", "tnxamount", "tnxpaid", "tnxbalance", "tnxtaxamt" };

	/** The sales journal: a row a sale (tnxid, tnxdate, tnxtranid, customer, customer_id, tnxamount, tnxtaxamt, tnxpaid, tnxbalance). */
	public Cursor getSalesJournal(com.ixnelio.android.mobilebiz.trial.ui.SalesSearchFilter filter, long companyId) {
		java.util.List<String> args = new java.util.ArrayList<String>();
		StringBuilder where = registerSales(companyId, filter, args);
		return getReadableDatabase().rawQuery("SELECT t._id, t._id AS tnxid, t.trandate AS tnxdate, t.tranid AS tnxtranid, IFNULL(e.entityid, '') AS customer,"
				+ " t.entity AS customer_id, t.tranamount AS tnxamount, t.trantaxamt + t.trantax2amt AS tnxtaxamt, " + PAID_OF_SALE + " AS tnxpaid,"
				+ " t.tranamount - " + PAID_OF_SALE + " AS tnxbalance FROM transactions t LEFT JOIN entity e ON e._id = t.entity" + where
				+ summaryOrder(filter, JOURNAL_SORTS, "tnxdate DESC"), args.toArray(new String[args.size()]));
	}

	public Cursor getSalesJournalTotals(com.ixnelio.android.mobilebiz.trial.ui.SalesSearchFilter filter, long companyId) {
		java.util.List<String> args = new java.util.ArrayList<String>();
		StringBuilder where = registerSales(companyId, filter, args);
		return getReadableDatabase().rawQuery("SELECT IFNULL(SUM(t.tranamount), 0) AS tnxamount, IFNULL(SUM(" + PAID_OF_SALE + "), 0) AS tnxpaid,"
				+ " IFNULL(SUM(t.tranamount - " + PAID_OF_SALE + "), 0) AS tnxbalance FROM transactions t" + where, args.toArray(new String[args.size()]));
	}

	private static final String[] AGING_BUCKETS = { "days0", "days30", "days60", "days90", "dayspast90" };

	/** The day bounds (days past due, from and to) of each aging bucket: not due yet, 1-30, 31-60, 61-90, over 90. */
	private static final int[][] AGING_DAYS = { { -100000, 0 }, { 1, 30 }, { 31, 60 }, { 61, 90 }, { 91, 10000000 } };

	/**
	 * Customer aging as of today of the filter's sales still owed (a sale is past due from the day
	 * after its due date, or its date when it has none): by customer (customerid, customer) or one
	 * totals row; total_<kind> and days0_<kind> ... dayspast90_<kind> of the amounts (kind "sales")
	 * or of what was paid of them (kind "payment").
	 */
	private Cursor aging(long companyId, com.ixnelio.android.mobilebiz.trial.ui.SalesSearchFilter filter, boolean payments, boolean byCustomer) {
		java.util.List<String> args = new java.util.ArrayList<String>();
		args.add(String.valueOf(System.currentTimeMillis()));
		StringBuilder where = registerSales(companyId, filter, args);
		String kind = payments ? "payment" : "sales";
		String value = payments ? "a.paid" : "a.tranamount";
		StringBuilder sql = new StringBuilder("SELECT ");
		if (byCustomer) {
			sql.append("a.entity AS customerid, IFNULL(e.entityid, '') AS customer, ");
		}
		sql.append("IFNULL(SUM(").append(value).append("), 0) AS total_").append(kind);
		for (int i = 0; i < AGING_BUCKETS.length; i++) {
			sql.append(", IFNULL(SUM(CASE WHEN a.age BETWEEN ").append(AGING_DAYS[i][0]).append(" AND ").append(AGING_DAYS[i][1]).append(" THEN ")
					.append(value).append(" ELSE 0 END), 0) AS ").append(AGING_BUCKETS[i]).append("_").append(kind);
		}
		sql.append(" FROM (SELECT t.entity, t.tranamount, ").append(PAID_OF_SALE).append(" AS paid, CAST(julianday(date(? / 1000, 'unixepoch', 'localtime'))")
				.append(" - julianday(date(IFNULL(t.tranduedate, t.trandate) / 1000, 'unixepoch', 'localtime')) AS INTEGER) AS age FROM transactions t")
				.append(where).append(" AND ROUND(t.tranamount - ").append(PAID_OF_SALE).append(", 2) <> 0) a");
		if (byCustomer) {
			sql.append(" LEFT JOIN entity e ON e._id = a.entity GROUP BY a.entity");
			String[] sort = filter.getValuesFor("sort1");
			sql.append(" ORDER BY customer COLLATE NOCASE").append(sort != null && "customer".equals(sort[0]) && "desc".equalsIgnoreCase(sort[1]) ? " DESC" : "");
		}
		return getReadableDatabase().rawQuery(sql.toString(), args.toArray(new String[args.size()]));
	}

	public Cursor getAgingSales(long companyId, com.ixnelio.android.mobilebiz.trial.ui.SalesSearchFilter filter) {
		return aging(companyId, filter, false, true);
	}

	public Cursor getAgingPayments(long companyId, com.ixnelio.android.mobilebiz.trial.ui.SalesSearchFilter filter) {
		return aging(companyId, filter, true, true);
	}

	public Cursor getAgingSalesTotals(long companyId, com.ixnelio.android.mobilebiz.trial.ui.SalesSearchFilter filter) {
		return aging(companyId, filter, false, false);
	}

	public Cursor getAgingPaymentTotals(long companyId, com.ixnelio.android.mobilebiz.trial.ui.SalesSearchFilter filter) {
		return aging(companyId, filter, true, false);
	}

	public Cursor getCustomerAging(long companyId, com.ixnelio.android.mobilebiz.trial.ui.SalesSearchFilter filter) {
		return getAgingSales(companyId, filter);
	}

	public Cursor getCustomerAgingCount(long companyId, com.ixnelio.android.mobilebiz.trial.ui.SalesSearchFilter filter) {
		return getAgingPayments(companyId, filter);
	}

	public Cursor getCustomerAgingTotals(long companyId, com.ixnelio.android.mobilebiz.trial.ui.SalesSearchFilter filter) {
		return getAgingSalesTotals(companyId, filter);
	}

	public Cursor getCustomerAgingSummary(long companyId, com.ixnelio.android.mobilebiz.trial.ui.SalesSearchFilter filter) {
		return getAgingPaymentTotals(companyId, filter);
	}

	/**
	 * Profit and loss revenue of the filter's period: accrued (true), the sales made (totalamt); cash
	 * (false), the money taken (totalpayment): cash sales and the customers' payments received.
	 */
	public Cursor getLedgerTotals(long companyId, com.ixnelio.android.mobilebiz.trial.ui.SalesSearchFilter filter, boolean accrued) {
		java.util.List<String> args = new java.util.ArrayList<String>();
		StringBuilder where = registerSales(companyId, filter, args);
		if (accrued) {
			return getReadableDatabase().rawQuery("SELECT IFNULL(SUM(t.tranamount), 0) AS totalamt FROM transactions t" + where,
					args.toArray(new String[args.size()]));
		}
		StringBuilder paid = new StringBuilder(" WHERE p.companyid = ? AND IFNULL(t.trantype, '') <> 'cashsale'");
		args.add(String.valueOf(companyId));
		dateRanges(paid, args, "p.trandate", wholeDays(filter.getDateRanges()));
		return getReadableDatabase().rawQuery("SELECT (SELECT IFNULL(SUM(t.tranamount), 0) FROM transactions t" + where + " AND t.trantype = 'cashsale')"
				+ " + (SELECT IFNULL(SUM(p.tranamount), 0) FROM payment p LEFT JOIN transactions t ON t._id = p.linkid" + paid + ") AS totalpayment",
				args.toArray(new String[args.size()]));
	}

	public Cursor getProfitLoss(long companyId, com.ixnelio.android.mobilebiz.trial.ui.SalesSearchFilter filter, boolean accrued) {
		return getLedgerTotals(companyId, filter, accrued);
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
	public void reload() {
		closeDatabase();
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
	public File getCurrentFile() {
		return getLocalDbFile();
	}


	/**
	 * Takes in the database of another edition (free, trial or pro) in place of the one in use,
	 * as a restore does.
	 */
	public boolean migrate(File currentFile, File otherEditionFile) {
		return restore(currentFile, otherEditionFile);
	}

	// ---- backup end ----
	// ---- data ----
	/**
	 * Deletes the company's records from every table that keys its rows by company; the company
	 * and its settings stay. Returns the number of rows deleted.
	 */
	public int clearCompanyData(long companyId) {
		SQLiteDatabase db = getWritableDatabase();
		ArrayList<String> tables = new ArrayList<String>();
		Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT IN ('company', 'settings', 'sqlite_sequence', 'android_metadata')", null);
		try {
			while (c.moveToNext()) {
				tables.add(c.getString(0));
			}
		} finally {
			c.close();
		}
		int count = 0;
		db.beginTransaction();
		try {
			for (String table : tables) {
				Cursor cols = db.rawQuery("PRAGMA table_info(" + table + ")", null);
				boolean keyed = false;
				try {
					while (cols.moveToNext()) {
						keyed |= "companyid".equals(cols.getString(cols.getColumnIndex("name")));
					}
				} finally {
					cols.close();
				}
				if (keyed) {
					count += db.delete(table, "companyid = ?", new String[] { String.valueOf(companyId) });
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return count;
	}

	public void beginTransaction() {
		getWritableDatabase().beginTransaction();
	}

	public void setTransactionSuccessful() {
		getWritableDatabase().setTransactionSuccessful();
	}

	public void endTransaction() {
		getWritableDatabase().endTransaction();
	}

	/**
	 * The company's customers and vendors for a CSV export, with their tax code (name), its rate and
	 * custom field values; filter (the list's search text) keeps the names holding it.
	 */
	public Cursor getCustomerCursor(long companyId, String filter) {
		return getReadableDatabase().rawQuery("SELECT e.*, tc.name AS name, tc.rate AS taxrate"
				+ customColumns(3, AppUtils.subtypeName(3), "e") + " FROM entity e LEFT JOIN taxcodes tc ON tc._id = e.taxcode"
				+ " WHERE e.companyid = ? AND e.entityid LIKE ? ORDER BY e.entityid",
				new String[] { String.valueOf(companyId), "%" + (filter == null ? "" : filter) + "%" });
	}

	/**
	 * The company's items for a CSV export, with category, tax code and supplier names and custom
	 * field values; filter keeps the names holding it.
	 */
	public Cursor getItemCursor(long companyId, String filter) {
		return getReadableDatabase().rawQuery("SELECT i.*, c.name AS CATEGORY_NAME, tc.name AS TAXCODE_NAME, e.entityid AS entityid"
				+ customColumns(4, AppUtils.subtypeName(4), "i") + " FROM item i LEFT JOIN category c ON c._id = i.category"
				+ " LEFT JOIN taxcodes tc ON tc._id = i.itemtaxcode LEFT JOIN entity e ON e._id = i.supplier"
				+ " WHERE i.companyid = ? AND i.itemid LIKE ? ORDER BY i.itemid",
				new String[] { String.valueOf(companyId), "%" + (filter == null ? "" : filter) + "%" });
	}

	/**
	 * The company's transactions of a type, one row per line (lines of one transaction together),
	 * with status name, customer, item, project and custom field values.
	 */
	public Cursor getTransactionCursor(String type, String filter) {
		return getReadableDatabase().rawQuery("SELECT t.*, t._id AS TRAN_ID, s.name AS STATUS_NAME, e.entityid AS entityid,"
				+ " i.itemid AS itemid, l.memo AS memo, l.amount AS amount, l.quantity AS quantity, l.rate AS rate,"
				+ " l.taxrate AS LINE_TAXRATE, l.taxamt AS taxamt, l.discount AS discount, l.itemcost AS itemcost,"
				+ " p.pr_name, p.pr_billto, p.pr_shipto, p.pr_status AS PROJECT_STATUS, p.pr_startdate, p.pr_enddate,"
				+ " p.pr_contact, p.pr_email, p.pr_phone" + customColumns(1, AppUtils.subtypeName(1), "t") + customColumns(6, AppUtils.subtypeName(6), "p")
				+ customColumns(3, AppUtils.subtypeName(3), "e") + customColumns(2, AppUtils.subtypeName(2), "l") + customColumns(4, AppUtils.subtypeName(4), "i")
				+ " FROM transactions t LEFT JOIN transactionline l ON l.parent = t._id LEFT JOIN entity e ON e._id = t.entity"
				+ " LEFT JOIN item i ON i._id = l.item LEFT JOIN project p ON p._id = t.tranproject LEFT JOIN status s ON s._id = t.transtatus"
				+ " WHERE t.companyid = ? AND t.trantype = ? AND IFNULL(e.entityid, '') LIKE ? ORDER BY t.trandate, t._id, l.lineno, l._id",
				new String[] { String.valueOf(currentCompanyId()), type, "%" + (filter == null ? "" : filter) + "%" });
	}

	/**
	 * Updates the rows of a table (item or entity) of the company in use whose key columns hold
	 * the key values; no keys update nothing. An entity takes its contact columns and custom
	 * field values, as addContact does. Returns the number of rows updated.
	 */
	public int updateRecord(String table, ContentValues values, ArrayList<String> keys, ArrayList<String> keyValues) {
		if (keys == null || keys.isEmpty() || !("item".equals(table) || "entity".equals(table))) {
			return 0;
		}
		StringBuilder where = new StringBuilder("companyid = ?");
		String[] args = new String[keys.size() + 1];
		args[0] = String.valueOf(currentCompanyId());
		for (int i = 0; i < keys.size(); i++) {
			if (!keys.get(i).matches("[A-Za-z_][A-Za-z0-9_]*")) {
				return 0;
			}
			where.append(" AND ").append(keys.get(i)).append(" = ?");
			args[i + 1] = keyValues.get(i);
		}
		ContentValues v = "entity".equals(table) ? contactValues(values) : new ContentValues(values);
		v.remove("_id");
		v.put("lastupdated", System.currentTimeMillis());
		int count = getWritableDatabase().update(table, v, where.toString(), args);
		if ("entity".equals(table) && count > 0) {
			Cursor c = getReadableDatabase().rawQuery("SELECT _id FROM entity WHERE " + where, args);
			try {
				while (c.moveToNext()) {
					saveCustomValues("customer", c.getLong(0), values);
				}
			} finally {
				c.close();
			}
		}
		return count;
	}

	/**
	 * Adds a customer or vendor read from a CSV file, as the contacts screens add one.
	 */
	public long insertEntity(ContentValues values) {
		return addContact(values);
	}

	// QuickBooks (IIF) import and export. Imported records carry the QuickBooks name as their
	// external id (entityexternalid, item_externalid, tax_extid, externalid, act_extid, emp_extid).

	private long findId(String sql, String... args) {
		Cursor c = getReadableDatabase().rawQuery(sql, args);
		try {
			return c.moveToFirst() ? c.getLong(0) : 0;
		} finally {
			c.close();
		}
	}

	/** Removes what earlier QuickBooks imports brought into the company. */
	public void clearImportedData(long companyId) {
		SQLiteDatabase db = getWritableDatabase();
		String[] co = new String[] { String.valueOf(companyId) };
		db.delete("entity", "companyid = ? AND entityexternalid IS NOT NULL", co);
		db.delete("item", "companyid = ? AND item_externalid IS NOT NULL", co);
		db.delete("taxcodes", "companyid = ? AND tax_exttype = 'qb'", co);
		db.delete("paymethod", "companyid = ? AND exttype = 'qb'", co);
		db.delete("account", "companyid = ? AND act_exttype = 'qb'", co);
		db.delete("employee", "companyid = ? AND emp_exttype = 'qb'", co);
	}

	/** Notes the start of an import in the company's settings (qb_importstart). */
	public void prepareImport(long companyId) {
		writeSetting(companyId, "qb_importstart", String.valueOf(System.currentTimeMillis()));
	}

	/** The id of the company's terms of that many days, made ("Net n") when it has none. */
	public long saveTerms(long companyId, int days) {
		long id = findId("SELECT _id FROM payterm WHERE companyid = ? AND t_days = ? ORDER BY _id", String.valueOf(companyId), String.valueOf(days));
		if (id > 0) {
			return id;
		}
		ContentValues v = new ContentValues();
		v.put("companyid", companyId);
		v.put("t_co", companyId);
		v.put("t_name", days == 0 ? "Due on receipt" : "Net " + days);
		v.put("t_days", days);
		return getWritableDatabase().insert("payterm", null, v);
	}

	public long findTaxId(long companyId, String extId, String source) {
		return findId("SELECT _id FROM taxcodes WHERE companyid = ? AND tax_extid = ? AND tax_exttype = ?", String.valueOf(companyId), extId, source);
	}

	public long findTaxCodeId(long companyId, String name, String source) {
		return findId("SELECT _id FROM taxcodes WHERE companyid = ? AND (tax_extid = ? AND tax_exttype = ? OR name = ?) ORDER BY tax_exttype = ? DESC",
				String.valueOf(companyId), name, source, name, source);
	}

	public long insertTax(ContentValues values, CompanySettings company) {
		ContentValues v = new ContentValues(values);
		v.put("tax_exttype", "qb");
		return createTaxCode(v, company.getCompanyId());
	}

	public void updateTax(ContentValues values) {
		updateTaxCode(values);
	}

	public long findEntityId(long companyId, String extId) {
		return findId("SELECT _id FROM entity WHERE companyid = ? AND entityexternalid = ?", String.valueOf(companyId), extId);
	}

	public void updateEntity(ContentValues values) {
		updateContact(values);
	}

	public long findPaymentMethodId(long companyId, String extId, String source) {
		return findId("SELECT _id FROM paymethod WHERE companyid = ? AND externalid = ? AND exttype = ?", String.valueOf(companyId), extId, source);
	}

	private static ContentValues paymentMethodRow(ContentValues values) {
		ContentValues v = new ContentValues(values);
		v.put("externalid", v.getAsString("pr_extid"));
		v.put("exttype", "qb");
		v.remove("pr_extid");
		v.remove("_id");
		return v;
	}

	public long insertPaymentMethod(ContentValues values) {
		ContentValues v = paymentMethodRow(values);
		if (v.getAsLong("companyid") == null) {
			v.put("companyid", getCompanySettings().getCompanyId());
		}
		return getWritableDatabase().insert("paymethod", null, v);
	}

	public void updatePaymentMethod(long id, ContentValues values) {
		getWritableDatabase().update("paymethod", paymentMethodRow(values), "_id = ?", new String[] { String.valueOf(id) });
	}

	public long findAccountId(long companyId, String extId, String source) {
		return findId("SELECT _id FROM account WHERE companyid = ? AND act_extid = ? AND act_exttype = ?", String.valueOf(companyId), extId, source);
	}

	public long insertAccount(ContentValues values) {
		ContentValues v = new ContentValues(values);
		v.put("act_exttype", "qb");
		v.put("datecreated", System.currentTimeMillis());
		return getWritableDatabase().insert("account", null, v);
	}

	public void updateAccount(long id, ContentValues values) {
		ContentValues v = new ContentValues(values);
		v.remove("_id");
		getWritableDatabase().update("account", v, "_id = ?", new String[] { String.valueOf(id) });
	}

	/** An employee by external id, in any company. */
	public long findEmployeeId(String extId, String source) {
		return findId("SELECT _id FROM employee WHERE emp_extid = ? AND emp_exttype = ?", extId, source);
	}

	public long insertEmployee(ContentValues values) {
		ContentValues v = new ContentValues(values);
		v.put("emp_exttype", "qb");
		v.put("datecreated", System.currentTimeMillis());
		return getWritableDatabase().insert("employee", null, v);
	}

	public void updateEmployee(long id, ContentValues values) {
		ContentValues v = new ContentValues(values);
		v.remove("_id");
		getWritableDatabase().update("employee", v, "_id = ?", new String[] { String.valueOf(id) });
	}

	/** The company's item category of that name; 0 when it has none. */
	public long findCategoryId(CompanySettings company, String name) {
		return findId("SELECT _id FROM category WHERE companyid = ? AND name = ?", String.valueOf(company.getCompanyId()), name);
	}

	public long insertCategory(CompanySettings company, int type, String name) {
		ContentValues v = new ContentValues();
		v.put("companyid", company.getCompanyId());
		v.put("name", name);
		v.put("type", type);
		v.put("datecreated", System.currentTimeMillis());
		return getWritableDatabase().insert("category", null, v);
	}

	public long findItemId(long companyId, String extId, String source) {
		return findId("SELECT _id FROM item WHERE companyid = ? AND item_externalid = ?", String.valueOf(companyId), extId);
	}

	/**
	 * Writes the company's invoices and cash sales chosen by the selection (companyid; from and to
	 * dates in ms, 0 for open; customers, the entity ids, null for all) as a QuickBooks IIF file;
	 * null when it can't be written.
	 */
	public java.io.File exportIif(android.os.Bundle selection, String fileName) {
		StringBuilder where = new StringBuilder("t.companyid = ? AND t.trantype IN ('invoice', 'cashsale') AND ifnull(t.tranvoid, 0) = 0");
		ArrayList<String> args = new ArrayList<String>();
		args.add(String.valueOf(selection.getLong("companyid", getCompanySettings().getCompanyId())));
		if (selection.getLong("from") > 0) {
			where.append(" AND t.trandate >= ?");
			args.add(String.valueOf(selection.getLong("from")));
		}
		if (selection.getLong("to") > 0) {
			where.append(" AND t.trandate <= ?");
			args.add(String.valueOf(selection.getLong("to")));
		}
		long[] customers = selection.getLongArray("customers");
		if (customers != null) {
			where.append(" AND t.entity IN (0");
			for (long id : customers) {
				where.append(", ?");
				args.add(String.valueOf(id));
			}
			where.append(")");
		}
		java.text.SimpleDateFormat date = new java.text.SimpleDateFormat("MM/dd/yyyy", java.util.Locale.US);
		StringBuilder out = new StringBuilder();
		out.append(IifParser.row("!TRNS", "TRNSID", "TRNSTYPE", "DATE", "ACCNT", "NAME", "AMOUNT", "DOCNUM", "MEMO", "DUEDATE"));
		out.append(IifParser.row("!SPL", "SPLID", "TRNSTYPE", "DATE", "ACCNT", "NAME", "AMOUNT", "DOCNUM", "MEMO", "PRICE", "QNTY", "INVITEM"));
		out.append(IifParser.row("!ENDTRNS"));
		Cursor t = getReadableDatabase().rawQuery("SELECT t.*, e.entityid AS customername FROM transactions t LEFT JOIN entity e ON e._id = t.entity WHERE "
				+ where + " ORDER BY t.trandate, t._id", args.toArray(new String[args.size()]));
		try {
			while (t.moveToNext()) {
				boolean cash = "cashsale".equals(AppUtils.getString(t, "trantype"));
				String type = cash ? "CASH SALE" : "INVOICE";
				long tranDate = t.getLong(t.getColumnIndex("trandate"));
				String day = date.format(new java.util.Date(tranDate));
				String name = AppUtils.getString(t, "customername");
				String doc = AppUtils.getString(t, "tranid");
				long id = t.getLong(t.getColumnIndex("_id"));
				StringBuilder splits = new StringBuilder();
				java.math.BigDecimal total = java.math.BigDecimal.ZERO;
				Cursor l = getReadableDatabase().rawQuery("SELECT l.*, ifnull(i.item_externalid, i.itemid) AS itemname FROM transactionline l"
						+ " LEFT JOIN item i ON i._id = l.item WHERE l.parent = ? ORDER BY l.lineno, l._id", new String[] { String.valueOf(id) });
				try {
					while (l.moveToNext()) {
						java.math.BigDecimal amount = money(l.getDouble(l.getColumnIndex("amount")));
						total = total.add(amount);
						splits.append(IifParser.row("SPL", "", type, day, "Sales", name, amount.negate(), doc, AppUtils.getString(l, "memo"),
								money(l.getDouble(l.getColumnIndex("rate"))), -l.getDouble(l.getColumnIndex("quantity")), AppUtils.getString(l, "itemname")));
					}
				} finally {
					l.close();
				}
				java.math.BigDecimal discount = money(t.getDouble(t.getColumnIndex("applydisc")));
				if (discount.signum() != 0) {
					total = total.subtract(discount);
					splits.append(IifParser.row("SPL", "", type, day, "Discounts", name, discount, doc, "Discount", "", "", ""));
				}
				java.math.BigDecimal tax = money(t.getDouble(t.getColumnIndex("trantaxamt")) + t.getDouble(t.getColumnIndex("trantax2amt")));
				if (tax.signum() != 0) {
					total = total.add(tax);
					splits.append(IifParser.row("SPL", "", type, day, "Sales Tax Payable", "", tax.negate(), doc, "Sales tax", "", "", ""));
				}
				java.math.BigDecimal shipping = money(t.getDouble(t.getColumnIndex("transhipamt")));
				if (shipping.signum() != 0) {
					total = total.add(shipping);
					splits.append(IifParser.row("SPL", "", type, day, "Shipping", "", shipping.negate(), doc, "Shipping", "", "", ""));
				}
				long due = t.getLong(t.getColumnIndex("tranduedate"));
				out.append(IifParser.row("TRNS", "", type, day, cash ? "Undeposited Funds" : "Accounts Receivable", name, total, doc,
						AppUtils.getString(t, "tranmemo"), due > 0 ? date.format(new java.util.Date(due)) : ""));
				out.append(splits);
				out.append(IifParser.row("ENDTRNS"));
			}
		} finally {
			t.close();
		}
		java.io.File file = new java.io.File(fileName);
		try {
			file.getParentFile().mkdirs();
			java.io.Writer w = new java.io.OutputStreamWriter(new java.io.FileOutputStream(file), "UTF-8");
			try {
				w.write(out.toString());
			} finally {
				w.close();
			}
			return file;
		} catch (java.io.IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	private static java.math.BigDecimal money(double value) {
		return java.math.BigDecimal.valueOf(value).setScale(2, java.math.RoundingMode.HALF_UP);
	}

	/** The company's customers: _id and name (entityid), by name. */
	public Cursor queryCustomerNames(long companyId) {
		return getReadableDatabase().rawQuery("SELECT _id, entityid FROM entity WHERE companyid = ? AND iscustomer = 1 ORDER BY entityid COLLATE NOCASE",
				new String[] { String.valueOf(companyId) });
	}

	// ---- data end ----
	// ---- custom ----
	private long currentCompanyId() {
		return getCompanySettings().getCompanyId();
	}

	/**
	 * The custom fields of a kind (1 body, 2 column, 3 entity, 4 item, 5 custom record, 6 project,
	 * 7 company) with their order and state in the company; fields applied to it come first.
	 */
	public Cursor getFieldCursor(int subtype, long companyId) {
		return getFieldCursor(subtype, companyId, null);
	}

	/** The fields of a kind: the company's active ones only (true), inactive ones only (false) or all (null). */
	public Cursor getFieldCursor(int subtype, long companyId, Boolean activeOnly) {
		String[] args = activeOnly == null ? new String[] { String.valueOf(companyId), String.valueOf(subtype) }
				: new String[] { String.valueOf(companyId), String.valueOf(subtype), activeOnly.booleanValue() ? "0" : "1" };
		return getReadableDatabase().rawQuery("SELECT f._id, f.cf_name, f.cf_desc, f.cf_type, f.cf_col, f.cf_nameid, f.cf_defvalue,"
				+ " c.cac_position, IFNULL(c.isinactive, 0) AS isinactive FROM customfield f LEFT JOIN customfieldco c"
				+ " ON c.cac_field = f._id AND c.companyid = ? WHERE f.cf_subtype = ?"
				+ (activeOnly == null ? "" : " AND IFNULL(c.isinactive, 0) = CAST(? AS INTEGER)")
				+ " ORDER BY c.cac_position IS NULL, c.cac_position, f._id", args);
	}

	public Cursor getCustomField(long id) {
		return getReadableDatabase().rawQuery("SELECT * FROM customfield WHERE _id = ?", new String[] { String.valueOf(id) });
	}

	public Cursor getField(long id) {
		return getCustomField(id);
	}

	/**
	 * Adds a field with its default value and the record types it applies to, and applies it to
	 * the company; its value column is "cf" and its id.
	 */
	public long insertCustomField(ContentValues values, String defaultValue, ArrayList<String> applyTo, long companyId) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			ContentValues v = new ContentValues(values);
			v.remove("_id");
			v.put("companyid", companyId);
			v.put("cf_defvalue", defaultValue);
			v.put("datecreated", System.currentTimeMillis());
			v.put("lastupdated", System.currentTimeMillis());
			long id = db.insert("customfield", null, v);
			if (id <= 0) {
				return -1;
			}
			ContentValues col = new ContentValues();
			col.put("cf_col", "cf" + id);
			if (AppUtils.isEmpty(values.getAsString("cf_nameid"))) {
				col.put("cf_nameid", "custfield" + id);
			}
			db.update("customfield", col, "_id = ?", new String[] { String.valueOf(id) });
			saveFieldApplyTo(db, id, applyTo, companyId);
			setFieldApplyToCompany(id, companyId, true);
			db.setTransactionSuccessful();
			return id;
		} finally {
			db.endTransaction();
		}
	}

	public int updateCustomField(ContentValues values, String defaultValue, ArrayList<String> applyTo, long companyId) {
		SQLiteDatabase db = getWritableDatabase();
		long id = values.getAsLong("_id");
		db.beginTransaction();
		try {
			ContentValues v = new ContentValues(values);
			v.remove("_id");
			v.remove("cf_col");
			if (AppUtils.isEmpty(v.getAsString("cf_nameid"))) {
				v.remove("cf_nameid");
			}
			v.put("cf_defvalue", defaultValue);
			v.put("lastupdated", System.currentTimeMillis());
			int rows = db.update("customfield", v, "_id = ?", new String[] { String.valueOf(id) });
			saveFieldApplyTo(db, id, applyTo, companyId);
			db.setTransactionSuccessful();
			return rows;
		} finally {
			db.endTransaction();
		}
	}

	private static void saveFieldApplyTo(SQLiteDatabase db, long fieldId, ArrayList<String> applyTo, long companyId) {
		db.delete("customfieldapply", "caf_field = ? AND companyid = ?", new String[] { String.valueOf(fieldId), String.valueOf(companyId) });
		for (int i = 0; applyTo != null && i < applyTo.size(); i++) {
			ContentValues v = new ContentValues();
			v.put("companyid", companyId);
			v.put("caf_field", fieldId);
			v.put("caf_recordtype", applyTo.get(i));
			db.insert("customfieldapply", null, v);
		}
	}

	/**
	 * The record types (quote, invoice, customer...) the field applies to in the company.
	 */
	public ArrayList<String> getCustomFieldNames(long companyId, long fieldId) {
		ArrayList<String> names = new ArrayList<String>();
		Cursor c = getReadableDatabase().rawQuery("SELECT caf_recordtype FROM customfieldapply WHERE companyid = ? AND caf_field = ?",
				new String[] { String.valueOf(companyId), String.valueOf(fieldId) });
		try {
			while (c.moveToNext()) {
				names.add(c.getString(0));
			}
		} finally {
			c.close();
		}
		return names;
	}

	public String getFieldValue(long fieldId, long companyId) {
		Cursor c = getCustomField(fieldId);
		try {
			return c.moveToFirst() ? AppUtils.getString(c, "cf_defvalue") : null;
		} finally {
			c.close();
		}
	}

	public boolean isAppliedToCompany(long fieldId, long companyId) {
		Cursor c = getReadableDatabase().rawQuery("SELECT _id FROM customfieldco WHERE cac_field = ? AND companyid = ?",
				new String[] { String.valueOf(fieldId), String.valueOf(companyId) });
		try {
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}

	/**
	 * Applies the field to the company, at the end of its list, or takes it off.
	 */
	public void setFieldApplyToCompany(long fieldId, long companyId, boolean apply) {
		SQLiteDatabase db = getWritableDatabase();
		if (!apply) {
			db.delete("customfieldco", "cac_field = ? AND companyid = ?", new String[] { String.valueOf(fieldId), String.valueOf(companyId) });
		} else if (!isAppliedToCompany(fieldId, companyId)) {
			Cursor c = db.rawQuery("SELECT IFNULL(MAX(cac_position), 0) FROM customfieldco WHERE companyid = ?",
					new String[] { String.valueOf(companyId) });
			long position = c.moveToFirst() ? c.getLong(0) + 1 : 1;
			c.close();
			ContentValues v = new ContentValues();
			v.put("companyid", companyId);
			v.put("cac_field", fieldId);
			v.put("cac_position", position);
			db.insert("customfieldco", null, v);
		}
	}

	public void deactivateField(long companyId, long fieldId) {
		setFieldInactive(companyId, fieldId, true);
	}

	public void activateField(long companyId, long fieldId) {
		setFieldInactive(companyId, fieldId, false);
	}

	private void setFieldInactive(long companyId, long fieldId, boolean inactive) {
		setFieldApplyToCompany(fieldId, companyId, true);
		ContentValues v = new ContentValues();
		v.put("isinactive", inactive ? 1 : 0);
		getWritableDatabase().update("customfieldco", v, "cac_field = ? AND companyid = ?",
				new String[] { String.valueOf(fieldId), String.valueOf(companyId) });
	}

	/**
	 * Swaps the field's place with the one above (up) or below it among the company's fields of
	 * the kind.
	 */
	public void moveField(long fieldId, int subtype, boolean up, long companyId) {
		setFieldApplyToCompany(fieldId, companyId, true);
		ArrayList<long[]> rows = new ArrayList<long[]>();
		Cursor c = getReadableDatabase().rawQuery("SELECT c.cac_field, c.cac_position FROM customfieldco c JOIN customfield f"
				+ " ON f._id = c.cac_field WHERE c.companyid = ? AND f.cf_subtype = ? ORDER BY c.cac_position, f._id",
				new String[] { String.valueOf(companyId), String.valueOf(subtype) });
		try {
			while (c.moveToNext()) {
				rows.add(new long[] { c.getLong(0), c.getLong(1) });
			}
		} finally {
			c.close();
		}
		for (int i = 0; i < rows.size(); i++) {
			int other = up ? i - 1 : i + 1;
			if (rows.get(i)[0] == fieldId && other >= 0 && other < rows.size()) {
				long[] a = rows.get(i);
				long[] b = rows.get(other);
				long pa = a[1] == b[1] ? (up ? b[1] - 1 : b[1] + 1) : b[1];
				updatePosition(a[0], companyId, pa);
				updatePosition(b[0], companyId, a[1]);
				break;
			}
		}
	}

	private void updatePosition(long fieldId, long companyId, long position) {
		ContentValues v = new ContentValues();
		v.put("cac_position", position);
		getWritableDatabase().update("customfieldco", v, "cac_field = ? AND companyid = ?",
				new String[] { String.valueOf(fieldId), String.valueOf(companyId) });
	}

	/**
	 * A record's value of a custom field column: textvalue, and datevalue (milliseconds) or
	 * booleanvalue by the field's input type; null when none is saved.
	 */
	public ContentValues getFieldValues(String subtype, String column, long recordId, int fieldType) {
		Cursor c = getReadableDatabase().rawQuery("SELECT cv_value FROM customvalue WHERE cv_subtype = ? AND cv_record = ? AND cv_col = ?",
				new String[] { subtype, String.valueOf(recordId), String.valueOf(column) });
		try {
			if (!c.moveToFirst()) {
				return null;
			}
			String text = c.getString(0);
			ContentValues values = new ContentValues();
			values.put("textvalue", text);
			if (fieldType == 2 && AppUtils.isNotEmpty(text)) {
				try {
					values.put("datevalue", Long.valueOf(text));
				} catch (NumberFormatException e) {
					values.putNull("datevalue");
				}
			}
			if (fieldType == 3) {
				values.put("booleanvalue", "T".equals(text) || "1".equals(text) || "true".equals(text));
			}
			return values;
		} finally {
			c.close();
		}
	}

	/**
	 * Saves a record's custom values: "_id" is the record, every other key a field column.
	 */
	public long updateFieldValue(String subtype, ContentValues values) {
		long recordId = values.getAsLong("_id");
		long count = 0;
		for (String key : values.keySet()) {
			if ("_id".equals(key)) {
				continue;
			}
			ContentValues v = new ContentValues();
			v.put("companyid", currentCompanyId());
			v.put("cv_subtype", subtype);
			v.put("cv_record", recordId);
			v.put("cv_col", key);
			v.put("cv_value", values.getAsString(key));
			if (getWritableDatabase().insertWithOnConflict("customvalue", null, v, SQLiteDatabase.CONFLICT_REPLACE) > 0) {
				count++;
			}
		}
		return count;
	}

	/** The fields of a custom record type. */
	public Cursor getFieldsByType(long recordTypeId) {
		return getReadableDatabase().rawQuery("SELECT * FROM customfield WHERE cf_subtype = 5 AND cf_parent = ? ORDER BY _id",
				new String[] { String.valueOf(recordTypeId) });
	}

	public Cursor getCustomRecordFields(long recordTypeId) {
		return getFieldsByType(recordTypeId);
	}

	public void deleteCustomRecordField(long fieldId) {
		SQLiteDatabase db = getWritableDatabase();
		String[] args = { String.valueOf(fieldId) };
		db.delete("customfieldapply", "caf_field = ?", args);
		db.delete("customfieldco", "cac_field = ?", args);
		db.delete("customvalue", "cv_subtype = 'customrecord' AND cv_col = ?", new String[] { "cf" + fieldId });
		db.delete("customfield", "_id = ?", args);
	}

	public Cursor getAllCustomRecords() {
		return getReadableDatabase().rawQuery("SELECT * FROM customrecord WHERE companyid = ? ORDER BY cr_name",
				new String[] { String.valueOf(currentCompanyId()) });
	}

	public Cursor searchCustomRecords(String text) {
		String like = "%" + (text == null ? "" : text.trim()) + "%";
		return getReadableDatabase().rawQuery("SELECT * FROM customrecord WHERE companyid = ? AND (cr_name LIKE ? OR cr_nameid LIKE ?) ORDER BY cr_name",
				new String[] { String.valueOf(currentCompanyId()), like, like });
	}

	public Cursor getCustomRecord(long id) {
		return getReadableDatabase().rawQuery("SELECT * FROM customrecord WHERE _id = ?", new String[] { String.valueOf(id) });
	}

	public long insertCustomRecord(ContentValues values) {
		if (AppUtils.isBlank(values.getAsString("cr_name"))) {
			return -1;
		}
		ContentValues v = new ContentValues(values);
		v.put("companyid", currentCompanyId());
		v.put("datecreated", System.currentTimeMillis());
		v.put("lastupdated", System.currentTimeMillis());
		long id = getWritableDatabase().insert("customrecord", null, v);
		if (id > 0 && AppUtils.isEmpty(values.getAsString("cr_nameid"))) {
			ContentValues n = new ContentValues();
			n.put("cr_nameid", "customrecord" + id);
			getWritableDatabase().update("customrecord", n, "_id = ?", new String[] { String.valueOf(id) });
		}
		return id;
	}

	public boolean updateCustomRecord(ContentValues values) {
		if (AppUtils.isBlank(values.getAsString("cr_name"))) {
			return false;
		}
		ContentValues v = new ContentValues(values);
		long id = v.getAsLong("_id");
		v.remove("_id");
		v.put("lastupdated", System.currentTimeMillis());
		return getWritableDatabase().update("customrecord", v, "_id = ?", new String[] { String.valueOf(id) }) > 0;
	}

	/**
	 * For a query: the values of the company's custom fields of a kind as columns named by the
	 * fields' columns (cf and the field id), read for the rows of the given table alias.
	 */
	String customColumns(int subtype, String subtypeName, String alias) {
		StringBuilder sql = new StringBuilder();
		Cursor c = getFieldCursor(subtype, currentCompanyId());
		try {
			while (c.moveToNext()) {
				String col = AppUtils.getString(c, "cf_col");
				if (col.matches("cf[0-9]+") && c.getLong(c.getColumnIndex("cac_position")) > 0) {
					sql.append(", (SELECT cv_value FROM customvalue WHERE cv_subtype = '").append(subtypeName)
							.append("' AND cv_record = ").append(alias).append("._id AND cv_col = '").append(col)
							.append("') AS ").append(col);
				}
			}
		} finally {
			c.close();
		}
		return sql.toString();
	}

	/**
	 * The company's custom fields of a kind: id and name are the value column, label the name
	 * shown.
	 */
	public ArrayList<ReportField> getFieldList(int subtype, long companyId) {
		ArrayList<ReportField> fields = new ArrayList<ReportField>();
		Cursor c = getFieldCursor(subtype, companyId);
		try {
			while (c.moveToNext()) {
				if (!c.isNull(c.getColumnIndex("cac_position")) && !AppUtils.getBoolean(c, "isinactive")) {
					String col = AppUtils.getString(c, "cf_col");
					fields.add(new ReportField(col, col, AppUtils.getString(c, "cf_name"), AppUtils.getInt(c, "cf_type")));
				}
			}
		} finally {
			c.close();
		}
		return fields;
	}

	/** Adds a record of a custom record type; its values are kept as custom values of "customrecord". */
	public long insertCustomRecordEntry(long recordTypeId) {
		ContentValues v = new ContentValues();
		v.put("companyid", currentCompanyId());
		v.put("cre_type", recordTypeId);
		v.put("datecreated", System.currentTimeMillis());
		v.put("lastupdated", System.currentTimeMillis());
		return getWritableDatabase().insert("customrecordentry", null, v);
	}

	/**
	 * The records of a type, each with its field values as "name: value" text in cre_values (days
	 * as yyyy-mm-dd, check boxes as Yes or No).
	 */
	public Cursor getCustomRecordEntries(long recordTypeId) {
		return getReadableDatabase().rawQuery("SELECT e._id, (SELECT GROUP_CONCAT(f.cf_name || ': ' || CASE"
				+ " WHEN f.cf_type = 2 AND v.cv_value GLOB '[0-9]*' THEN date(v.cv_value / 1000, 'unixepoch', 'localtime')"
				+ " WHEN f.cf_type = 3 THEN (CASE WHEN v.cv_value IN ('T', '1') THEN 'Yes' ELSE 'No' END)"
				+ " ELSE IFNULL(v.cv_value, '') END, ', ')"
				+ " FROM customfield f LEFT JOIN customvalue v ON v.cv_subtype = 'customrecord' AND v.cv_record = e._id AND v.cv_col = f.cf_col"
				+ " WHERE f.cf_subtype = 5 AND f.cf_parent = e.cre_type) AS cre_values FROM customrecordentry e"
				+ " WHERE e.cre_type = ? AND e.companyid = ? ORDER BY e._id",
				new String[] { String.valueOf(recordTypeId), String.valueOf(currentCompanyId()) });
	}

	public void deleteCustomRecordEntry(long id) {
		String[] args = { String.valueOf(id) };
		getWritableDatabase().delete("customvalue", "cv_subtype = 'customrecord' AND cv_record = ?", args);
		getWritableDatabase().delete("customrecordentry", "_id = ?", args);
	}

	// ---- custom end ----
}
