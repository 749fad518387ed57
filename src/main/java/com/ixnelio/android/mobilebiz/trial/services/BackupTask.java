/*
 * Runs a database backup on a worker thread and reports the resulting status on the UI thread. The
 * constructor flags choose the feedback. notifyOnStart posts a notification when the task starts
 * and another with the status message when it ends. showProgress shows a dialog during the work
 * and a message after it. finishActivity closes the context, which must then be an Activity.
 * AsyncTask calls onPreExecute, then doInBackground, then onPostExecute, so the dialog is always
 * created before it is dismissed.
 */
package com.ixnelio.android.mobilebiz.trial.services;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.ixnelio.android.mobilebiz.model.results.BackupStatus;
import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.MyApplication;
import com.ixnelio.android.mobilebiz.trial.ui.BackupDbActivity;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.util.CompanySettings;
import com.ixnelio.android.mobilebiz.trial.util.ReportDatabase2;

public final class BackupTask extends AsyncTask<Object, Void, Object> {

	private ProgressDialog progressDialog;
	private Context context;
	private boolean notifyOnStart;
	private boolean showProgress;
	private boolean finishActivity;

	/**
	 * The start and finish notifications both use this id, so the finish notification replaces the
	 * start one.
	 */
	private int notificationTitleId = R.string.serviceid_backup;

	public BackupTask(final Context context, final boolean notifyOnStart,
			final boolean showProgress, final boolean finishActivity) {
		this.context = context;
		this.notifyOnStart = notifyOnStart;
		this.showProgress = showProgress;
		this.finishActivity = finishActivity;
	}

	/**
	 * Tapping the notification opens BackupDbActivity with the "unnotify" extra. CLEAR_TOP brings
	 * an existing instance forward and clears the activities above it rather than stacking a new
	 * one.
	 */
	private static NotificationManager showNotification(final Context context,
			final String title, final String text, final int serviceId) {
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent intent = new Intent(context, BackupDbActivity.class);
		intent.putExtra("unnotify", true);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				intent, PendingIntent.FLAG_IMMUTABLE);
		Notification mNotification = new Notification.Builder(context).setSmallIcon(R.drawable.ic_stat_mb)
				.setContentTitle(title).setContentText(text).setContentIntent(contentIntent).build();
		mNotificationManager.notify(serviceId, mNotification);
		return mNotificationManager;
	}

	@Override
	protected final Object doInBackground(final Object... u) {
		// Takes the data store from the application context, so the task does not depend on which
		// context was passed in.
		ReportDatabase2 dataManager = ((MyApplication) context
				.getApplicationContext()).getDataStore();
		CompanySettings companySettings = dataManager.getCompanySettings();
		BackupStatus status = dataManager.runBackup(context, companySettings);
		return status;
	}

	@Override
	protected final void onPostExecute(final Object result) {
		// The cast holds because doInBackground returns only the BackupStatus from runBackup.
		BackupStatus backupStatus = (BackupStatus) result;
		super.onPostExecute(backupStatus);
		String msg = backupStatus.getStatusMessage();
		if (notifyOnStart) {
			showNotification(context, "MobileBiz backup", msg,
					notificationTitleId);
		}
		if (showProgress) {
			// progressDialog is assigned only in onPreExecute under the same flag, so this dismiss
			// never sees an unset dialog.
			progressDialog.dismiss();
			AppUtils.showMessage(context, "Done with backup. "
					+ backupStatus.getStatusMessage());
		}
		// With this flag set, passing a non-Activity context makes the cast fail.
		if (finishActivity) {
			((Activity) context).finish();
		}
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		if (notifyOnStart) {
			showNotification(context, "MobileBiz backup started",
					"Click to edit settings", notificationTitleId);
		}
		if (showProgress) {
			// The true and false arguments make the dialog indeterminate and not cancelable, so
			// the user cannot dismiss it before the backup ends.
			progressDialog = ProgressDialog.show(context, null,
					"Doing the backup ..", true, false);
		}
	}
}
