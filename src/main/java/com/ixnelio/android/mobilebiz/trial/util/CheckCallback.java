package com.ixnelio.android.mobilebiz.trial.util;

import com.ixnelio.android.mobilebiz.trial.ui.CsvExporter;

/**
 * Result of the licence check run by the launcher.
 */
public interface CheckCallback {

	void onSuccess();

	void onFailure();

	void onError(CsvExporter error);
}
