/*
 * Builds the GET_PURCHASE_INFORMATION billing request for the given notification ids, sent or
 * queued through PurchaseRequest.execute.
 */
package com.ixnelio.android.mobilebiz.trial.services;

import android.os.Bundle;

/**
 * Asks the Market for the purchase information of the given notifications.
 */
public class PurchaseInfoRequest extends PurchaseRequest {
	private final String[] notifyIds;
	private final long nonce;

	public PurchaseInfoRequest(BillingService service, int startId, String[] notifyIds) {
		super(service, startId);
		this.notifyIds = notifyIds;
		// The nonce is drawn once per request object, so every bundle request() builds for this
		// object carries the same value.
		this.nonce = new java.security.SecureRandom().nextLong();
	}

	@Override
	protected Bundle request() {
		Bundle request = makeRequest("GET_PURCHASE_INFORMATION");
		request.putLong("NONCE", nonce);
		request.putStringArray("NOTIFY_IDS", notifyIds);
		return request;
	}
}
