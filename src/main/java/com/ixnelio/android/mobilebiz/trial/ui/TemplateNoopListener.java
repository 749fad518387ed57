/*
 * Dialog click handler that ignores every click and does not consult the stored template screen.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class TemplateNoopListener implements DialogInterface.OnClickListener {
	final OtherTemplateAreas areas;

	TemplateNoopListener(OtherTemplateAreas areas) {
		this.areas = areas;
	}

	public final void onClick(DialogInterface dialog, int which) {
		// ignore
	}
}
