/*
 * Confirmation button handler that calls the editor's deleteRecord, whichever button or dialog
 * triggered it.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class MemorizeEditConfirmListener implements DialogInterface.OnClickListener 
{
	final MemorizeEditActivity activity;

	MemorizeEditConfirmListener(MemorizeEditActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface arg0, int arg1) 
	{
		activity.deleteRecord();
	}

}
