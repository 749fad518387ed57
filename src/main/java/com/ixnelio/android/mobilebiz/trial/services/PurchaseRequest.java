package com.ixnelio.android.mobilebiz.trial.services;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

/**
 * A request to the Market billing service. It runs at once when the service is bound; otherwise it
 * waits in the service's pending queue while the service binds.
 */
public abstract class PurchaseRequest {
	protected final BillingService service;
	private final int startId;
	private boolean sent;
	protected long requestId = -1;

	protected PurchaseRequest(BillingService service, int startId) {
		this.service = service;
		this.startId = startId;
	}

	public int getStartId() {
		return startId;
	}

	public boolean wasSent() {
		return sent;
	}

	/**
	 * Sends the request, or queues it and binds the billing service; false when neither is
	 * possible.
	 */
	public boolean execute() {
		if (BillingService.billingService != null) {
			return send();
		}
		if (service.bindMarketService()) {
			BillingService.pendingRequests.add(this);
			return true;
		}
		return false;
	}

	final boolean send() {
		try {
			Bundle response = BillingService.billingService.sendBillingRequest(request());
			ResponseCode code = ResponseCode.fromCode(response.getInt("RESPONSE_CODE", ResponseCode.RESULT_ERROR.ordinal()));
			requestId = response.getLong("REQUEST_ID", -1);
			if (requestId >= 0) {
				BillingService.pendingByRequestId.put(Long.valueOf(requestId), this);
			}
			sent = true;
			Log.i("BillingService", getClass().getSimpleName() + ": " + code);
			return code == ResponseCode.RESULT_OK;
		} catch (RuntimeException e) {
			Log.w("BillingService", "billing request failed: " + e);
			return false;
		}
	}

	/**
	 * The request bundle with its BILLING_REQUEST kind, API version and package.
	 */
	protected Bundle makeRequest(String method) {
		Bundle request = new Bundle();
		request.putString("BILLING_REQUEST", method);
		request.putInt("API_VERSION", 1);
		request.putString("PACKAGE_NAME", service.getPackageName());
		return request;
	}

	protected abstract Bundle request();
}
