/*
 * Dialog button listener whose click does nothing; the activity it is given is stored but not
 * used.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class TemplateNoOpClickListener implements DialogInterface.OnClickListener {

	@Override
	public final void onClick(DialogInterface dialog, int id) {
	}

	final TemplateActivity activity;

	TemplateNoOpClickListener(TemplateActivity templateactivity) {
		activity = templateactivity;
	}
}
