/*
 * Dialog list listener that passes the clicked row index straight to
 * PaymentsActivity.selectTemplate, with no check of its own.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class PaymentsSelectItemListener implements DialogInterface.OnClickListener
{

	PaymentsSelectItemListener(PaymentsActivity paymentsActivity)
    {
    	super();
    	activity = paymentsActivity;
    }

    final PaymentsActivity activity;

    @Override
	public void onClick(DialogInterface dialog, int which)
    {
        activity.selectTemplate(which);
    }
}
