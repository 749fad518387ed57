/*
 * Routes a tap in a home menu dialog to one of four AppUtils open actions on the owning activity,
 * chosen by the tapped item's position.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

final class AppHomeMenuListener implements DialogInterface.OnClickListener {
	final AppHome activity;

	AppHomeMenuListener(AppHome activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		// Positions 0 to 3 map in order to the four open actions; any other position does nothing.
		switch (id) {
		case 0:
			AppUtils.openFirstHomeOption(activity);
			break;
		case 1:
			AppUtils.openSecondHomeOption(activity);
			break;
		case 2:
			AppUtils.openThirdHomeOption(activity);
			break;
		case 3:
			AppUtils.openFourthHomeOption(activity);
			break;
		}
	}
}
