/*
 * Clears the manage-data activity's data on confirmation, and dismisses the dialog only after
 * clearData returns.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class ManageDataClearListener implements DialogInterface.OnClickListener 
{
	final ManageDataActivity activity;

	ManageDataClearListener(ManageDataActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface arg0, int arg1) 
	{
		activity.clearData();
		arg0.dismiss();
	}
}
