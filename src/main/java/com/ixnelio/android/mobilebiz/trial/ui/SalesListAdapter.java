package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.util.CompanySettings;
import com.ixnelio.android.mobilebiz.trial.util.ReportDatabase2;
import com.ixnelio.android.mobilebiz.trial.util.ReportField;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Binds one sales transaction per row: entity, number with status, amount, and any chosen extra
 * fields.
 */
final class SalesListAdapter extends SimpleCursorAdapter {

	private Map<String, ReportField> fieldDefinitions;
	private CompanySettings settings;
	private Drawable rowBackground;
	private Calendar today;
	private ArrayList<String> customFieldNames;
	private DecimalFormat amountFormat;
	private ReportDatabase2 transactionStore;
	private int redColor;
	private int greenColor;
	private ArrayList<Integer> statusIds;
	/**
	 * Custom field names that start with this prefix are resolved through fieldDefinitions instead
	 * of fixed columns.
	 */
	static String transactionFieldPrefix = "transactions.";

	public SalesListAdapter(Context activity, Cursor cursor,
			ReportDatabase2 transactionsReportDatabase2,
			CompanySettings companySettings, DecimalFormat decimalformat,
			String s) {
		super(activity, R.layout.row_sales_list, cursor, new String[0],
				new int[0]);
		customFieldNames = new ArrayList<>();
		fieldDefinitions = new HashMap<>();
		today = AppUtils.clearTime(Calendar.getInstance());
		amountFormat = decimalformat;
		transactionStore = transactionsReportDatabase2;
		settings = companySettings;
		// A null list means no extra fields; e.g. "trandate,tranmemo" gives two extra rows per
		// item.
		if (s != null) {
			String as[] = s.split(",");
			for (int i = 0; as != null && i < as.length; i++)
				customFieldNames.add(as[i]);

		}
		rowBackground = activity.getResources().getDrawable(
				R.drawable.rounded_gray);
		// Field definitions are loaded once here and keyed by name, so a later duplicate name
		// replaces an earlier one.
		Iterator iterator = transactionsReportDatabase2.getTransactionFields(
				companySettings.getCompanyId()).iterator();
		do {
			if (!iterator.hasNext())
				break;
			ReportField reportfield = (ReportField) iterator.next();
			fieldDefinitions.put(reportfield.getName(), reportfield);
		} while (true);
		// Transactions in these statuses get no overdue colouring.
		statusIds = transactionsReportDatabase2.getStatusIds(companySettings.getCompanyId(),
				new int[] { 6, 10, 8, 9 });
		redColor = activity.getResources().getColor(R.color.red);
		greenColor = activity.getResources().getColor(R.color.green);
	}

	public final void bindView(View view, Context context, Cursor cursor) {
		super.bindView(view, context, cursor);
		// The view holder is cached in the view's tag on first bind, so recycled rows skip
		// findViewById.
		SalesListViewHolder viewHolder = (SalesListViewHolder) view.getTag();
		if (viewHolder == null) {
			viewHolder = new SalesListViewHolder();
			viewHolder.entityView = (TextView) view
					.findViewById(R.id.tran_entityid);
			viewHolder.tranIdView = (TextView) view
					.findViewById(R.id.tran_tranid);
			viewHolder.amountView = (TextView) view
					.findViewById(R.id.tran_totalamt);
			viewHolder.optionalRow = (LinearLayout) view
					.findViewById(R.id.tran_optional_row);
			viewHolder.fieldDefinitions = fieldDefinitions;
			view.setTag(viewHolder);
		}
		String s = cursor.getString(cursor.getColumnIndex("trantype"));
		String s1 = AppUtils.getString(cursor, "entityid");
		String s2 = cursor.getString(cursor.getColumnIndex("pr_name"));
		// A non-empty pr_name is appended, e.g. "Acme" and "Site A" give "Acme : Site A".
		if (AppUtils.isNotEmpty(s2))
			s1 = (new StringBuilder(String.valueOf(s1))).append(" : ")
					.append(s2).toString();
		double d = cursor.getDouble(cursor.getColumnIndex("tranamount"));
		String s3 = amountFormat.format(d);
		boolean flag = AppUtils.getBoolean(cursor, "tranprocessed");
		String s4 = cursor.getString(cursor.getColumnIndex("statusname"));
		String s5 = cursor.getString(cursor.getColumnIndex("tranid"));
		// Statusless types show only the number; others get " - " and the status name, which reads
		// "null" when that is missing.
		s5 = (new StringBuilder(String.valueOf(s5)))
				.append(!AppUtils.isStatuslessType(s) ? " - " + s4 : "").toString();
		boolean flag1 = false;
		String s6 = "";
		Calendar calendar = AppUtils.getCalendar(cursor, "trandate");
		if (calendar != null) {
			AppUtils.clearTime(calendar);
			s6 = AppUtils.formatDate(settings, calendar.getTime());
		}
		String s7 = "";
		Calendar calendar1 = AppUtils.getCalendar(cursor, "tranduedate");
		if (calendar1 != null) {
			AppUtils.clearTime(calendar1);
			// Both dates have their time cleared, so a due date of today does not count as
			// overdue.
			if (calendar1.getTimeInMillis() < today.getTimeInMillis())
				flag1 = true;
			s7 = AppUtils.formatDate(settings, calendar1.getTime());
		}
		int i = AppUtils.getInt(cursor, "transtatus");
		boolean flag2 = "cashsale".equals(s) || "invoice".equals(s)
				|| "estimate".equals(s);
		// Overdue colouring applies only to cash sales, invoices and estimates that are not in an
		// excluded status; null turns it off.
		if (flag2 && !statusIds.contains(Integer.valueOf(i)))
			viewHolder.overdue = Boolean.valueOf(flag1);
		else
			viewHolder.overdue = null;
		String s8 = AppUtils.getString(cursor, "tranmemo");
		String s9 = AppUtils.getString(cursor, "billaddress");
		if (s9 != null)
			s9 = s9.replaceAll("\n", ", ");
		String s10 = AppUtils.getString(cursor, "shipaddress");
		if (s10 != null)
			s10 = s10.replaceAll("\n", ", ");
		viewHolder.entityView.setText(s1);
		viewHolder.entityView.setTypeface(null, Typeface.BOLD);
		viewHolder.amountView.setText(s3);
		viewHolder.amountView.setText(amountFormat.format(d));
		// Processed rows get the rounded background and white text; both branches set colours,
		// since recycled views keep old ones.
		if (flag) {
			viewHolder.amountView.setBackgroundDrawable(rowBackground);
			viewHolder.amountView.setTextColor(-1);
		} else {
			viewHolder.amountView.setBackgroundDrawable(null);
			viewHolder.amountView.setTextColor(0xff000000);
			viewHolder.amountView.setTextSize(16F);
		}
		viewHolder.tranIdView.setText(s5);
		viewHolder.tranDate = s6;
		viewHolder.dueDate = s7;
		viewHolder.billAddress = s9;
		viewHolder.shipAddress = s10;
		viewHolder.memo = s8;
		viewHolder.tranType = s;
		viewHolder.fieldDefinitions = fieldDefinitions;
		// Must run after the holder's fields are set above, because the optional rows read them.
		viewHolder.addOptionalRows(cursor, context, settings, amountFormat,
				customFieldNames);
	}

}
