package com.ixnelio.android.mobilebiz.trial.util;

import android.content.ContentValues;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads a QuickBooks IIF file (tab-separated text: a "!TYPE" header row names the columns of the
 * "TYPE" rows after it) into the lists QbImportTask saves: terms, sales taxes, customers and
 * vendors, payment methods, accounts, employees and items. Also writes IIF rows.
 */
public final class IifParser {

	public final ArrayList<ContentValues> terms = new ArrayList<ContentValues>();
	public final ArrayList<ContentValues> taxes = new ArrayList<ContentValues>();
	public final ArrayList<ContentValues> entities = new ArrayList<ContentValues>();
	public final ArrayList<ContentValues> paymentMethods = new ArrayList<ContentValues>();
	public final ArrayList<ContentValues> accounts = new ArrayList<ContentValues>();
	public final ArrayList<ContentValues> employees = new ArrayList<ContentValues>();
	public final ArrayList<ContentValues> items = new ArrayList<ContentValues>();

	private final ArrayList<String[]> rows = new ArrayList<String[]>();
	private final HashMap<String, Integer> termDays = new HashMap<String, Integer>();
	private final long companyId;
	private boolean loaded;

	/**
	 * Reads the file's rows; load() turns them into records.
	 */
	public IifParser(File file, long companyId) throws IOException {
		this.companyId = companyId;
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
		try {
			String line;
			while ((line = in.readLine()) != null) {
				if (line.trim().length() > 0) {
					String[] cells = line.split("\t", -1);
					for (int i = 0; i < cells.length; i++) {
						cells[i] = unquote(cells[i]);
					}
					rows.add(cells);
				}
			}
		} finally {
			in.close();
		}
	}

	/** The number of records (rows that are not headers) the file holds. */
	public int getRecordCount() {
		int count = 0;
		for (String[] row : rows) {
			if (!row[0].startsWith("!") && isListType(row[0])) {
				count++;
			}
		}
		return count;
	}

	private static boolean isListType(String type) {
		return type.equals("TERMS") || type.equals("CUST") || type.equals("VEND") || type.equals("PAYMETH")
				|| type.equals("ACCNT") || type.equals("EMP") || type.equals("INVITEM") || type.equals("SALESTAXCODE");
	}

	/**
	 * Sorts the rows into the record lists; a row without a name is skipped.
	 */
	public void load() {
		if (loaded) {
			return;
		}
		loaded = true;
		HashMap<String, String[]> headers = new HashMap<String, String[]>();
		for (String[] row : rows) {
			String type = row[0].trim();
			if (type.startsWith("!")) {
				headers.put(type.substring(1), row);
				continue;
			}
			String[] header = headers.get(type);
			if (header == null || !isListType(type)) {
				continue;
			}
			HashMap<String, String> r = new HashMap<String, String>();
			for (int i = 1; i < header.length && i < row.length; i++) {
				r.put(header[i].trim(), row[i].trim());
			}
			String name = r.get(type.equals("SALESTAXCODE") ? "CODE" : "NAME");
			if (AppUtils.isEmpty(name)) {
				continue;
			}
			ContentValues cv = new ContentValues();
			if (type.equals("TERMS")) {
				int days = toInt(r.get("DUEDAYS"));
				termDays.put(name.toLowerCase(), days);
				cv.put("name", name);
				cv.put("days", days);
				terms.add(cv);
			} else if (type.equals("CUST") || type.equals("VEND")) {
				boolean customer = type.equals("CUST");
				String prefix = customer ? "BADDR" : "ADDR";
				cv.put("entityid", name);
				cv.put("entityexternalid", name);
				cv.put("entitycompany", companyId);
				cv.put(customer ? "iscustomer" : "isvendor", 1);
				cv.put("iscompany", AppUtils.isNotEmpty(r.get("COMPANYNAME")) ? 1 : 0);
				put(cv, "contactid", r.get("CONT1"));
				put(cv, "email", r.get("EMAIL"));
				put(cv, "phone", r.get("PHONE1"));
				put(cv, "addr1", r.get(prefix + "1"));
				put(cv, "addr2", join(r, prefix, 2, 5));
				cv.put("istaxable", "Y".equalsIgnoreCase(r.get("TAXABLE")) ? 1 : 0);
				cv.put("terms", AppUtils.nullToEmpty(r.get("TERMS")));
				put(cv, "taxcodename", r.get("TAXITEM"));
				entities.add(cv);
			} else if (type.equals("PAYMETH")) {
				cv.put("name", name);
				cv.put("pr_extid", name);
				cv.put("companyid", companyId);
				paymentMethods.add(cv);
			} else if (type.equals("ACCNT")) {
				cv.put("act_name", name);
				cv.put("act_extid", name);
				put(cv, "act_type", r.get("ACCNTTYPE"));
				put(cv, "act_desc", r.get("DESC"));
				put(cv, "act_number", r.get("ACCNUM"));
				cv.put("companyid", companyId);
				accounts.add(cv);
			} else if (type.equals("EMP")) {
				cv.put("emp_name", name);
				cv.put("emp_extid", name);
				put(cv, "emp_email", r.get("EMAIL"));
				put(cv, "emp_phone", r.get("PHONE1"));
				put(cv, "emp_address", join(r, "ADDR", 1, 5));
				cv.put("companyid", companyId);
				employees.add(cv);
			} else if (type.equals("SALESTAXCODE")) {
				// a tax code without a rate of its own: taxable or not
				cv.put("tax_extid", name);
				cv.put("name", name);
				put(cv, "displayname", r.get("DESC"));
				cv.put("rate", 0.0);
				taxes.add(cv);
			} else if ("COMPTAX".equalsIgnoreCase(r.get("INVITEMTYPE"))) {
				// a sales tax item: its price is the rate, "8.25%"
				cv.put("tax_extid", name);
				cv.put("name", name);
				put(cv, "displayname", r.get("DESC"));
				cv.put("rate", toDouble(r.get("PRICE")));
				taxes.add(cv);
			} else {
				// "Parent:Child" names a sub-item; the parent becomes its category
				int colon = name.lastIndexOf(':');
				cv.put("itemid", colon >= 0 ? name.substring(colon + 1) : name);
				cv.put("item_externalid", name);
				cv.put("itemcompany", companyId);
				if (colon > 0) {
					cv.put("category", name.substring(0, colon));
				}
				put(cv, "description", r.get("DESC"));
				put(cv, "purchasedesc", r.get("PURCHASEDESC"));
				cv.put("retailprice", toDouble(r.get("PRICE")));
				cv.put("purchaseprice", toDouble(r.get("COST")));
				cv.put("istaxable", "Y".equalsIgnoreCase(r.get("TAXABLE")) ? 1 : 0);
				items.add(cv);
			}
		}
	}

