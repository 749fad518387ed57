/*
 * Dialog button handler with an empty body; it does not itself dismiss the dialog or touch the
 * activity.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

 final class MemorizeListAllDismissListener implements android.content.DialogInterface.OnClickListener 
 {
	final MemorizeListAllActivity activity;

	MemorizeListAllDismissListener(MemorizeListAllActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int paramInt) 
	{
	}
}
