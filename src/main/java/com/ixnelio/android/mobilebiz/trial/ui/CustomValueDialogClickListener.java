/*
 * On a tap, asks CustomValueEditActivity to show its managed dialog with id 1 through showDialog.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.view.View;

final class CustomValueDialogClickListener implements View.OnClickListener {
	
	final CustomValueEditActivity activity;
	
	CustomValueDialogClickListener(final CustomValueEditActivity ui) {
		activity = ui;
	}
	
	@Override
	public final void onClick(final View v) {
		activity.showDialog(1);
	}
	
}
