/*
 * Deletes one payment term after the user confirms, shows a toast with the outcome and, on
 * success, reloads the payment terms list.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

import com.ixnelio.android.mobilebiz.trial.util.AppException;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

final class PaymentTermsDeleteListener implements DialogInterface.OnClickListener
{

	/**
	 * Id of the payment term to delete, fixed when the dialog is built.
	 */
	private final long recordId;

	PaymentTermsDeleteListener(PaymentTermsActivity paymentTermsActivity, final long recordId)
    {
    	super();
    	activity = paymentTermsActivity;
		this.recordId = recordId;
    }

    final PaymentTermsActivity activity;

    @Override
	public void onClick(DialogInterface dialog, int which)
    {
        // The toast and list refresh run only when deleteRecord succeeds.
        try
        {
        	activity.session.deletePaymentTerm(recordId, true);
        }
        catch (AppException e)
        {
        	// The failure toast leaves out the exception text, and the list is not refreshed.
        	AppUtils.showToast(activity, "Record could not be deleted.");
        	return;
        }
        AppUtils.showToast(activity, "Record was deleted.");
        // Reloads the list so the deleted term no longer shows.
        activity.refresh();
    }
}
