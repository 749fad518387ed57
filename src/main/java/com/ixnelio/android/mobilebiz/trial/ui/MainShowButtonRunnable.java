/*
 * Shows and re-enables the main activity's check button and hides its indeterminate progress
 * indicator; it touches views, so it must run on the UI thread.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.view.View;

final class MainShowButtonRunnable implements Runnable
{
	final MainActivity activity;

	MainShowButtonRunnable(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		activity.checkButton.setVisibility(View.VISIBLE);
		activity.checkButton.setEnabled(true);
		activity.setProgressBarIndeterminateVisibility(false);
	}
}
