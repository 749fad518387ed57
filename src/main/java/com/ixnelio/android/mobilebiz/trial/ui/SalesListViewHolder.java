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

/**
 * Caches row views and the current row's values so optional rows can be rebuilt on each bind.
 */
final class SalesListViewHolder {
	String memo;
	Map<String, ReportField> fieldDefinitions;
	String dueLabel ;
	String tranType;
	String dueDate;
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
		// Old rows are cleared first, because the view may be recycled from another transaction.
		optionalRow.removeAllViews();
		for (Iterator<String> iterator = arraylist.iterator(); iterator.hasNext();) {
			String s = iterator.next();
			String s2 = null;
			String s3 = null;
			if (s.equals("trandate")) {
				s3 = tranDate;
				s2 = dateLabel;
			}
			if (s.equals("tranduedate")) {
				s3 = dueDate;
				// For estimates the due date is shown as "Expires".
				if ("estimate".equals(tranType))
					s2 = expiresLabel;
				else
					s2 = dueLabel;
			}
			if (s.equals("billaddress")) {
				s3 = billAddress;
				s2 = "Bill To";
			}
			if (s.equals("shipaddress")) {
				s3 = shipAddress;
				s2 = "Ship To";
			}
			if (s.equals("tranmemo")) {
				s3 = memo;
				s2 = "Memo";
			}
			// Prefixed names are looked up without the prefix, e.g. "transactions.ref" looks up
			// "ref"; an unknown name shows nothing.
			if (s.startsWith(SalesListAdapter.transactionFieldPrefix)) {
				String s4 = s.replace(
						SalesListAdapter.transactionFieldPrefix, "");
				if (fieldDefinitions != null) {
					ReportField reportfield = (ReportField) fieldDefinitions
							.get(s4);
					if (reportfield != null) {
						int i = reportfield.getType();
						s2 = reportfield.getLabel();
						s3 = AppUtils.formatFieldValue(context, companySettings, cursor, reportfield.getName(),
								Integer.valueOf(i), decimalformat);
					}
				}
			}
			// Fields with an empty value add no row at all.
			if (AppUtils.isNotEmpty(s3)) {
				LinearLayout linearlayout = new LinearLayout(context);
				linearlayout.setLayoutParams(new android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT));
				TextView textview = new TextView(context);
				textview.setTextAppearance(context, R.style.Text);
				textview.setTextColor(context.getResources().getColor(R.color.ltgray));
				textview.setText((new StringBuilder(String.valueOf(s2))).append(": ")
						.toString());
				TextView textview1 = new TextView(context);
				textview1.setTextAppearance(context, R.style.Text);
				textview1.setText(s3);
				textview1.setEllipsize(TextUtils.TruncateAt.END);
				textview1.setSingleLine();
				// The colour is picked by matching the label text, so a custom field with the
				// label "Date", "Due" or "Expires" is coloured too.
				if (overdue != null
						&& (s2.equals(expiresLabel) || s2.equals(dateLabel) || s2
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
