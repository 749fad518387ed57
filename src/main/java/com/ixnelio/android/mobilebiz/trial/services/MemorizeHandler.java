package com.ixnelio.android.mobilebiz.trial.services;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs the service's work on its background looper: sets the repeating alarm for memorized
 * records, then stops the service for that start.
 */
final class MemorizeHandler extends Handler {
	private final MemorizeService service;

	MemorizeHandler(MemorizeService service, Looper looper) {
		super(looper);
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg) {
		MemorizeService.scheduleRecurringAlarm(service);
		service.stopSelf(msg.arg1);
	}
}
