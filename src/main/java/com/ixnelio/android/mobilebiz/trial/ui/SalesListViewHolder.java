/*
 * Holds one sales row's views and the per-row values that SalesListAdapter.bindView sets, then
 * rebuilds the row's optional label and value lines. addOptionalRows clears optionalRow and, for
 * each requested field name in order, takes a label and value from the cached strings or, for
 * names with the transactions prefix, from the matching field definition and the cursor. Entries
 * whose value is empty add nothing. Date lines are tinted red or green when overdue is not null.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.util.CompanySettings;
import com.ixnelio.android.mobilebiz.trial.util.ReportField;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

final class SalesListViewHolder {
	String memo;
	Map<String, ReportField> fieldDefinitions;
	String dueLabel ;
	String tranType;
	String dueDate;
	/**
	 * Null means no tint; true tints the date lines red, false green.
	 */
	Boolean overdue ;
	String expiresLabel ;
	TextView tranIdView;
	String billAddress;
	String shipAddress;
	String tranDate;
	String dateLabel ;
	TextView entityView;
	LinearLayout optionalRow;
	TextView amountView;

	SalesListViewHolder() {
		overdue = null;
		dateLabel = "Date";
		dueLabel = "Due";
		expiresLabel = "Expires";
	}

	final void addOptionalRows(Cursor cursor, Context context,
			CompanySettings companySettings, DecimalFormat decimalformat,
			ArrayList<String> arraylist) {
		// Views are recycled, so lines from the row previously bound here must be cleared first or
		// they would pile up.
		optionalRow.removeAllViews();
		for (Iterator<String> iterator = arraylist.iterator(); iterator.hasNext();) {
			String fieldName = iterator.next();
			String label = null;
			String value = null;
			// A name matching no branch leaves value null, so no line is added for it.
			if (fieldName.equals("trandate")) {
				value = tranDate;
				label = dateLabel;
			}
			if (fieldName.equals("tranduedate")) {
				value = dueDate;
				// Estimates label their due date "Expires"; every other type uses "Due".
				if ("estimate".equals(tranType))
					label = expiresLabel;
				else
					label = dueLabel;
			}
			if (fieldName.equals("billaddress")) {
				value = billAddress;
				label = "Bill To";
			}
			if (fieldName.equals("shipaddress")) {
				value = shipAddress;
				label = "Ship To";
			}
			if (fieldName.equals("tranmemo")) {
				value = memo;
				label = "Memo";
			}
			if (fieldName.startsWith(SalesListAdapter.transactionFieldPrefix)) {
				// Example: "transactions.color" gives the key "color"; a definition missing from
				// the map leaves value null.
				String fieldKey = fieldName.replace(
						SalesListAdapter.transactionFieldPrefix, "");
				if (fieldDefinitions != null) {
					ReportField reportfield = (ReportField) fieldDefinitions
							.get(fieldKey);
					if (reportfield != null) {
						int type = reportfield.getType();
						label = reportfield.getLabel();
						value = AppUtils.formatFieldValue(context, companySettings, cursor, reportfield.getName(),
								Integer.valueOf(type), decimalformat);
					}
				}
			}
			if (AppUtils.isNotEmpty(value)) {
				LinearLayout linearlayout = new LinearLayout(context);
				linearlayout.setLayoutParams(new android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT));
				TextView textview = new TextView(context);
				textview.setTextAppearance(context, R.style.Text);
				textview.setTextColor(context.getResources().getColor(R.color.ltgray));
				textview.setText(String.valueOf(label) + ": ");
				TextView textview1 = new TextView(context);
				textview1.setTextAppearance(context, R.style.Text);
				textview1.setText(value);
				textview1.setEllipsize(TextUtils.TruncateAt.END);
				textview1.setSingleLine();
				// The tint goes on the transaction date as well as the due date, and on any custom
				// field whose label equals one of these three labels.
				if (overdue != null
						&& (label.equals(expiresLabel) || label.equals(dateLabel) || label
								.equals(dueLabel))) {
					int redColor = context.getResources().getColor(R.color.red);
					int greenColor = context.getResources().getColor(R.color.green);
					if (overdue)
						textview1.setTextColor(redColor);
					else
						textview1.setTextColor(greenColor);
				}
				linearlayout.addView(textview);
				linearlayout.addView(textview1);
				optionalRow.addView(linearlayout);
			}
		}
	}
}
