package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

import com.ixnelio.android.mobilebiz.trial.util.AppException;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

/**
 * Confirms deletion of one payment term, then leaves the edit screen once the delete succeeds.
 */
final class PaymentTermEditDeleteListener implements DialogInterface.OnClickListener
{

	private final long recordId;

	PaymentTermEditDeleteListener(PaymentTermEditActivity paymentTermsEditActivity, final long recordId)
    {
    	super();
    	activity = paymentTermsEditActivity;
		this.recordId = recordId;
    }

    final PaymentTermEditActivity activity;

    @Override
	public void onClick(DialogInterface dialog, int which)
    {
        // A failed delete is reported to the user and the edit screen stays open.
        try
        {
        	activity.session.deletePaymentTerm(recordId, true);
        }
        catch (AppException e)
        {
        	AppUtils.showToast(activity, "Record could not be deleted: " + e.getMessage());
        	return;
        }
        AppUtils.showToast(activity, "Record was deleted.");
        // The screen is refreshed before finish so the caller sees the list without the deleted
        // record.
        AppUtils.refreshActivity(activity);
        activity.finish();
    }
}
