/*
 * Reacts to a spinner selection in the memorized-record editor. It reads the frequency code from
 * the activity instead of using the selected position, and for code 1 it sets nextDate to null and
 * refreshes the view with that null, so updateNextDateView must accept a null Calendar.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.view.View;
import android.widget.AdapterView;

final class MemorizeEditClearDateListener implements AdapterView.OnItemSelectedListener 
{
	final MemorizeEditActivity activity;

	MemorizeEditClearDateListener(MemorizeEditActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onItemSelected(AdapterView<?> adapterview, View view, int i1, long l1)
	{
		int frequency =  activity.getFrequencyCode();
		if (frequency == 1)
		{
			activity.nextDate = null;
			activity.updateNextDateView(activity.nextDate);
		}
	}

	@Override
	public final void onNothingSelected(AdapterView<?> arg0) 
	{
	}
}
