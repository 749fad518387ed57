/*
 * Acts on the outcome of the main activity's check, and only while that activity is not finishing.
 * Success stores the current time in preferences, closes the checker, starts the app and finishes
 * the activity. An error hands off to handleCheckError, and a failure shows dialog 0.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.util.CheckCallback;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

import java.util.Date;

final class MainTaskListener implements CheckCallback
{
	final MainActivity activity;

	MainTaskListener(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onSuccess()
	{
		if (!activity.isFinishing())
		{
			long l = (new Date()).getTime();
			// The stored value is milliseconds since the epoch, saved under a fixed preference
			// key.
			activity.prefs.edit().putLong("923JS98ASH2398HJ3%AS0998SS920", l).commit();
			
			try
			{
				// Any exception from close is ignored, so the app still starts.
				activity.checker.close();
			}
			catch (Exception exception) { }
				AppUtils.startApp(activity, activity.prefs);
				activity.finish();
		}
	}

    @Override
    public final void onError(CsvExporter csvexporter)
    {
        if(!activity.isFinishing())
        {
            String.format(activity.getString(R.string.application_error), new Object[] {
                csvexporter
            });
            activity.handleCheckError();
        }
    }

	@Override
	public final void onFailure()
	{
		if (!activity.isFinishing())
		{
			activity.showDialog(0);
		}
	}

}
