/*
 * Starts a BackupTask when the stored backup config exists and is enabled, passing on its
 * notify-on-start setting; BackupService's repeating alarm broadcasts to this receiver.
 */
package com.ixnelio.android.mobilebiz.trial.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.util.BackupConfig;

public class BackupBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            BackupConfig config = AppUtils.loadBackupConfig(context);
            if (config != null && config.isEnabled()) {
                boolean notify = config.isNotifyOnStart();
                BackupTask task = new BackupTask(context, notify, false, false);
                task.execute(new Void[0]);
            }
        } catch (Exception e) {
            // Failures while loading the config or starting the task are logged and dropped, so
            // the broadcast never throws.
            e.printStackTrace();
        }
    }
}
