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
        // Moves the account cursor to the clicked row; the list order must match the cursor order
        // or the wrong account is read.
        activity.accountCursor.moveToPosition(which);
        activity.accountId = Long.valueOf(AppUtils.getString(activity.accountCursor, "_id"));
        activity.accountName = AppUtils.getString(activity.accountCursor, "name");
        activity.onAccountSelected();
        // Dismissed last, after the selection callback has read the cursor and updated the
        // activity.
        dialog.dismiss();
    }
}
