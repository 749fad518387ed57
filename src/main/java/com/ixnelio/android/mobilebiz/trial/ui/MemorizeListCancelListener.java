/*
 * Dialog button handler with an empty body; pressing its button creates no transactions, unlike
 * MemorizeListCreateListener.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class MemorizeListCancelListener implements android.content.DialogInterface.OnClickListener 
{
	final MemorizeListActivity activity;

	MemorizeListCancelListener(MemorizeListActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialogInterface, int paramInt) 
	{
		
	}
}
