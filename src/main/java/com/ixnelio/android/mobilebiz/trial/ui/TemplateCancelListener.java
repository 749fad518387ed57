/*
 * Dialog button handler for the template screen that does nothing, so the alert closes unchanged.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

/**
 * Cancel the AlertDialog
 */
final class TemplateCancelListener implements DialogInterface.OnClickListener {
	final OtherTemplateAreas areas;

	TemplateCancelListener(OtherTemplateAreas areas) {
		this.areas = areas;
	}

	public final void onClick(DialogInterface dialog, int which) {
		// ignore
	}
}
