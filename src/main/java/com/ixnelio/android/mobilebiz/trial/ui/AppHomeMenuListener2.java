/*
 * Turns a tap in a four-item AppHome dialog into one of four AppUtils open calls, passing the
 * activity along. The item index picks the call.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

final class AppHomeMenuListener2 implements
		DialogInterface.OnClickListener {

	final AppHome activity;
	
	 AppHomeMenuListener2(
			AppHome ui) {
		activity = ui;
	}
	
	@Override
	public final void onClick(DialogInterface dialog,
			int item) {
		// Indexes outside 0 to 3 match no case, so they do nothing.
		switch (item) {
		case 0:
			AppUtils.openFirstOption(activity);
			break;
		case 1:
			AppUtils.openSecondOption(activity);
			break;
		case 2:
			AppUtils.openThirdOption(activity);
			break;
		case 3:
			AppUtils.openFourthOption(activity);
			break;
		}
	}
	
}
