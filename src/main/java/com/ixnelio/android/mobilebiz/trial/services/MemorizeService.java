/*
 * Runs a background HandlerThread that takes each start request as a message carrying its start
 * id, flags and extras. scheduleRecurringAlarm sets a repeating alarm that broadcasts to
 * MemorizeBroadcastReceiver, which does the due-record checks. onCreate must run before
 * onStartCommand because it builds the handler, and onDestroy quits the looper.
 */
package com.ixnelio.android.mobilebiz.trial.services;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.ixnelio.android.mobilebiz.trial.core.MyApplication;
import com.ixnelio.android.mobilebiz.trial.util.ReportDatabase2;

public class MemorizeService extends Service {

	private NotificationManager notificationManager;
	private volatile Looper looper;
	private volatile MemorizeHandler handler;

	private ReportDatabase2 dataManager;

	// repeats the memorized-records check at the configured interval
	static void scheduleRecurringAlarm(MemorizeService service) {
		// The first run fires at once, since the start time is the current elapsed time.
		long firstTime = SystemClock.elapsedRealtime();
		// The same request code and target give the same PendingIntent each time, so calling this
		// again replaces the earlier alarm instead of adding another.
		PendingIntent sender = PendingIntent.getBroadcast(service, 0,
				new Intent(service, MemorizeBroadcastReceiver.class),
				PendingIntent.FLAG_UPDATE_CURRENT);
		// The interval is stored as a string of milliseconds. The default 14400000 ms is four
		// hours, and text that is not a number makes the conversion throw.
		String interval = PreferenceManager.getDefaultSharedPreferences(
				service).getString("recurring_service_interval", "14400000");
		AlarmManager alarmManager = (AlarmManager) service
				.getSystemService(Context.ALARM_SERVICE);
		// ELAPSED_REALTIME does not wake the device, so a due alarm waits until the device is
		// awake.
		alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, firstTime,
				new Long(interval), sender);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		dataManager = ((MyApplication) getApplication()).getDataStore();
		HandlerThread thr = new HandlerThread("MemorizeService",
				Process.THREAD_PRIORITY_BACKGROUND);
		thr.start();
		looper = thr.getLooper();
		// The handler runs on the background looper, so the work in its messages stays off the
		// main thread.
		handler = new MemorizeHandler(this, looper);
	}

	@Override
	public void onDestroy() {
		looper.quit();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Message msg = handler.obtainMessage();
		msg.arg1 = startId;
		msg.arg2 = flags;
		msg.obj = intent.getExtras();
		handler.sendMessage(msg);
		// START_NOT_STICKY means the service is not restarted after being killed.
		return Service.START_NOT_STICKY;
	}
}
