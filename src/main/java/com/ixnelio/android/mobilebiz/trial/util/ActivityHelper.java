package com.ixnelio.android.mobilebiz.trial.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.ixnelio.android.mobilebiz.model.print.PrintOptions;
import com.ixnelio.android.mobilebiz.trial.ui.TemplateInfo;

/**
 * Work several screens share that needs an activity: records made from what another app returned.
 */
public final class ActivityHelper {

	private ActivityHelper() {
	}

	/**
	 * Makes a contact of the company from a contact picked in the phone's address book (the
	 * ACTION_PICK result): its name, first e-mail address and first phone number; type 1 is a
	 * vendor, 2 a customer. Returns the new contact's id, 0 when the pick cannot be read.
	 */
	public static Long resolveContact(Activity activity, ReportDatabase2 store, CompanySettings settings, Intent data, int type) {
		if (data == null || data.getData() == null) {
			return Long.valueOf(0);
		}
		String name = null;
		String email = null;
		String phone = null;
		Cursor contact = activity.getContentResolver().query(data.getData(), null, null, null, null);
		if (contact == null) {
			return Long.valueOf(0);
		}
		try {
			if (!contact.moveToFirst()) {
				return Long.valueOf(0);
			}
			String id = AppUtils.getString(contact, ContactsContract.Contacts._ID);
			name = AppUtils.getString(contact, ContactsContract.Contacts.DISPLAY_NAME);
			Cursor emails = activity.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
					new String[] { ContactsContract.CommonDataKinds.Email.DATA }, ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=?",
					new String[] { id }, null);
			if (emails != null) {
				if (emails.moveToFirst()) {
					email = emails.getString(0);
				}
				emails.close();
			}
			Cursor phones = activity.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER }, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?",
					new String[] { id }, null);
			if (phones != null) {
				if (phones.moveToFirst()) {
					phone = phones.getString(0);
				}
				phones.close();
			}
		} finally {
			contact.close();
		}
		if (AppUtils.isEmpty(name)) {
			return Long.valueOf(0);
		}
		ContentValues values = new ContentValues();
		values.put("entityid", name);
		values.put("email", email);
		values.put("phone", phone);
		values.put("iscustomer", type == 2 ? 1 : 0);
		values.put("isvendor", type == 1 ? 1 : 0);
		values.put("entitycompany", settings.getCompanyId());
		return Long.valueOf(store.addContact(values));
	}

	/**
	 * The scheduled backup settings as saved under "backup_settings".
	 */
	public static String buildBackupSettings(long interval, boolean enabled, boolean notify, Long lastRunTime) {
		return new BackupConfig(enabled, interval, notify, lastRunTime).toJson();
	}

	/**
	 * The names of the files in a Dropbox folder, newest first; empty without a Dropbox link or
	 * when the folder can't be read.
	 */
	public static java.util.ArrayList<String> loadReports(Activity activity, android.content.SharedPreferences prefs,
			String folder, boolean newestFirst) {
		java.util.ArrayList<String> names = new java.util.ArrayList<String>();
		if (!AppUtils.isDropboxLinked(activity)) {
			return names;
		}
		try {
			com.dropbox.core.v2.DbxClientV2 client = com.ixnelio.android.mobilebiz.trial.ui.DropboxClientHolder.getClient();
			java.util.ArrayList<com.dropbox.core.v2.files.FileMetadata> files = new java.util.ArrayList<com.dropbox.core.v2.files.FileMetadata>();
			for (com.dropbox.core.v2.files.Metadata entry : client.files().listFolder(folder).getEntries()) {
				if (entry instanceof com.dropbox.core.v2.files.FileMetadata) {
					files.add((com.dropbox.core.v2.files.FileMetadata) entry);
				}
			}
			if (newestFirst) {
				java.util.Collections.sort(files, new java.util.Comparator<com.dropbox.core.v2.files.FileMetadata>() {
					@Override
					public int compare(com.dropbox.core.v2.files.FileMetadata a, com.dropbox.core.v2.files.FileMetadata b) {
						return b.getServerModified().compareTo(a.getServerModified());
					}
				});
			}
			for (com.dropbox.core.v2.files.FileMetadata file : files) {
				names.add(file.getName());
			}
		} catch (com.dropbox.core.DbxException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		return names;
	}

	// ---- document templates (docs) ----
	// Print templates are folders under AppUtils.getTemplatesDir: template.xml (what the template
	// is), template.html (its source), output.html (the page sent to the PDF service) and
	// output-local.html (the page printed as HTML). The preference print_tpl_<kind> holds the
	// output.html path of the template chosen for a kind of record. Texts are filled by
	// fillTemplate: each {GROUP.NAME} tag takes its value, {#LINES}...{/LINES} repeats for each line.

	/** The record kinds that have a print template, and the preference naming each one's template. */
	private static final String[] PRINT_TYPES = { "estimate", "salesorder", "cashsale", "invoice", "customerpayment" };
	private static final String[] PRINT_KEYS = { "print_tpl_quote", "print_tpl_salesorder", "print_tpl_cashsale", "print_tpl_invoice",
			"print_tpl_custpayment" };
	private static final java.util.regex.Pattern TAG = java.util.regex.Pattern
			.compile("\\{([#/]?)([A-Z][A-Z0-9_]*(?:\\.[A-Z0-9_]+)*)\\}");

	/**
	 * The preference holding the template chosen for a kind of record (estimate, invoice,
	 * customerpayment...; other kinds get print_tpl_ and their name).
	 */
	public static String getPrintTemplateKey(String type) {
		String kind = AppUtils.clean(type).toLowerCase(java.util.Locale.US);
		for (int i = 0; i < PRINT_TYPES.length; i++) {
			if (PRINT_TYPES[i].equals(kind)) {
				return PRINT_KEYS[i];
			}
		}
		return "print_tpl_" + kind;
	}

	/**
	 * Fills a template with a transaction's or a payment's values (the cursor's row; a payment when
	 * its trantype is customerpayment). mode: 1 page for the PDF service, 2 page printed as HTML,
	 * 3 HTML text (e-mail body, file name), 4 plain text, 5 SMS, 6 plain text of a statement line.
	 * In modes 1 to 3 values are HTML-escaped and line breaks become &lt;br/&gt;; in mode 1
	 * {TNX.SIGNATURE} stays for the service to put the signature there.
	 * Tags: TNX.* (NUMBER, TYPE, DATE, DUEDATE, MEMO, SUBTOTAL, DISCOUNT, TAX, TAX2, SHIPPING, TOTAL,
	 * PAID, BALANCE, STATUS, BILLTO, SHIPTO, PROJECT, TERMS, SIGNEDBY, SIGNDATE, LINES and every
	 * column of the row by its upper-case name), PAY.* (METHOD, REF, FOR, AMOUNT), CUSTOMER.*
	 * (NAME, EMAIL, PHONE, ADDRESS), CO.* (NAME, SLOGAN, ADDRESS, PHONE, EMAIL, WEBSITE), BLK.*
	 * (BILLTO, SHIPTO, PAYS, OTHER: the blocks of Other template areas), LBL.* (labels), PAYPAL.LINK
	 * and, inside {#LINES}...{/LINES}, LINE.* (NO, ITEM, DESCRIPTION, QTY, UNIT, RATE, DISCOUNT, TAX,
	 * TAXCODE, AMOUNT).
	 */
	public static String processTemplate(android.content.Context context, ReportDatabase2 store, Cursor record,
			android.content.SharedPreferences prefs, java.text.DecimalFormat format, String text, int mode) {
		if (AppUtils.isEmpty(text)) {
			return AppUtils.nullToEmpty(text);
		}
		java.util.Map<String, Object> model = buildModel(context, store, record, format, mode);
		String page = fillTemplate(text, model, mode);
		// The page printed as HTML carries the watermark of the record's status when its type's
		// watermark settings (co_doc_wm_<type>) show it on HTML.
		if (mode == 2 && record != null && record.moveToFirst()) {
			PrintOptions options = new PrintOptions(store.getCompanySettings().getSettingOrDefault("co_doc_wm_" + col(record, "trantype"), "{}"));
			String mark = options.getTextForId(col(record, "STATUS_ID"));
			if (options.isShowHtml() && AppUtils.isNotEmpty(mark)) {
				page = page.replaceFirst("(?is)^(.*?<body[^>]*>)?", "$0" + java.util.regex.Matcher.quoteReplacement("<div style=\"position:fixed;top:40%;"
						+ "left:0;right:0;text-align:center;font-size:72pt;color:rgba(200,0,0,0.2);transform:rotate(-30deg)\">" + enc(mark) + "</div>"));
			}
		}
		return page;
	}

	/**
	 * Fills a statement's texts (e-mail subject and body) with its values: STMT.* (DATE, STARTDATE,
	 * ENDDATE, PREVBALANCE, CHARGES, CREDITS, BALANCE), CO.* and CUSTOMER.* (of the customer row,
	 * else of the statement's customer). mode as in processTemplate.
	 */
	public static String replaceStatementFields(android.content.Context context, ReportDatabase2 store,
			android.content.SharedPreferences prefs, SaleStore statement, String text, Cursor customer, int mode,
			java.text.DecimalFormat format) {
		if (AppUtils.isEmpty(text)) {
			return AppUtils.nullToEmpty(text);
		}
		CompanySettings settings = store.getCompanySettings();
		java.util.Map<String, Object> model = new java.util.HashMap<String, Object>();
		putCompany(model, settings);
		if (customer != null && (customer.isBeforeFirst() || customer.isAfterLast())) {
			customer.moveToFirst();
		}
		if (customer != null && !customer.isAfterLast() && !customer.isBeforeFirst()) {
			putCustomer(model, customer);
		} else if (customer == null && statement != null && statement.getCustomerId() != null) {
			Cursor own = store.getCustomer(statement.getCustomerId().longValue());
			if (own.moveToFirst()) {
				putCustomer(model, own);
			}
			own.close();
		}
		java.util.Map<String, Object> stmt = group(model, "STMT");
		if (statement != null) {
			stmt.put("DATE", date(settings, statement.getStatementDate()));
			stmt.put("STARTDATE", date(settings, statement.getStartDate()));
			stmt.put("ENDDATE", date(settings, statement.getEndDate()));
			stmt.put("PREVBALANCE", amount(format, statement.getPreviousBalance()));
			stmt.put("CHARGES", amount(format, statement.getTotalCharges()));
			stmt.put("CREDITS", amount(format, statement.getTotalCredits()));
			stmt.put("BALANCE", amount(format, statement.getBalance()));
		}
		return fillTemplate(text, model, mode);
	}

	/**
	 * Fills the tags of a text from the model (groups of values: model.get("TNX").get("NUMBER")) with
	 * the template engine. Unknown tags become empty; text in braces that is not an upper-case tag
	 * (CSS, scripts) stays as it is.
	 */
	public static String fillTemplate(String text, java.util.Map<String, Object> model, int mode) {
		boolean html = mode >= 1 && mode <= 3;
		java.util.Map<String, Object> escaped = escapeModel(model, html);
		StringBuffer source = new StringBuffer();
		java.util.regex.Matcher m = TAG.matcher(text.replace("{{", "{ {").replace("}}", "} }"));
		while (m.find()) {
			String name = m.group(2);
			String replacement;
			if (mode == 1 && "TNX.SIGNATURE".equals(name)) {
				replacement = "{{SIGNKEY}}";
			} else {
				replacement = "{{" + m.group(1) + name + "}}";
			}
			m.appendReplacement(source, java.util.regex.Matcher.quoteReplacement(replacement));
		}
		m.appendTail(source);
		escaped.put("SIGNKEY", "{TNX.SIGNATURE}");
		return com.samskivert.mustache.Mustache.compiler().escapeHTML(false).defaultValue("").compile(source.toString()).execute(escaped);
	}

	@SuppressWarnings("unchecked")
	private static java.util.Map<String, Object> escapeModel(java.util.Map<String, Object> model, boolean html) {
		java.util.Map<String, Object> out = new java.util.HashMap<String, Object>();
		for (java.util.Map.Entry<String, Object> e : model.entrySet()) {
			Object value = e.getValue();
			if (value instanceof java.util.Map) {
				out.put(e.getKey(), escapeModel((java.util.Map<String, Object>) value, html));
			} else if (value instanceof java.util.List) {
				java.util.ArrayList<Object> rows = new java.util.ArrayList<Object>();
				for (Object row : (java.util.List<Object>) value) {
					rows.add(row instanceof java.util.Map ? escapeModel((java.util.Map<String, Object>) row, html) : row);
				}
				out.put(e.getKey(), rows);
			} else if (value instanceof HtmlText) {
				out.put(e.getKey(), html ? ((HtmlText) value).html : ((HtmlText) value).plain);
			} else {
				String s = value == null ? "" : String.valueOf(value);
				out.put(e.getKey(), html ? android.text.TextUtils.htmlEncode(s).replace("\r", "").replace("\n", "<br/>") : s);
			}
		}
		return out;
	}

	/** A value that is HTML in HTML modes (a table of lines, a block) and plain text otherwise. */
	private static final class HtmlText {
		final String html;
		final String plain;

		HtmlText(String html, String plain) {
			this.html = html;
			this.plain = plain;
		}
	}

	@SuppressWarnings("unchecked")
	private static java.util.Map<String, Object> group(java.util.Map<String, Object> model, String name) {
		java.util.Map<String, Object> g = (java.util.Map<String, Object>) model.get(name);
		if (g == null) {
			g = new java.util.HashMap<String, Object>();
			model.put(name, g);
		}
		return g;
	}

	private static String amount(java.text.DecimalFormat format, double value) {
		return format != null ? format.format(value) : AppUtils.formatAmount(value);
	}

	private static String date(CompanySettings settings, java.util.Date value) {
		return value == null ? "" : AppUtils.formatDate(settings, value);
	}

	/** A date of the row in the print labels' format (setting formatKey), else the company's. */
	private static String dateOf(CompanySettings settings, Cursor c, String column, String formatKey) {
		int i = c.getColumnIndex(column);
		if (i < 0 || c.isNull(i) || c.getLong(i) == 0) {
			return "";
		}
		return AppUtils.formatDate(settings, new java.util.Date(c.getLong(i)), settings.getSetting(formatKey));
	}

	private static String col(Cursor c, String column) {
		int i = c.getColumnIndex(column);
		return i < 0 || c.isNull(i) ? "" : c.getString(i);
	}

	private static double num(Cursor c, String column) {
		int i = c.getColumnIndex(column);
		return i < 0 || c.isNull(i) ? 0 : c.getDouble(i);
	}

	private static void putCompany(java.util.Map<String, Object> model, CompanySettings settings) {
		java.util.Map<String, Object> co = group(model, "CO");
		co.put("NAME", settings.getCompanyName());
		co.put("SLOGAN", settings.getSlogan());
		co.put("ADDRESS", settings.getAddress());
		co.put("PHONE", settings.getPhone());
		co.put("EMAIL", settings.getEmail());
		co.put("WEBSITE", settings.getWebsite());
		java.util.Map<String, Object> lbl = group(model, "LBL");
		String[] labels = { "billto", "Bill To", "date", "Date", "duedate", "Due Date", "footer", "", "signature", "Signature", "signdate",
				"Date Signed", "signedby", "Signed By" };
		for (int i = 0; i < labels.length; i += 2) {
			lbl.put(labels[i].toUpperCase(java.util.Locale.US), settings.getSettingOrDefault("co_tpl_sale_" + labels[i], labels[i + 1]));
		}
		String[] payLabels = { "balance", "Balance", "date", "Date", "description", "Description", "footer", "", "origamt",
				"Original Amount", "paid", "Paid", "paidby", "Paid By", "payamt", "Payment", "paymentfor", "Payment For", "status", "Status",
				"type", "Type" };
		for (int i = 0; i < payLabels.length; i += 2) {
			lbl.put("PAY_" + payLabels[i].toUpperCase(java.util.Locale.US),
					settings.getSettingOrDefault("co_tpl_pay_" + payLabels[i], payLabels[i + 1]));
		}
	}

	private static void putCustomer(java.util.Map<String, Object> model, Cursor contact) {
		java.util.Map<String, Object> cu = group(model, "CUSTOMER");
		cu.put("NAME", col(contact, "entityid"));
		cu.put("EMAIL", col(contact, "email"));
		cu.put("PHONE", col(contact, "phone"));
		StringBuilder address = new StringBuilder();
		String[] lines = { col(contact, "addr1"), col(contact, "addr2"),
				(col(contact, "city") + " " + col(contact, "state") + " " + col(contact, "zip")).trim(), col(contact, "country") };
		for (String line : lines) {
			if (AppUtils.isNotEmpty(line)) {
				address.append(address.length() > 0 ? "\n" : "").append(line.trim());
			}
		}
		cu.put("ADDRESS", address.toString());
	}

	private static java.util.Map<String, Object> buildModel(android.content.Context context, ReportDatabase2 store, Cursor record,
			java.text.DecimalFormat format, int mode) {
		CompanySettings settings = store.getCompanySettings();
		java.util.Map<String, Object> model = new java.util.HashMap<String, Object>();
		putCompany(model, settings);
		if (record == null || record.getCount() == 0) {
			return model;
		}
		if (record.isBeforeFirst() || record.isAfterLast()) {
			record.moveToFirst();
		}
		java.util.Map<String, Object> tnx = group(model, "TNX");
		for (String name : record.getColumnNames()) {
			tnx.put(name.toUpperCase(java.util.Locale.US), col(record, name));
		}
		String type = col(record, "trantype");
		long id = record.getLong(record.getColumnIndex("_id"));
		boolean payment = "customerpayment".equals(type);
		tnx.put("NUMBER", col(record, "tranid"));
		String title = settings.getSetting("co_name_" + (payment ? "payment" : type));
		tnx.put("TYPE", AppUtils.isNotEmpty(title) ? title : AppUtils.getTypeLabel(context, type));
		tnx.put("DATE", dateOf(settings, record, "trandate", "co_fmt_date_tran"));
		tnx.put("DUEDATE", dateOf(settings, record, "tranduedate", "co_fmt_date_due"));
		tnx.put("MEMO", col(record, "tranmemo"));
		tnx.put("TOTAL", amount(format, num(record, "tranamount")));
		tnx.put("STATUS", col(record, payment ? "statusname" : "name"));
		if (payment) {
			java.util.Map<String, Object> pay = group(model, "PAY");
			pay.put("METHOD", col(record, "name"));
			pay.put("REF", col(record, "payref"));
			pay.put("FOR", col(record, "linktranid"));
			pay.put("AMOUNT", amount(format, num(record, "tranamount")));
			String link = col(record, "linkid");
			if (AppUtils.isNotEmpty(link)) {
				long sale = Long.parseLong(link);
				double due = store.getAmountDue(sale);
				tnx.put("BALANCE", amount(format, due));
				Cursor t = store.getTransaction(sale);
				try {
					if (t.moveToFirst()) {
						pay.put("ORIGAMT", amount(format, num(t, "tranamount")));
						pay.put("PAID", amount(format, num(t, "tranamount") - due));
					}
				} finally {
					t.close();
				}
			}
		} else {
			double due = store.getAmountDue(id);
			tnx.put("SUBTOTAL", amount(format, num(record, "trangrossamt")));
			tnx.put("DISCOUNT", amount(format, num(record, "trandiscount")));
			tnx.put("TAX", amount(format, num(record, "trantaxamt")));
			tnx.put("TAX2", amount(format, num(record, "trantax2amt")));
			tnx.put("SHIPPING", amount(format, num(record, "transhipamt")));
			tnx.put("PAID", amount(format, num(record, "tranamount") - due));
			tnx.put("BALANCE", amount(format, due));
			tnx.put("BILLTO", col(record, "billaddress"));
			tnx.put("SHIPTO", col(record, "shipaddress"));
			tnx.put("PROJECT", col(record, "pr_name"));
			tnx.put("TERMS", col(record, "trantermdays"));
			tnx.put("SIGNEDBY", col(record, "signedby"));
			tnx.put("SIGNDATE", dateOf(settings, record, "signdate", "co_fmt_date_other"));
			putLines(model, store, settings, id, type, format);
			putPayPal(model, settings, col(record, "tranid"), due);
			putTotals(context, model, settings, type, format, new double[] { num(record, "trangrossamt"), num(record, "trandiscount"),
					num(record, "trantaxamt"), num(record, "transhipamt"), num(record, "tranamount"), num(record, "tranamount") - due, due });
		}
		String entity = col(record, "entity");
		if (AppUtils.isNotEmpty(entity)) {
			Cursor contact = store.getContact(Long.parseLong(entity));
			try {
				if (contact.moveToFirst()) {
					putCustomer(model, contact);
				}
			} finally {
				contact.close();
			}
		}
		putBlocks(model, settings, type, mode);
		return model;
	}

	private static void putLines(java.util.Map<String, Object> model, ReportDatabase2 store, CompanySettings settings, long id,
			String type, java.text.DecimalFormat format) {
		java.util.ArrayList<Object> rows = new java.util.ArrayList<Object>();
		Cursor lines = store.getTransactionLines(id);
		try {
			while (lines.moveToNext()) {
				java.util.Map<String, Object> row = new java.util.HashMap<String, Object>();
				java.util.Map<String, Object> line = group(row, "LINE");
				line.put("NO", String.valueOf(rows.size() + 1));
				line.put("ITEM", col(lines, "itemid"));
				line.put("DESCRIPTION", AppUtils.isNotEmpty(col(lines, "memo")) ? col(lines, "memo") : col(lines, "description"));
				double qty = num(lines, "quantity");
				line.put("QTY", qty == Math.rint(qty) ? String.valueOf((long) qty) : String.valueOf(qty));
				line.put("UNIT", col(lines, "pricingunit"));
				line.put("RATE", amount(format, num(lines, "rate")));
				line.put("DISCOUNT", amount(format, num(lines, "discount")));
				line.put("TAX", amount(format, num(lines, "taxamt")));
				line.put("TAXCODE", col(lines, "taxcode"));
				line.put("AMOUNT", amount(format, num(lines, "amount")));
				rows.add(row);
			}
		} finally {
			lines.close();
		}
		model.put("LINES", rows);
		// The line table of the columns chosen in Print setup (tpl_col_headers_/tpl_col_values_:
		// cells separated by ",", each ending in its alignment _L, _C or _R as BlockColumnAdapter writes them).
		String headers = settings.getSettingOrDefault("tpl_col_headers_" + type, "Item_L,Description_L,Qty_C,Rate_R,Amount_R");
		String values = settings.getSettingOrDefault("tpl_col_values_" + type,
				"{LINE.ITEM}_L,{LINE.DESCRIPTION}_L,{LINE.QTY}_C,{LINE.RATE}_R,{LINE.AMOUNT}_R");
		if (AppUtils.isEmpty(headers)) {
			headers = "Item_L,Description_L,Qty_C,Rate_R,Amount_R";
		}
		if (AppUtils.isEmpty(values)) {
			values = "{LINE.ITEM}_L,{LINE.DESCRIPTION}_L,{LINE.QTY}_C,{LINE.RATE}_R,{LINE.AMOUNT}_R";
		}
		group(model, "TNX").put("LINES", lineTable(headers, values, rows));
		// The extra grid of Print setup (tpl_blks_headers_/tpl_blks_values_), printed only when set.
		String gridHeaders = settings.getSetting("tpl_blks_headers_" + type);
		String gridValues = settings.getSetting("tpl_blks_values_" + type);
		group(model, "TNX").put("GRID", AppUtils.isEmpty(gridValues) ? "" : lineTable(AppUtils.nullToEmpty(gridHeaders), gridValues, rows));
	}

	/**
	 * PAYPAL.LINK: a PayPal payment link for the number and balance due in the company's PayPal
	 * currency and country (Settings > PayPal), shown as the button image when one is set, else as
	 * the link text; empty while no business id is set.
	 */
	private static void putPayPal(java.util.Map<String, Object> model, CompanySettings settings, String number, double due) {
		if (AppUtils.isEmpty(settings.getPaypalBusinessId())) {
			return;
		}
		String url = "https://www.paypal.com/cgi-bin/webscr?cmd=_xclick&business=" + android.net.Uri.encode(settings.getPaypalBusinessId())
				+ "&item_name=" + android.net.Uri.encode(number) + "&amount=" + String.format(java.util.Locale.US, "%.2f", due)
				+ "&currency_code=" + android.net.Uri.encode(settings.getPaypalCurrency()) + "&lc=" + android.net.Uri.encode(settings.getPaypalCountry());
		String text = AppUtils.isNotEmpty(settings.getPaypalLinkText()) ? settings.getPaypalLinkText() : "Pay Now";
		String shown = AppUtils.isNotEmpty(settings.getPaypalButtonUrl()) ? "<img src=\"" + enc(settings.getPaypalButtonUrl()) + "\" alt=\""
				+ enc(text) + "\"/>" : enc(text);
		group(model, "PAYPAL").put("LINK", new HtmlText("<a href=\"" + enc(url) + "\">" + shown + "</a>", text + ": " + url));
	}

	/** A table of the lines: a header row of headers, a row of the value cells filled for each line. */
	private static HtmlText lineTable(String headers, String values, java.util.List<Object> rows) {
		StringBuilder html = new StringBuilder("<table class=\"lines\"><tr>");
		StringBuilder plain = new StringBuilder();
		for (String h : headers.split(",")) {
			html.append("<th").append(align(h)).append(">").append(android.text.TextUtils.htmlEncode(unaligned(h))).append("</th>");
		}
		html.append("</tr>");
		String[] cells = values.split(",");
		for (Object row : rows) {
			@SuppressWarnings("unchecked")
			java.util.Map<String, Object> r = (java.util.Map<String, Object>) row;
			html.append("<tr>");
			for (int i = 0; i < cells.length; i++) {
				html.append("<td").append(align(cells[i])).append(">").append(fillTemplate(unaligned(cells[i]), r, 3)).append("</td>");
				plain.append(i > 0 ? " " : "").append(fillTemplate(unaligned(cells[i]), r, 4));
			}
			html.append("</tr>");
			plain.append("\n");
		}
		html.append("</table>");
		return new HtmlText(html.toString(), plain.toString().trim());
	}

	/**
	 * The totals lines under their Print setup labels (tpl_tot_<name>_<type>, else the default label);
	 * lines of zero are left out when tpl_tot_zero_<type> is "hide".
	 */
	private static void putTotals(android.content.Context context, java.util.Map<String, Object> model, CompanySettings settings,
			String type, java.text.DecimalFormat format, double[] amounts) {
		String[] names = { "subtotal", "discount", "tax", "shipping", "total", "paid", "balance" };
		String[] labels = context.getResources().getStringArray(com.ixnelio.android.mobilebiz.trial.R.array.print_totals_default_labels);
		boolean hideZero = "hide".equals(settings.getSetting("tpl_tot_zero_" + type));
		StringBuilder html = new StringBuilder();
		StringBuilder plain = new StringBuilder();
		for (int i = 0; i < names.length; i++) {
			String label = settings.getSettingOrDefault("tpl_tot_" + names[i] + "_" + type, labels[i]);
			label = AppUtils.isEmpty(label) ? labels[i] : label;
			group(model, "LBL").put("TOT_" + names[i].toUpperCase(java.util.Locale.US), label);
			if (hideZero && amounts[i] == 0) {
				continue;
			}
			String line = label + ": " + amount(format, amounts[i]);
			html.append(html.length() > 0 ? "<br/>" : "").append("total".equals(names[i]) || "balance".equals(names[i])
					? "<b>" + android.text.TextUtils.htmlEncode(line) + "</b>" : android.text.TextUtils.htmlEncode(line));
			plain.append(plain.length() > 0 ? "\n" : "").append(line);
		}
		group(model, "TNX").put("TOTALS", new HtmlText(html.toString(), plain.toString()));
	}

	/** A column cell's text without its alignment suffix (_L, _C, _R). */
	private static String unaligned(String cell) {
		return cell.trim().replaceAll("_[LCR]$", "");
	}

	/** The style attribute of a column cell's alignment suffix, "" when it has none. */
	private static String align(String cell) {
		String c = cell.trim();
		return c.endsWith("_C") ? " style=\"text-align:center\"" : c.endsWith("_R") ? " style=\"text-align:right\"" : c.endsWith("_L") ? " style=\"text-align:left\"" : "";
	}

	/** The blocks set in Other template areas (co_tpl_blk_<block>_<kind>: JSON show, title, value). */
	private static void putBlocks(java.util.Map<String, Object> model, CompanySettings settings, String type, int mode) {
		java.util.Map<String, Object> blk = group(model, "BLK");
		String[] names = { "billto", "shipto", "pays", "other" };
		for (String name : names) {
			String json = settings.getSetting("co_tpl_blk_" + name + "_" + type);
			if (AppUtils.isEmpty(json) && "billto".equals(name)) {
				json = "{show:true,title:" + org.json.JSONObject.quote(settings.getSettingOrDefault("co_tpl_sale_billto", "Bill To"))
						+ ",value:'{CUSTOMER.NAME}\\n{TNX.BILLTO}'}";
			}
			String html = "";
			String plain = "";
			if (AppUtils.isNotEmpty(json)) {
				try {
					org.json.JSONObject o = new org.json.JSONObject(json);
					if (o.optBoolean("show")) {
						String title = o.optString("title");
						String value = o.optString("value");
						html = "<div class=\"block\"><b>" + android.text.TextUtils.htmlEncode(title) + "</b><br/>" + fillTemplate(value, model, 3)
								+ "</div>";
						plain = (AppUtils.isNotEmpty(title) ? title + "\n" : "") + fillTemplate(value, model, 4);
					}
				} catch (org.json.JSONException e) {
					e.printStackTrace();
				}
			}
			blk.put(name.toUpperCase(java.util.Locale.US), new HtmlText(html, plain));
		}
	}

	/**
	 * Makes the default templates (the folders in the app's assets, templates/print/) and chooses
	 * the default one for the kind of record when it has none: default-payment for customer
	 * payments, default-sales for the others.
	 */
	public static void installDefaultTemplate(android.content.Context context, android.content.SharedPreferences prefs, String type) {
		installDefaultTemplates(context, false);
		String key = getPrintTemplateKey(type);
		String chosen = prefs.getString(key, null);
		if (AppUtils.isEmpty(chosen) || !new java.io.File(chosen).exists()) {
			String folder = "customerpayment".equals(type) ? "default-payment" : "default-sales";
			prefs.edit().putString(key, new java.io.File(new java.io.File(AppUtils.getTemplatesDir(context), folder), "output.html").getPath())
					.commit();
		}
	}

	/**
	 * Copies the default templates from the assets (templates/print/<name>/) into the templates
	 * folder; with overwrite false a template already there is kept.
	 */
	public static void installDefaultTemplates(android.content.Context context, boolean overwrite) {
		java.io.File dir = AppUtils.getTemplatesDir(context);
		try {
			// Some asset managers list the files of the subfolders too ("default-sales/output.html"):
			// only the folder names are kept.
			java.util.LinkedHashSet<String> folders = new java.util.LinkedHashSet<String>();
			String[] listed = context.getAssets().list("templates/print");
			for (int i = 0; listed != null && i < listed.length; i++) {
				folders.add(listed[i].split("/")[0]);
			}
			String[] names = folders.toArray(new String[folders.size()]);
			for (int i = 0; i < names.length; i++) {
				java.io.File target = new java.io.File(dir, names[i]);
				if (target.exists() && !overwrite) {
					continue;
				}
				target.mkdirs();
				String[] files = context.getAssets().list("templates/print/" + names[i]);
				for (int j = 0; files != null && j < files.length; j++) {
					java.io.InputStream in = context.getAssets().open("templates/print/" + names[i] + "/" + files[j]);
					try {
						AppUtils.copyToFile(in, new java.io.File(target, files[j]));
					} finally {
						in.close();
					}
				}
			}
		} catch (java.io.IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Makes every kind of record use its default template (installing the defaults first).
	 */
	public static void useDefaultTemplates(android.content.Context context, android.content.SharedPreferences prefs) {
		for (int i = 0; i < PRINT_TYPES.length; i++) {
			prefs.edit().remove(PRINT_KEYS[i]).commit();
			installDefaultTemplate(context, prefs, PRINT_TYPES[i]);
		}
	}

	/**
	 * Keeps a template text as a new template (folder imported-<kind>) chosen for the kind of
	 * record; an empty text chooses the default template instead.
	 */
	public static void importTemplate(android.content.Context context, android.content.SharedPreferences prefs, String text, String type) {
		if (AppUtils.isEmpty(text)) {
			installDefaultTemplate(context, prefs, type);
			return;
		}
		java.io.File folder = new java.io.File(AppUtils.getTemplatesDir(context), "imported-" + type);
		folder.mkdirs();
		TemplateInfo info = new TemplateInfo(new java.util.ArrayList<com.ixnelio.android.mobilebiz.trial.ui.TemplateSection>(),
				"imported-" + type, "Imported " + type, "Imported template", "", "", "", "1", new java.io.File(folder, "template.xml").getPath());
		try {
			AppUtils.writeTextFile(new java.io.File(info.templateFile), text);
			AppUtils.writeTextFile(new java.io.File(info.outputFile), text);
			AppUtils.writeTextFile(new java.io.File(info.outputLocalFile), text);
			saveTemplate(context, info, null);
			applyTemplate(context, prefs, info, type);
		} catch (java.io.IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Chooses a template for a kind of record, given by its key (invoice...) or its label
	 * (Invoice, Quote...).
	 */
	public static void applyTemplate(android.content.Context context, android.content.SharedPreferences prefs, TemplateInfo template, String type) {
		prefs.edit().putString(getPrintTemplateKey(AppUtils.getWatermarkKey(context, type)), template.outputFile).commit();
	}

	/**
	 * The labels of the kinds of record that use the template whose output file is given
	 * ("Invoice, Quote"); empty when none does.
	 */
	public static String getDisplayValue(android.content.Context context, android.content.SharedPreferences prefs, String outputFile) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < PRINT_TYPES.length; i++) {
			if (outputFile != null && outputFile.equals(prefs.getString(PRINT_KEYS[i], null))) {
				text.append(text.length() > 0 ? ", " : "").append(AppUtils.getTypeLabel(context, PRINT_TYPES[i]));
			}
		}
		return text.toString();
	}

	/**
	 * Writes a template's template.xml (its name, author, version, date, description and e-mail),
	 * in the folder given or, when null, at its sourceFile.
	 */
	public static void saveTemplate(android.content.Context context, TemplateInfo template, java.io.File folder) {
		java.io.File file = folder != null ? new java.io.File(folder, "template.xml") : new java.io.File(template.sourceFile);
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<template");
		String[][] attributes = { { "id", template.id }, { "name", template.name }, { "author", template.author },
				{ "email", template.email }, { "version", template.version }, { "lastupdated", template.lastUpdated },
				{ "description", template.description } };
		for (String[] a : attributes) {
			xml.append(' ').append(a[0]).append("=\"").append(android.text.TextUtils.htmlEncode(AppUtils.nullToEmpty(a[1]).trim())).append('"');
		}
		xml.append(" />\n");
		try {
			file.getParentFile().mkdirs();
			AppUtils.writeTextFile(file, xml.toString());
		} catch (java.io.IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes a filled page as an HTML file: to htmlFile, or when null to
	 * htmlDir/&lt;tranType&gt;/&lt;baseName&gt;.html. Returns the file written.
	 */
	public static java.io.File writeHtmlFile(CompanySettings settings, String html, java.io.File htmlDir, String baseName, String tranType,
			java.io.File htmlFile) throws java.io.IOException {
		java.io.File file = htmlFile != null ? htmlFile : new java.io.File(htmlDir, tranType + java.io.File.separator + baseName + ".html");
		file.getParentFile().mkdirs();
		AppUtils.writeTextFile(file, AppUtils.nullToEmpty(html));
		return file;
	}

	/**
	 * Copies the shared files of the print templates (the templates folder's "resources": style
	 * sheets, pictures) to folder/htmls/resources, where the printed pages refer to them.
	 */
	public static void copyTemplateResources(CompanySettings settings, java.io.File folder) {
		java.io.File resources = new java.io.File(AppUtils.getTemplatesDir(settings.getDatabase().context), "resources");
		if (resources.isDirectory()) {
			AppUtils.copyDirectory(resources, new java.io.File(new java.io.File(folder, "htmls"), "resources"));
		}
	}

	/**
	 * Saves the PDF the service sent: writes the stream to pdfFile (or, when null,
	 * pdfDir/&lt;tranType&gt;/&lt;baseName&gt;.pdf). Returns "pdf" (the file) and "out" (its stream,
	 * still open: the caller closes it).
	 */
	public static java.util.Map<String, Object> savePdf(CompanySettings settings, java.io.InputStream in, java.io.File pdfDir, java.io.File pdfFile,
			String baseName, String tranType) throws java.io.IOException {
		java.io.File file = pdfFile != null ? pdfFile : new java.io.File(pdfDir, tranType + java.io.File.separator + baseName + ".pdf");
		file.getParentFile().mkdirs();
		java.io.FileOutputStream out = new java.io.FileOutputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			out.flush();
		} catch (java.io.IOException e) {
			out.close();
			throw e;
		}
		java.util.Map<String, Object> result = new java.util.HashMap<String, Object>();
		result.put("out", out);
		result.put("pdf", file);
		return result;
	}

	/**
	 * The SMS template made for a kind of record when it has none (a row for emailtemplates).
	 */
	public static ContentValues createDefaultSmsTemplate(android.content.Context context, String type, CompanySettings settings) {
		ContentValues values = new ContentValues();
		values.put("companyid", settings.getCompanyId());
		values.put("et_name", "Default SMS");
		values.put("et_applyto", type);
		values.put("et_type", 3);
		values.put("et_isdefault", 1);
		values.put("et_ishtml", 0);
		values.put("et_title", "");
		values.put("et_body", "customerpayment".equals(type) ? "Thank you for your payment {PAY.AMOUNT} ({TNX.NUMBER}). {CO.NAME}"
				: "{TNX.TYPE} {TNX.NUMBER} of {TNX.DATE}: total {TNX.TOTAL}, balance {TNX.BALANCE}. {CO.NAME}");
		return values;
	}

	/**
	 * Switches the app's resources to a locale (texts read afterwards are in its language).
	 */
	public static void setLocale(android.content.Context context, java.util.Locale locale) {
		android.content.res.Resources resources = context.getResources();
		android.content.res.Configuration config = new android.content.res.Configuration(resources.getConfiguration());
		config.locale = locale;
		resources.updateConfiguration(config, resources.getDisplayMetrics());
	}
	// ---- document templates (docs) end ----
	// ---- statements (stmt) ----

	/**
	 * The HTML page of a customer statement for the PDF service: the header text, the table of
	 * lines as the statement screen worked them out (date, transaction, description, charges,
	 * credits, running balance), the totals and the footer text. Header and footer are filled with
	 * the statement's, the customer's and the company's values (mode as in processTemplate).
	 */
	public static String buildStatementHtml(android.content.Context context, ReportDatabase2 store, SaleStore statement,
			Long customerId, String header, String footer, int mode, android.content.SharedPreferences prefs) {
		CompanySettings settings = store.getCompanySettings();
		java.text.DecimalFormat format = AppUtils.getNumberFormat(store);
		Cursor customer = customerId != null ? store.getCustomer(customerId.longValue()) : null;
		StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"/><style>"
				+ "body{font-family:sans-serif;font-size:11pt} table.lines{width:100%;border-collapse:collapse}"
				+ " table.lines th,table.lines td{border-bottom:1px solid #ccc;padding:4px} td.num,th.num{text-align:right}"
				+ "</style></head><body>");
		try {
			html.append(replaceStatementFields(context, store, prefs, statement, header, customer, mode, format));
			html.append("<table class=\"lines\"><tr><th>Date</th><th>Transaction</th><th>Description</th>"
					+ "<th class=\"num\">Charges</th><th class=\"num\">Credits</th><th class=\"num\">Balance</th></tr>");
			if (statement != null) {
				html.append("<tr><td>").append(enc(AppUtils.formatDate(settings, statement.getStartDate())))
						.append("</td><td></td><td>Previous balance</td><td></td><td></td><td class=\"num\">")
						.append(enc(format.format(statement.getPreviousBalance()))).append("</td></tr>");
				for (Sale line : statement.getLines()) {
					boolean payment = "customerpayment".equalsIgnoreCase(line.getSaleType());
					html.append("<tr><td>").append(line.getSaleDate() != null ? enc(AppUtils.formatDate(settings, line.getSaleDate().getTime())) : "")
							.append("</td><td>").append(enc(line.getSaleName()))
							.append("</td><td>").append(enc(line.getMemo()))
							.append("</td><td class=\"num\">").append(payment ? "" : enc(format.format(line.getSaleAmount())))
							.append("</td><td class=\"num\">").append(payment ? enc(format.format(line.getSaleAmount())) : "")
							.append("</td><td class=\"num\">").append(enc(line.formatPaidAmount(format))).append("</td></tr>");
				}
				html.append("<tr><td colspan=\"3\"><b>Balance due</b></td><td class=\"num\">").append(enc(format.format(statement.getTotalCharges())))
						.append("</td><td class=\"num\">").append(enc(format.format(statement.getTotalCredits())))
						.append("</td><td class=\"num\"><b>").append(enc(format.format(statement.getBalance()))).append("</b></td></tr>");
			}
			html.append("</table>");
			html.append(replaceStatementFields(context, store, prefs, statement, footer, customer, mode, format));
		} finally {
			if (customer != null) {
				customer.close();
			}
		}
		return html.append("</body></html>").toString();
	}

	private static String enc(String text) {
		return android.text.TextUtils.htmlEncode(AppUtils.nullToEmpty(text));
	}
	// ---- statements (stmt) end ----
}
