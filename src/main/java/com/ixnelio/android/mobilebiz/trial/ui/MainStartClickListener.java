/*
 * Starts the check on click, disabling the check button first so that repeated taps cannot start a
 * second check until something such as MainShowButtonRunnable enables it again.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.view.View;

final class MainStartClickListener implements View.OnClickListener
{
	final MainActivity activity;

	 MainStartClickListener(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(View arg0)
	{
		activity.checkButton.setEnabled(false);
		activity.check();
	}
}
