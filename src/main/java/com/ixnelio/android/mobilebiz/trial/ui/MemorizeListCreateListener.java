/*
 * Handles the confirm button for creating transactions from memorized records. Pro installs run
 * CreateTransactionsTask, and other installs are sent to GetPro with the "memorized" extra set to
 * true.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

final class MemorizeListCreateListener implements android.content.DialogInterface.OnClickListener 
{
	final MemorizeListActivity activity;

	MemorizeListCreateListener(MemorizeListActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialogInterface, int paramInt) 
	{
		boolean pro = AppUtils.isPro((Context) activity);
		if (pro) 
		{
			// The activity is passed twice: once as the owner of the progress dialog and once as
			// the context for the result toast.
			new CreateTransactionsTask(activity, activity).execute();
		}
		else 
		{
			Intent intent = new Intent(activity, GetPro.class);
			intent.putExtra("memorized", true);
			activity.startActivity(intent);
		}
	}

}
