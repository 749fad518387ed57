/*
 * Dialog button listener whose click does nothing; the activity it is given is stored but not
 * used.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class TaxCodeEditNoOpListener implements DialogInterface.OnClickListener {
	final TaxCodeEditActivity activity;

	TaxCodeEditNoOpListener(TaxCodeEditActivity taxcodeeditactivity) {
		this.activity = taxcodeeditactivity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}
}
