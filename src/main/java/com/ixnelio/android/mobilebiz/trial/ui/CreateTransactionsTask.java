/*
 * Creates memorized records off the UI thread while a modal progress dialog is shown, then reports
 * how many were created and opens today's transactions. The dialog is shown in the constructor, so
 * the task must be built on the UI thread. onPostExecute dismisses the dialog and finishes the
 * list activity.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

import java.util.Date;

public final class CreateTransactionsTask extends AsyncTask 
{
	final MemorizeListActivity activity;
	private ProgressDialog progressDialog;
	private Context context;
	
	CreateTransactionsTask(MemorizeListActivity activity, Context context)
	{
		this.activity = activity;
		this.context = context;
		progressDialog = ProgressDialog.show(activity, null, "Please wait ..", false, false);
	}
	
	@Override
	protected final Object doInBackground(Object... arrayOfObject) 
	{
		Date date = new Date(); 
		// The same day value is passed as both the start and the end of the range, with record
		// type codes 3 and 1.
		date = AppUtils.dateOnly(date);
		
		int types[] = {3, 1};
		int i = activity.repository.getDatabase().createMemorizedRecords(activity.repository, date, date, types);
		Integer integer = Integer.valueOf(i);
		return integer;
	}
	
	@Override
	protected final void onPostExecute(Object obj) 
	{
		Integer integer = (Integer) obj;
		
		try
		{
			progressDialog.dismiss();
		}
		catch (Exception exception) { }
		
		AppUtils.showToast(context, new StringBuilder("Created ").append(integer).append(" transactions.").toString());
		
		AppUtils.showTransactions(activity, activity.repository, "today");
		activity.finish();
	}
}
