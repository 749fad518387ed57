/*
 * Dialog button handler with an empty body; pressing its button changes nothing in the manage-data
 * activity.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class ManageDataCancelListener implements DialogInterface.OnClickListener 
{
	final ManageDataActivity activity;

	ManageDataCancelListener(ManageDataActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface arg0, int arg1) {
		
	}
}
