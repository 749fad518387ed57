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
		"CREATE TABLE transactions (_id INTEGER PRIMARY KEY AUTOINCREMENT, companyid INTEGER NOT NULL, trancompany INTEGER, trantype TEXT NOT NULL, tranid TEXT, tranno TEXT, entity INTEGER, trandate INTEGER, tranduedate INTEGER, transtatus INTEGER, tranprocessed INTEGER DEFAULT 0, tranmemo TEXT, billaddress TEXT, shipaddress TEXT, tranterms INTEGER, trantermdays INTEGER, tranproject INTEGER, trangrossamt REAL DEFAULT 0, trandiscount REAL DEFAULT 0, trantaxamt REAL DEFAULT 0, trantax2amt REAL DEFAULT 0, transhipamt REAL DEFAULT 0, tranamount REAL DEFAULT 0, trancost REAL DEFAULT 0, trantaxtype INTEGER DEFAULT 0, trantaxrate REAL DEFAULT 0, trantax2rate REAL DEFAULT 0, trantaxinc INTEGER DEFAULT 0, trantaxable INTEGER DEFAULT 1, applydisc REAL DEFAULT 0, applydiscpct REAL DEFAULT 0, applydisc_ispct INTEGER DEFAULT 0, applydiscb4tax INTEGER DEFAULT 0, tranexclude INTEGER DEFAULT 0, tranclosed INTEGER DEFAULT 0, tranvoid INTEGER DEFAULT 0, linkid TEXT, refid TEXT, signpath TEXT, signdate INTEGER, signedby TEXT, datecreated INTEGER, lastupdated INTEGER)",
		"CREATE TABLE transactionline (_id INTEGER PRIMARY KEY AUTOINCREMENT, companyid INTEGER NOT NULL, parent INTEGER NOT NULL, lineno INTEGER DEFAULT 0, item INTEGER, memo TEXT, quantity REAL DEFAULT 0, rate REAL DEFAULT 0, grossamt REAL DEFAULT 0, discount REAL DEFAULT 0, discountrate REAL DEFAULT 0, discountpct INTEGER DEFAULT 0, taxrate REAL DEFAULT 0, taxamt REAL DEFAULT 0, tax2rate REAL DEFAULT 0, tax2amt REAL DEFAULT 0, amount REAL DEFAULT 0, itemcost REAL DEFAULT 0, itemprice TEXT, itempricepct REAL, linelinkid INTEGER, linelinktype TEXT, datecreated INTEGER)",
		"CREATE TABLE IF NOT EXISTS status (_id INTEGER PRIMARY KEY AUTOINCREMENT, companyid INTEGER NOT NULL, name TEXT NOT NULL, category TEXT, probability REAL, type INTEGER DEFAULT 0)",
		"CREATE TABLE numbersequence (_id INTEGER PRIMARY KEY AUTOINCREMENT, companyid INTEGER NOT NULL, trantype TEXT NOT NULL, prefix TEXT, suffix TEXT, nextno INTEGER DEFAULT 1, mindigits INTEGER DEFAULT 4, digitfiller TEXT DEFAULT '0', interval INTEGER DEFAULT 1, override INTEGER DEFAULT 0, UNIQUE (companyid, trantype))",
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
	// ---- contacts end ----
	// ---- items ----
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
		Long status = row.getAsLong("transtatus");
		if (status == null || status.longValue() <= 0) {
			row.put("transtatus", getStatusOfKind(companyId, type, "cashsale".equals(type) ? 6 : 1));
		}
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
		setStatusKind(id, 9);
		recalculateTransaction(id);
		return done;
	}

	public boolean closeTransaction(long companyId, long id) {
		setStatusKind(id, 8);
		return setTransactionFlag(id, "tranclosed", 1);
	}

	public boolean reopenTransaction(long id) {
		setStatusKind(id, 1);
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
				LineTotals totals = calculateLine(quantity, price, itemTaxable, itemTaxable, rate1, rate2, 0, false, b4tax, String.valueOf(cost), null,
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
			totals.subtotal = gross;
			totals.total = gross - discount;
		} else {
			totals.tax1 = base * r1;
			totals.tax2 = taxType == 4 ? (base + totals.tax1) * r2 : base * r2;
			totals.subtotal = gross;
			totals.total = gross - discount + totals.tax1 + totals.tax2;
		}
		totals.discount = discount;
		double unitCost = AppUtils.parseNumber(itemCost);
		totals.cost = quantity * (unitCost != 0 ? unitCost : AppUtils.parseNumber(purchasePrice));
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
					String.valueOf(AppUtils.getDouble(c, "quantity") == 0 ? 0 : AppUtils.getDouble(c, "itemcost") / AppUtils.getDouble(c, "quantity")), taxable, taxType, inclusive);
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

	public long copyTransaction(long id, long companyId, boolean linked) {
		Cursor c = getReadableDatabase().rawQuery("SELECT trantype FROM transactions WHERE _id = ?", new String[] { String.valueOf(id) });
		String type = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return type == null ? -1 : copyAs(id, type, linked);
	}

	private long convert(long id, String newType) {
		long newId = copyAs(id, newType, true);
		if (newId > 0) {
			setStatusKind(id, 10);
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
	// kind: 0 user-made, 1 open, 3 accepted, 4 rejected, 6 paid, 8 closed, 9 void, 10 converted or
	// received; see TransactionTypes.LOCKED).

	private static final Object[][] DEFAULT_STATUSES = {
		{ "estimate", "Open", 1 }, { "estimate", "Accepted", 3 }, { "estimate", "Rejected", 4 }, { "estimate", "Converted", 10 },
		{ "salesorder", "Open", 1 }, { "salesorder", "Invoiced", 10 }, { "salesorder", "Closed", 8 },
		{ "invoice", "Open", 1 }, { "invoice", "Paid", 6 }, { "invoice", "Closed", 8 }, { "invoice", "Void", 9 },
		{ "cashsale", "Paid", 6 }, { "cashsale", "Void", 9 },
		{ "purchaseorder", "Open", 1 }, { "purchaseorder", "Received", 10 }, { "purchaseorder", "Closed", 8 },
		{ "vendorbill", "Open", 1 }, { "vendorbill", "Paid", 6 } };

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
		return String.valueOf(getStatusOfKind(companyId, type, 1));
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
	 * Receives a purchase order in full: an item receipt with all its lines (linked to the order),
	 * the items' stock raised by the quantities, the order marked received. Returns the receipt id.
	 */
	public long receivePurchaseOrder(long purchaseOrderId, CompanySettings settings) {
		long receiptId = copyAs(purchaseOrderId, TransactionTypes.ITEM_RECEIPT, true);
		if (receiptId > 0) {
			getWritableDatabase().execSQL("UPDATE item SET onhand = IFNULL(onhand, 0) + (SELECT SUM(l.quantity) FROM transactionline l"
					+ " WHERE l.parent = ? AND l.item = item._id), availableqty = IFNULL(availableqty, 0) + (SELECT SUM(l.quantity)"
					+ " FROM transactionline l WHERE l.parent = ? AND l.item = item._id) WHERE _id IN (SELECT item FROM transactionline WHERE parent = ?)",
					new Object[] { receiptId, receiptId, receiptId });
			setStatusKind(purchaseOrderId, 10);
		}
		return receiptId;
	}

	/** A vendor bill with the lines of a purchase order, linked to it. */
	public long billPurchaseOrder(CompanySettings settings, long purchaseOrderId) {
		long billId = copyAs(purchaseOrderId, TransactionTypes.VENDOR_BILL, true);
		if (billId > 0) {
			setTransactionProcessed(true, purchaseOrderId);
		}
		return billId;
	}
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
