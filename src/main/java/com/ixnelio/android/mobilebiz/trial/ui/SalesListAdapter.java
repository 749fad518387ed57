/*
 * Binds each sales transaction from a cursor into a row layout, showing the entity (with pr_name
 * appended when present), the transaction id with its status, and the formatted amount. The
 * constructor loads the company's transaction field definitions, the ids for a fixed set of
 * statuses and two colors once, and splits the comma-separated custom field list. bindView then
 * fills a SalesListViewHolder kept in the row view's tag and hands it the dates, addresses, memo,
 * type and field definitions, so addOptionalRows can build the extra label lines. The overdue
 * state is worked out here against today's date and passed to the holder, which uses it to tint
 * the date lines.
 */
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

final class SalesListAdapter extends SimpleCursorAdapter {

	/**
	 * Transaction field definitions keyed by field name, loaded for the company once and shared
	 * with every holder.
	 */
	private Map<String, ReportField> fieldDefinitions;
	private CompanySettings settings;
	private Drawable rowBackground;
	/**
	 * Midnight of the day the adapter was built; a list left open past midnight still compares due
	 * dates against that earlier day.
	 */
	private Calendar today;
	/**
	 * Field names from the comma-separated constructor argument, in order; each may add one
	 * optional line to a row.
	 */
	private ArrayList<String> customFieldNames;
	private DecimalFormat amountFormat;
	private ReportDatabase2 transactionStore;
	private int redColor;
	private int greenColor;
	/**
	 * Transactions whose status is in this list get no overdue tint.
	 */
	private ArrayList<Integer> statusIds;
	/**
	 * Marks a custom-field entry; the rest of the name is looked up in fieldDefinitions.
	 */
	static String transactionFieldPrefix = "transactions.";

	public SalesListAdapter(Context activity, Cursor cursor,
			ReportDatabase2 transactionsReportDatabase2,
			CompanySettings companySettings, DecimalFormat decimalformat,
			String s) {
		// Empty column and view arrays mean nothing is bound automatically; bindView sets every
		// view itself.
		super(activity, R.layout.row_sales_list, cursor, new String[0],
				new int[0]);
		customFieldNames = new ArrayList<>();
		fieldDefinitions = new HashMap<>();
		today = AppUtils.clearTime(Calendar.getInstance());
		amountFormat = decimalformat;
		transactionStore = transactionsReportDatabase2;
		settings = companySettings;
		// Example: "trandate,transactions.color" gives two entries; a null argument leaves the
		// list empty, so rows show no optional lines.
		if (s != null) {
			String as[] = s.split(",");
			for (int i = 0; as != null && i < as.length; i++)
				customFieldNames.add(as[i]);

		}
		rowBackground = activity.getResources().getDrawable(
				R.drawable.rounded_gray);
		Iterator iterator = transactionsReportDatabase2.getTransactionFields(
				companySettings.getCompanyId()).iterator();
		do {
			if (!iterator.hasNext())
				break;
			ReportField reportfield = (ReportField) iterator.next();
			fieldDefinitions.put(reportfield.getName(), reportfield);
		} while (true);
		statusIds = transactionsReportDatabase2.getStatusIds(companySettings.getCompanyId(),
				new int[] { 6, 10, 8, 9 });
		redColor = activity.getResources().getColor(R.color.red);
		greenColor = activity.getResources().getColor(R.color.green);
	}

	public final void bindView(View view, Context context, Cursor cursor) {
		super.bindView(view, context, cursor);
		// A view reused from an earlier row already carries its holder, so the findViewById
		// lookups run only once per view.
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
		String tranType = cursor.getString(cursor.getColumnIndex("trantype"));
		String entityId = AppUtils.getString(cursor, "entityid");
		String prName = cursor.getString(cursor.getColumnIndex("pr_name"));
		// Example: entity "ACME" with pr_name "Main" shows "ACME : Main".
		if (AppUtils.isNotEmpty(prName))
			entityId = String.valueOf(entityId) + " : " + prName;
		double amount = cursor.getDouble(cursor.getColumnIndex("tranamount"));
		String amountText = amountFormat.format(amount);
		boolean processed = AppUtils.getBoolean(cursor, "tranprocessed");
		String statusName = cursor.getString(cursor.getColumnIndex("statusname"));
		String tranId = cursor.getString(cursor.getColumnIndex("tranid"));
		// Example: "INV-7" with status "Open" becomes "INV-7 - Open"; statusless types keep the
		// bare id.
		tranId = String.valueOf(tranId) + (!AppUtils.isStatuslessType(tranType) ? " - " + statusName : "");
		boolean overdue = false;
		String tranDate = "";
		Calendar calendar = AppUtils.getCalendar(cursor, "trandate");
		if (calendar != null) {
			AppUtils.clearTime(calendar);
			tranDate = AppUtils.formatDate(settings, calendar.getTime());
		}
		String dueDate = "";
		Calendar dueCalendar = AppUtils.getCalendar(cursor, "tranduedate");
		if (dueCalendar != null) {
			AppUtils.clearTime(dueCalendar);
			// Both sides are at midnight, so a due date of today is not overdue; only an earlier
			// day is.
			if (dueCalendar.getTimeInMillis() < today.getTimeInMillis())
				overdue = true;
			dueDate = AppUtils.formatDate(settings, dueCalendar.getTime());
		}
		int status = AppUtils.getInt(cursor, "transtatus");
		boolean overdueType = "cashsale".equals(tranType) || "invoice".equals(tranType)
				|| "estimate".equals(tranType);
		// Only cash sales, invoices and estimates outside the excluded statuses get a tint; null
		// turns tinting off in the holder.
		if (overdueType && !statusIds.contains(Integer.valueOf(status)))
			viewHolder.overdue = Boolean.valueOf(overdue);
		else
			viewHolder.overdue = null;
		String memo = AppUtils.getString(cursor, "tranmemo");
		String billAddress = AppUtils.getString(cursor, "billaddress");
		// Newlines become ", " so a multi-line address fits the single ellipsized line the holder
		// draws.
		if (billAddress != null)
			billAddress = billAddress.replaceAll("\n", ", ");
		String shipAddress = AppUtils.getString(cursor, "shipaddress");
		if (shipAddress != null)
			shipAddress = shipAddress.replaceAll("\n", ", ");
		viewHolder.entityView.setText(entityId);
		viewHolder.entityView.setTypeface(null, Typeface.BOLD);
		viewHolder.amountView.setText(amountText);
		viewHolder.amountView.setText(amountFormat.format(amount));
		// Processed amounts are drawn white (-1 as an ARGB int) on the rounded gray background;
		// the others are black with no background.
		if (processed) {
			viewHolder.amountView.setBackgroundDrawable(rowBackground);
			viewHolder.amountView.setTextColor(-1);
		} else {
			viewHolder.amountView.setBackgroundDrawable(null);
			viewHolder.amountView.setTextColor(0xff000000);
			viewHolder.amountView.setTextSize(16F);
		}
		viewHolder.tranIdView.setText(tranId);
		viewHolder.tranDate = tranDate;
		viewHolder.dueDate = dueDate;
		viewHolder.billAddress = billAddress;
		viewHolder.shipAddress = shipAddress;
		viewHolder.memo = memo;
		viewHolder.tranType = tranType;
		viewHolder.fieldDefinitions = fieldDefinitions;
		// Must come after the holder fields above are set, because addOptionalRows reads them to
		// build the lines.
		viewHolder.addOptionalRows(cursor, context, settings, amountFormat,
				customFieldNames);
	}

}
