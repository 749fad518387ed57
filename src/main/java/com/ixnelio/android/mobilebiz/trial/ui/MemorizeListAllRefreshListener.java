package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

/**
 * Creates a transaction from the selected schedule when the confirmation is accepted.
 */
final class MemorizeListAllRefreshListener implements android.content.DialogInterface.OnClickListener 
{
	final MemorizeListAllActivity activity;

	MemorizeListAllRefreshListener(MemorizeListAllActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialogInterface, int paramInt) 
	{
		activity.createTransactionFromSchedule();
	}

}
