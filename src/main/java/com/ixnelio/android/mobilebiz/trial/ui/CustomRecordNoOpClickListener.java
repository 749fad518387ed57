/*
 * View click handler for CustomRecordValueEditActivity whose body is empty, so taps on its view do
 * nothing.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.view.View;

final class CustomRecordNoOpClickListener implements View.OnClickListener {
	
	final CustomRecordValueEditActivity activity;
	
	CustomRecordNoOpClickListener(final CustomRecordValueEditActivity ui) {
		activity = ui;
	}
	
	@Override
	public final void onClick(final View view) {
	}
	
}
