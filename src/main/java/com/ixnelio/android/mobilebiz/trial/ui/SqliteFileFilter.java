/*
 * File name filter that accepts only names ending in ".sqlite", matched case-sensitively; it
 * ignores the directory and the stored activity.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import java.io.File;
import java.io.FilenameFilter;

final class SqliteFileFilter implements FilenameFilter {
	final ChangeDbActivity activity;

	SqliteFileFilter(ChangeDbActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean accept(File dir, String filename) {
		return filename.endsWith(".sqlite");
	}
}
