package com.ixnelio.android.mobilebiz.trial.ui.reports;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Yes to installing the expenses app: opens its page in the app store.
 */
final class InstallAppClickListener implements DialogInterface.OnClickListener {

	final SummaryReportsFragment screen;

	InstallAppClickListener(SummaryReportsFragment summaryreportsfragment) {
		screen = summaryreportsfragment;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		screen.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.mobilebizco.atworkseries")));
	}
}
