package com.ixnelio.android.mobilebiz.trial.services;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs one export per message on the service's thread, from the extras ExportCsvActivity sends,
 * then stops the service for that start.
 */
final class ExportHandler extends Handler {
	final ExportService service;

	ExportHandler(ExportService service, Looper looper) {
		super(looper);
		this.service = service;
	}

	@Override
	public final void handleMessage(Message msg) {
		Bundle extras = (Bundle) msg.obj;
		if (extras != null && extras.getString("exporttype") != null) {
			ExportService.exportCsv(service, extras.getString("exporttype"), extras.getString("filter"),
					extras.getString("filepath"), extras.getBoolean("sendtoemail"));
		}
		service.stopSelf(msg.arg1);
	}
}
