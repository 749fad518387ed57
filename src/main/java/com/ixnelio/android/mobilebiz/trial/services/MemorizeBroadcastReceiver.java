/*
 * On each broadcast, checks memorized records due today for the current company and posts
 * notifications. For a pro version it creates the due records of type 3 and reports how many were
 * made. Otherwise it only counts them and points to the upgrade screen. It then counts due records
 * of type 1 and posts a reminder under a separate id. Any exception is logged and the receiver
 * returns normally.
 */
package com.ixnelio.android.mobilebiz.trial.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.MyApplication;
import com.ixnelio.android.mobilebiz.trial.ui.GetPro;
import com.ixnelio.android.mobilebiz.trial.ui.MemorizeListActivity;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.util.CompanySettings;
import com.ixnelio.android.mobilebiz.trial.util.ReportDatabase2;

import java.util.Date;

public class MemorizeBroadcastReceiver extends BroadcastReceiver {

	/**
	 * serviceId is also the PendingIntent request code, so the two notification ids keep separate
	 * intents and one does not overwrite the other's extras.
	 */
	private static void showNotification(final Context context, Intent intent,
			final String title, final String text, final int serviceId) {
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		PendingIntent contentIntent = PendingIntent.getActivity(context, serviceId,
				intent, 0);
		Notification mNotification = new Notification.Builder(context).setSmallIcon(R.drawable.ic_stat_mb)
				.setTicker(title).setContentTitle(title).setContentText(text).setContentIntent(contentIntent).build();
		mNotificationManager.notify(serviceId, mNotification);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			ReportDatabase2 dataManager = ((MyApplication) context
					.getApplicationContext()).getDataStore();
			CompanySettings companySettings = dataManager.getCompanySettings();
			// Today is passed as both the start and the end of the range, so only records due
			// today are considered.
			Date today = new Date();
			int[] recordTypes = new int[] { 3 };
			String title;
			String text;
			int serviceId;
			// Both branches use the same notification id, and only one of them runs per broadcast.
			if (AppUtils.isProVersion(context)) {
				int numberCreated = dataManager.createMemorizedRecords(
						companySettings, today, today, recordTypes);
				if (numberCreated > 0) {
					Intent startIntent = new Intent(context,
							MemorizeListActivity.class);
					startIntent.putExtra("mode", "tnx");
					startIntent.putExtra("tab", "today");
					startIntent.putExtra("notifykey",
							R.string.serviceid_memorized_auto);
					// The word follows the count: 1 gives "1 record created today", 3 gives "3
					// records created today".
					title = numberCreated + " "
							+ (numberCreated == 1 ? "record" : "records")
							+ " created today";
					text = "Select to see details";
					serviceId = R.string.serviceid_memorized_auto;
					showNotification(context, startIntent, title, text,
							serviceId);
				}
			} else {
				// Counts without creating anything, so non-pro users see what is pending but
				// nothing is written.
				long numberPending = dataManager.countDueRecords(
						companySettings, today, today, recordTypes);
				if (numberPending > 0) {
					Intent startIntent = new Intent(context, GetPro.class);
					startIntent.putExtra("memorized", true);
					title = numberPending + " "
							+ (numberPending == 1 ? "record" : "records")
							+ " to create today";
					text = "Upgrade to PRO to auto-create records";
					serviceId = R.string.serviceid_memorized_auto;
					showNotification(context, startIntent, title, text,
							serviceId);
				}
			}
			// The cursor is used only for its count and is closed at once.
			Cursor c = dataManager.queryDueRecords(
					companySettings.getCompanyId(), today, today,
					new int[] { 1 });
			int numberPending = c.getCount();
			c.close();
			// This reminder is posted under its own id, so it can appear alongside the type 3
			// notification.
			if (numberPending > 0) {
				Intent startIntent = new Intent(context,
						MemorizeListActivity.class);
				startIntent.putExtra("mode", "sched");
				startIntent.putExtra("tab", "today");
				startIntent.putExtra("notifykey",
						R.string.serviceid_memorized_remind);
				title = numberPending + " "
						+ (numberPending == 1 ? "record" : "records")
						+ " to create today";
				text = "Select to see details";
				serviceId = R.string.serviceid_memorized_remind;
				showNotification(context, startIntent, title, text, serviceId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
