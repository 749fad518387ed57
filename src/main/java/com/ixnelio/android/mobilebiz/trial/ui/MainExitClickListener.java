/*
 * Dialog button handler that finishes the main activity, whichever dialog or button fired it.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class MainExitClickListener implements DialogInterface.OnClickListener 
{
	final MainActivity activity;

	 MainExitClickListener(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface arg0, int arg1) 
	{
		activity.finish();
	}
}
