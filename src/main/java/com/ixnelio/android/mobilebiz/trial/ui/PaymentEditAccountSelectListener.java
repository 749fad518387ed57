package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

final class PaymentEditAccountSelectListener implements DialogInterface.OnClickListener
{

	PaymentEditAccountSelectListener(PaymentEditActivity paymentEditActivity)
    {
    	super();
    	activity = paymentEditActivity;
    }

    final PaymentEditActivity activity;

    @Override
	public void onClick(DialogInterface dialog, int which)
    {
        // Moves the payment-method cursor to the clicked row; the list order must match the cursor
        // order or the wrong method is read.
        activity.payMethodsCursor.moveToPosition(which);
        activity.payMethodId = Long.valueOf(AppUtils.getString(activity.payMethodsCursor, "_id"));
        activity.payMethodName = AppUtils.getString(activity.payMethodsCursor, "name");
        activity.refreshPayMethodButton();
        // Dismissed last, after the selection callback has read the cursor and updated the
        // activity.
        dialog.dismiss();
    }
}
