package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.regex.Matcher;

import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

/**
 * Fills a text template by replacing {CODE} placeholders with values from the cursor's current
 * row. type selects output handling, and the template is null-tolerant.
 */
public final class PrintTemplate {
	private Cursor cursor;
	private String template;
	private Context context;
	private int type;

	private DecimalFormat numberFormat;
	private SharedPreferences prefs;
	private SimpleDateFormat dateFormat;

	/**
	 * constructor
	 * 
	 * @param ctx
	 * @param cursor
	 * @param template
	 * @param type
	 */
	public PrintTemplate(Context ctx, Cursor cursor, String template, int type,
			DecimalFormat numberFormat, SimpleDateFormat df) {
		super();
		this.cursor = cursor;
		this.template = template;
		this.context = ctx;
		this.type = type;
		this.numberFormat = numberFormat;
		this.prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		this.dateFormat = df;
	}

	/**
	 * @return the output
	 */
	public final String getTemplate() {
		return template;
	}

	/**
	 * Replace the specified placeholder with the specified value
	 * 
	 * @param code
	 *            {@code CODE}
	 * @param value
	 * 
	 */
	public final void replacePlaceholder(String code, String value) {
		if (template != null) {
			try {
				// code goes into the regex unquoted, and value is quoted, so $ and backslash
				// are inserted literally. On error the template stays as it was.
				template = template
						.replaceAll("\\{" + code + "\\}", Matcher.quoteReplacement(value));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/*
	 * Fills the field without escaping the value
	 */
	public final void fillField(String code, String column_name, int max_width,
			String kind) {
		fillFieldOptionally(code, column_name, max_width, kind, false);
	}

	/*
	 * Replaces {code} in the template with the formatted value fetched from
	 * the given column
	 * 
	 * @param code
	 *            the {@code CODE} for replacement in the template
	 * @param column_name
	 *            the database column from which the value will be fetched
	 * @param max_width
	 *            optionally set the number of characters allowed
	 * @param kind
	 *            optionally set the value type for formatting
	 * @param escape
	 *            set to true to escape the value for the output type
	 */
	public final void fillFieldOptionally(String code, String column_name,
			int max_width, String kind, boolean escape) {

		if (template == null) {
			return;
		}

		/*
		 * Do not continue if there is no place to fill in
		 */
		if (!template.contains("{" + code + "}")) {
			return;
		}

		/*
		 * Fetch the regular value from the generic column name
		 */
		String out = AppUtils.getFormattedValue(context, cursor, column_name,
				max_width, kind, dateFormat, numberFormat);

		// For type 1 only, "& " becomes "&amp; ", before any optional escaping.
		if (type == 1) {
			out = out.replaceAll("& ", "&amp; ");
		}
		/*
		 * Escape value if needed
		 */
		if (escape) {
			out = AppUtils.escape(out, type);
		}

		// Types 4 and 5 keep raw newlines. Other types turn "a\nb" into "a<br/>b", and blank
		// values become empty.
		if (type != 4 && type != 5) {
			if (AppUtils.isNotBlank(out) == false) {
				out = "";
			} else {
				/*
				 * Change the newline to <br/> and set to empty if blank
				 */
				out = out.replaceAll("\\n", "<br/>");
			}
		}

		try {
			// The value passes through escapeReplacement, so its characters are inserted
			// literally. A blank value removes the placeholder, and every occurrence is replaced.
			template = template.replaceAll("\\{" + code + "\\}",
					AppUtils.isNotBlank(out) ? AppUtils.escapeReplacement(out)
							: "");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * Same as fillField, but escapes the value for the output type
	 * 
	 * @param code
	 * 
	 * @param column_name
	 * 
	 * @param max_width
	 * 
	 * @param kind
	 */
	public final void fillFieldFormatted(String code, String column_name,
			int max_width, String kind) {
		fillFieldOptionally(code, column_name, max_width, kind, true);
	}
}
