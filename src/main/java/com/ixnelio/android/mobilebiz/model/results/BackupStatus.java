/*
 * Collects the outcome of one backup run and turns it into a user-facing message. The SD card
 * check happens once, in the constructor. The caller then records the written file and whether the
 * extra remote copy was made. getStatusMessage picks the message in priority order: an unwritable
 * card first, then a missing file, then success naming where the backup went.
 */
package com.ixnelio.android.mobilebiz.model.results;

import android.content.Context;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

import java.io.File;

public final class BackupStatus {
    File backupFile;
    private Context context;
    boolean notified;
    boolean savedToDropbox;
    boolean sdCardWritable;

    public BackupStatus(Context context) {
        this.context = context;
        sdCardWritable = AppUtils.isSdCardWritable();
    }

    public final String getStatusMessage() {
        if (!sdCardWritable) {
            return context.getString(R.string.msg_backup_failed_sdcard_not_writable);
        }
        if (backupFile == null) { return context.getString(R.string.msg_backup_failed_save); }
        // The saved-to-remote flag changes only the destination wording, and it is consulted only
        // once a file has been set.
        return context.getString(R.string.msg_backup_savedto, savedToDropbox ? "Dropbox and sdcard" : "sdcard");
    }

    public final void setBackupFile(File backupFile) {
        this.backupFile = backupFile;
    }

    public final File getBackupFile() {
        return backupFile;
    }

    public final boolean isSavedToDropbox() {
        return savedToDropbox;
    }

    public final void setSavedToDropbox() {
        this.savedToDropbox = true;
    }

    public final boolean isNotified() {
        return notified;
    }

    public final void setNotified() {
        this.notified = true;
    }
}
