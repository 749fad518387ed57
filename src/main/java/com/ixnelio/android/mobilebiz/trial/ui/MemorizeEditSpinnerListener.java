/*
 * Locks or unlocks the frequency controls of the memorized-record editor whenever the action
 * spinner changes, reading the action code from the activity rather than from the selected
 * position.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.view.View;
import android.widget.AdapterView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

final class MemorizeEditSpinnerListener implements AdapterView.OnItemSelectedListener 
{
	final MemorizeEditActivity activity;

	MemorizeEditSpinnerListener(MemorizeEditActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onItemSelected(AdapterView<?> arg0, View arg1,
			int arg2, long arg3)
	{
		int type = activity.getActionCode();
		
		// For action code 2, the frequency is forced to the position that
		// findNeverFrequencyPosition returns, and both the frequency spinner and the next-date
		// button are disabled. Any other code enables both again and keeps the current frequency.
		if (type == 2)
		{
			activity.frequencySpinner.setSelection(activity.findNeverFrequencyPosition());
			activity.frequencySpinner.setEnabled(false);
			AppUtils.setViewEnabled(activity, R.id.mem_nextdate_btn, false);
		}
		else
		{
			activity.frequencySpinner.setEnabled(true);
			AppUtils.setViewEnabled(activity, R.id.mem_nextdate_btn, true);
		}
		
	}

	@Override
	public final void onNothingSelected(AdapterView<?> arg0) 
	{		
	}
}
