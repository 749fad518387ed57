package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

/**
 * Reloads the activity's list when this choice is picked.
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
		activity.refresh();
	}

}
