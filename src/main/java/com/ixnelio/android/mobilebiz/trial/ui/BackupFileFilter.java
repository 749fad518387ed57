/*
 * Filename filter that keeps entries whose name contains "backup-V" anywhere. The match is
 * case-sensitive, so "Backup-v1" is rejected. Neither the directory argument nor the stored
 * activity affects the decision.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Only include backup files whose name contains "backup-V"
 */
final class BackupFileFilter implements FilenameFilter {
	final MigrateFreeDBActivity activity;

	BackupFileFilter(MigrateFreeDBActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean accept(File dir, String fileName) {
		if (fileName.contains("backup-V")) {
			return true;
		}
		return false;
	}
}
