/*
 * Service that queues each start request onto its own low-priority HandlerThread, and holds the
 * static helper that arms the repeating backup alarm. onCreate must run before onStartCommand,
 * because it creates the looper and the BackupHandler that receives each message. Each message
 * carries the start id, the flags and the intent extras. The notification manager and the
 * application's data store are fetched once in onCreate, and onDestroy quits the looper, which
 * ends the thread.
 */
package com.ixnelio.android.mobilebiz.trial.services;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.ixnelio.android.mobilebiz.trial.core.MyApplication;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.util.BackupDefaults;
import com.ixnelio.android.mobilebiz.trial.util.ReportDatabase2;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class BackupService extends Service {

    private volatile Looper looper;
    private volatile BackupHandler handler;
    private NotificationManager notificationManager;
    private ReportDatabase2 store;

    // Schedules the repeating backup alarm from the stored settings, storing the defaults first if none exist.
    static void scheduleBackupAlarm(BackupService service) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(service);
        String settings = preferences.getString("backup_settings", null);
        if (AppUtils.isEmpty(settings)) {
            settings = BackupDefaults.defaultSettingsJson();
            // Saved so that later reads find these same settings instead of building the defaults
            // again.
            preferences.edit().putString("backup_settings", settings).commit();
        }
        try {
            // A missing enabled or interval key throws JSONException, which is logged and leaves
            // any existing alarm untouched.
            JSONObject json = (JSONObject) new JSONTokener(settings).nextValue();
            boolean enabled = json.getBoolean("enabled");
            long interval = json.getLong("interval");
            if (enabled) {
                long now = SystemClock.elapsedRealtime();
                // The same request code and receiver intent give the same PendingIntent each time,
                // so a repeated call replaces the earlier alarm instead of adding one. It fires
                // immediately, then every interval milliseconds of elapsed realtime, without
                // waking the device.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(service, 0,
                        new Intent(service, BackupBroadcastReceiver.class), PendingIntent.FLAG_IMMUTABLE);
                ((AlarmManager) service.getSystemService(Service.ALARM_SERVICE))
                        .setRepeating(AlarmManager.ELAPSED_REALTIME, now, interval, pendingIntent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        this.notificationManager = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);

        this.store = ((MyApplication) getApplication()).getDataStore();

        HandlerThread thread = new HandlerThread("BackupService", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();

        this.looper = thread.getLooper();
        this.handler = new BackupHandler(this, this.looper);
    }

    @Override
    public void onDestroy() {
        this.looper.quit();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Message msg = this.handler.obtainMessage();
        msg.arg1 = startId;
        msg.arg2 = flags;
        msg.obj = intent.getExtras();

        this.handler.sendMessage(msg);

        // The request is not redelivered if the process is killed before the service handles it.
        return START_NOT_STICKY;
    }
}
