/*
 * Dialog click handler bound to a customer statement customize activity; its click method is
 * empty, so pressing the button runs no code here.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class CustomizeCancelListener2 implements android.content.DialogInterface.OnClickListener {

	final CustomerStatementCustomizeActivity activity;

	CustomizeCancelListener2(CustomerStatementCustomizeActivity customerstatementcustomizeactivity) {
		activity = customerstatementcustomizeactivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}

}
