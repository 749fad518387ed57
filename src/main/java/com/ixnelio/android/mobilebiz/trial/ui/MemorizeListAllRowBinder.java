/*
 * Binds cursor columns to the text views of a memorized-transaction row for a SimpleCursorAdapter.
 * Only the seven listed transaction types get custom binding. For those types, this binder fills
 * the amount, the reference and status, the date and the due date, and returns true. Returning
 * false hands the view back to the adapter's default binding.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

import java.util.Calendar;

final class MemorizeListAllRowBinder implements SimpleCursorAdapter.ViewBinder 
{
	private final Drawable drawable;
	final MemorizeListAllActivity activity;

	MemorizeListAllRowBinder(MemorizeListAllActivity activity, Drawable drawable)
	{
		this.activity = activity;
		this.drawable = drawable;
}

	@Override
	public final boolean setViewValue(View arg0, Cursor arg1, int arg2) 
	{
		int id = arg0.getId();
		
		// The type is read for every view bound, before the view id is checked.
		String type =  arg1.getString(arg1.getColumnIndex("trantype"));
		
		if (type.equalsIgnoreCase("estimate") ||
			type.equalsIgnoreCase("salesorder") ||
			type.equalsIgnoreCase("invoice") ||
			type.equalsIgnoreCase("purchaseorder") ||
			type.equalsIgnoreCase("itemreceipt") ||
			type.equalsIgnoreCase("vendorbill") ||
			type.equalsIgnoreCase("cashsale") )
		{

			if (id == R.id.text3)
			{
				double amount = arg1.getDouble(arg1.getColumnIndex("tranamount"));
				
				TextView textView = (TextView) arg0;
				textView.setText(activity.moneyFormat.format(amount));
				
				// Processed rows get the shared background drawable and white text, and other rows
				// clear the background and use black text. Both branches set these because the
				// adapter reuses row views, which would otherwise keep an earlier row's style.
				if (AppUtils.getBoolean(arg1, "tranprocessed")) 
				{
					arg0.setBackgroundDrawable(drawable);
					textView.setTextColor(Color.WHITE);
				}
				else 
				{
					arg0.setBackgroundDrawable(null);
					textView.setTextColor(Color.BLACK);
					textView.setTextSize(16);
				}
				return true;
			}
			
			if (id == R.id.text2)
			{
				String status = arg1.getString(arg1.getColumnIndex("statusname"));
				String refNum = arg1.getString(arg1.getColumnIndex("tranid"));
				
				// For example, refNum "1001" with status "Open" gives "1001 - Open", or just
				// "1001" when hasNoStatus is true for the type.
				String text = new StringBuilder()
					.append(refNum)
					.append((AppUtils.hasNoStatus(type)) ? "" : " - " + status)
					.toString();
				TextView tv = (TextView) arg0;
				tv.setText(text);
				return true;
			}
			
			if (id == R.id.text4)
			{
				String value;
				Calendar d = AppUtils.getCalendar(arg1, "trandate");
				// A null date skips this branch and ends in return false, so the adapter's default
				// binding fills the view.
				if (d != null)
				{
					value = AppUtils.formatDate(activity.sessionState, d.getTime());
					TextView tv = (TextView)arg0;
					tv.setText(value);
					return true;
				}
			}
			
			if (id == R.id.text5)
			{
				String value;
				Calendar d = AppUtils.getCalendar(arg1, "tranduedate");
				if (d != null)
				{
					value = AppUtils.formatDate(activity.sessionState, d.getTime());
					TextView tv = (TextView)arg0;
					tv.setText(value);
					return true;
				}
			}
		}

		return false;
	}

}
