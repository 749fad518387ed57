/*
 * Dialog button handler for the memorized list screen with an empty body; pressing its button
 * triggers nothing in the activity.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class MemorizeListAllCancelListener implements android.content.DialogInterface.OnClickListener 
{
	final MemorizeListAllActivity activity;

	 MemorizeListAllCancelListener(MemorizeListAllActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialogInterface, int paramInt) 
	{		
	}
}
