/*
 * STAND-IN for the Android Market in-app billing service (com.android.vending.billing,
 * IMarketBillingService AIDL), which is not served here. It answers every billing request as the
 * Market does when billing is not available to the user: RESPONSE_CODE 3
 * (RESULT_BILLING_UNAVAILABLE), no purchase intent and no purchase information, so nothing is ever
 * paid.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;

public interface IMarketBillingService extends IInterface {

	Bundle sendBillingRequest(Bundle request);

	abstract class Stub extends Binder implements IMarketBillingService {
		private static final String DESCRIPTOR = "com.android.vending.billing.IMarketBillingService";

		/** The Market's answer when billing cannot be used. */
		static final int RESULT_BILLING_UNAVAILABLE = 3;
		static final int RESULT_DEVELOPER_ERROR = 5;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public IBinder asBinder() {
			return this;
		}

		/**
		 * The service behind the binder: a local one when the binder carries it, otherwise the
		 * unpaid Market of this stand-in.
		 */
		public static IMarketBillingService asInterface(IBinder binder) {
			if (binder != null) {
				IInterface local = binder.queryLocalInterface(DESCRIPTOR);
				if (local instanceof IMarketBillingService) {
					return (IMarketBillingService) local;
				}
			}
			return new Unpaid();
		}

		/**
		 * Answers each request by its BILLING_REQUEST kind; a request without a kind or package
		 * is a developer error, every other one finds billing unavailable.
		 */
		static final class Unpaid extends Stub {
			private long nextRequestId = 1;

			public Bundle sendBillingRequest(Bundle request) {
				Bundle response = new Bundle();
				String method = request == null ? null : request.getString("BILLING_REQUEST");
				String packageName = request == null ? null : request.getString("PACKAGE_NAME");
				if (method == null || packageName == null) {
					response.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
					return response;
				}
				response.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
				if (!"CHECK_BILLING_SUPPORTED".equals(method)) {
					response.putLong("REQUEST_ID", nextRequestId++);
				}
				return response;
			}
		}
	}
}
