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
		// Each message runs one full backup, whatever the message holds.
		BackupService.doBackup(service);
	}
}
