package com.ixnelio.android.mobilebiz.scan;

/**
 * The screen hosting a scan: it takes the options chosen in the options dialog.
 */
public interface ScanOptionsListener {
	void applyOptions(ScanOptions options);
}
