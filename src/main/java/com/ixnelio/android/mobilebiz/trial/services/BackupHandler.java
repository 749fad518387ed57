package com.ixnelio.android.mobilebiz.trial.services;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class BackupHandler extends Handler {
	final BackupService service;

	public BackupHandler(BackupService service, Looper looper) {
		super(looper);
		this.service = service;
	}

	@Override
	public final void handleMessage(Message msg) {
		// Each message sets the backup alarm again from the stored settings, whatever the message holds.
		BackupService.scheduleBackupAlarm(service);
	}
}