	/**
	 * The due days of the terms with that name: from the file's TERMS rows, else the last number in the
	 * name ("Net 30" is 30), else 0.
	 */
	public int getTermDays(String name) {
		if (AppUtils.isEmpty(name)) {
			return 0;
		}
		Integer days = termDays.get(name.trim().toLowerCase());
		if (days != null) {
			return days.intValue();
		}
		String[] numbers = name.trim().split("[^0-9]+");
		return toInt(numbers.length > 0 ? numbers[numbers.length - 1] : "");
	}

	private static void put(ContentValues cv, String key, String value) {
		if (AppUtils.isNotEmpty(value)) {
			cv.put(key, value);
		}
	}

	private static String join(HashMap<String, String> r, String prefix, int from, int to) {
		StringBuilder sb = new StringBuilder();
		for (int i = from; i <= to; i++) {
			String part = r.get(prefix + i);
			if (AppUtils.isNotEmpty(part)) {
				if (sb.length() > 0) {
					sb.append('\n');
				}
				sb.append(part);
			}
		}
		return sb.toString();
	}

	private static int toInt(String s) {
		try {
			return AppUtils.isEmpty(s) ? 0 : Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static double toDouble(String s) {
		try {
			return AppUtils.isEmpty(s) ? 0 : Double.parseDouble(s.replace("%", "").replace(",", "").trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** A cell as QuickBooks may write it: in double quotes, with inner quotes doubled. */
	private static String unquote(String cell) {
		if (cell.length() >= 2 && cell.startsWith("\"") && cell.endsWith("\"")) {
			return cell.substring(1, cell.length() - 1).replace("\"\"", "\"");
		}
		return cell;
	}

	/**
	 * One IIF row: the cells tab-separated; tabs and line breaks inside a cell become spaces, and a
	 * cell with a quote or comma is put in quotes.
	 */
	public static String row(Object... cells) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < cells.length; i++) {
			if (i > 0) {
				sb.append('\t');
			}
			String cell = cells[i] == null ? "" : String.valueOf(cells[i]).replaceAll("[\t\r\n]+", " ");
			if (cell.indexOf('"') >= 0 || cell.indexOf(',') >= 0) {
				cell = "\"" + cell.replace("\"", "\"\"") + "\"";
			}
			sb.append(cell);
		}
		return sb.append("\r\n").toString();
	}
}
