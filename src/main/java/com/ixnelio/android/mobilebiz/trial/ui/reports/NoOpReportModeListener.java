package com.ixnelio.android.mobilebiz.trial.ui.reports;

/**
 * Does nothing.
 * 
 */
final class NoOpReportModeListener implements SelectionCallbacks {

	@Override
	public final void onFromYearChanged(int year) {
		/* does nothing */
	}

	@Override
	public final void onToYearChanged(int mode) {
		/* does nothing */
	}
}
