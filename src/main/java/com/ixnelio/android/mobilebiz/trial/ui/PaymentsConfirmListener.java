/*
 * Dialog button listener for the payments screen that calls AppUtils.getTemplatesDir with the
 * activity when clicked.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

final class PaymentsConfirmListener implements DialogInterface.OnClickListener
{

	PaymentsConfirmListener(PaymentsActivity paymentsActivity)
    {
    	super();
    	activity = paymentsActivity;
    }

    final PaymentsActivity activity;

    @Override
	public void onClick(DialogInterface dialog, int which)
    {
        // The returned directory is not kept or used here.
        AppUtils.getTemplatesDir(activity);
    }
}
