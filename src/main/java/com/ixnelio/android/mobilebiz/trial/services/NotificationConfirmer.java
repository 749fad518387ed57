/*
 * Builds the CONFIRM_NOTIFICATIONS billing request carrying the given notification ids;
 * PurchaseRequest.execute either sends it at once or queues it until the billing service binds.
 */
package com.ixnelio.android.mobilebiz.trial.services;

import android.os.Bundle;

/**
 * Tells the Market that the given purchase notifications were received.
 */
public class NotificationConfirmer extends PurchaseRequest {
	private final String[] notifyIds;

	public NotificationConfirmer(BillingService service, int startId, String[] notifyIds) {
		super(service, startId);
		this.notifyIds = notifyIds;
	}

	@Override
	protected Bundle request() {
		Bundle request = makeRequest("CONFIRM_NOTIFICATIONS");
		request.putStringArray("NOTIFY_IDS", notifyIds);
		return request;
	}
}
