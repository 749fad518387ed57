/*
 * Dialog click handler that sets the activity's transaction type from the clicked index (0 to 3),
 * then re-applies the type, reloads the list, refreshes the menu and dismisses the dialog.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class SalesTypeSelectListener implements DialogInterface.OnClickListener {

	final SalesActivity activity;

	SalesTypeSelectListener(SalesActivity activity1) {
		activity = activity1;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i) {
		switch (i) {
		case 0: // '\0'
			activity.transactionType = "estimate";
			break;
		case 1: // '\001'
			activity.transactionType = "salesorder";
			break;
		case 2: // '\002'
			activity.transactionType = "cashsale";
			break;
		case 3: // '\003'
			activity.transactionType = "invoice";
			break;
		// An index outside 0 to 3 keeps the current type, but the refresh steps below still run.
		default:
			break;
		}
		activity.applyTranType();
		activity.reloadList();
		activity.refreshMenu();
		dialoginterface.dismiss();
	}
}
