/*
 * Passes the clicked index straight to onOptionSelected; for a list dialog this is the zero-based
 * item position, 0 for the first option.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class MemorizeListAllChoiceListener implements android.content.DialogInterface.OnClickListener 
{
	final MemorizeListAllActivity activity;

	MemorizeListAllChoiceListener(MemorizeListAllActivity activity)
	{
		this.activity = activity;
	}

	@Override
    public final void onClick(DialogInterface dialogInterface, int paramInt) 
    {
		activity.onOptionSelected(paramInt);
	}
}
