/*
 * Dialog click handler for CustomFieldEditActivity whose body is empty, so any click does nothing.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class CustomFieldNoOpListener implements DialogInterface.OnClickListener {
	
	final CustomFieldEditActivity activity;
	
	CustomFieldNoOpListener(final CustomFieldEditActivity ui) {
		activity = ui;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog,
			final int id) {
	}
	
}
