/*
 * Filename filter that accepts any name containing "backup-V" anywhere, not only at the start. The
 * directory argument is not used.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import java.io.File;
import java.io.FilenameFilter;

final class RestoreDbBackupFilter implements FilenameFilter {
    final RestoreDbActivity activity;
    RestoreDbBackupFilter(RestoreDbActivity activity) {
        this.activity = activity;
    }
    @Override
    public final boolean accept(File dir, String filename) {
        return filename.contains("backup-V");
    }
}
