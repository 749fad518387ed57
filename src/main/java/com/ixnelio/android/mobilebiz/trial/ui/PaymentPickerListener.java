/*
 * Handles a tap in the pay-method list dialog: it moves the screen's payMethodList cursor to the
 * tapped position, copies that row's id and name into the screen, updates its button and closes
 * the dialog.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

/**
 * Payment Picker item selected
 */
final class PaymentPickerListener implements DialogInterface.OnClickListener {
	final PaymentAddActivity activity;

	PaymentPickerListener(PaymentAddActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		// The tapped index is used directly as a cursor position, so the dialog items must be in
		// cursor row order.
		activity.payMethodList.moveToPosition(which);
		activity.payMethodId = Long.valueOf(AppUtils
				.getString(activity.payMethodList, "_id"));
		activity.payMethodName = AppUtils
				.getString(activity.payMethodList, "name");
		activity.updatePayMethodButton();
		dialog.dismiss();
	}
}
