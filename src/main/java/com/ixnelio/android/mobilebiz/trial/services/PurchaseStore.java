package com.ixnelio.android.mobilebiz.trial.services;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The verified purchases, one entry per product: its last order, time and state (0 purchased,
 * 1 canceled, 2 refunded), kept in the private preferences file "purchases".
 */
public final class PurchaseStore {
	private PurchaseStore() {
	}

	private static SharedPreferences store(Context context) {
		return context.getSharedPreferences("purchases", Context.MODE_PRIVATE);
	}

	public static void record(Context context, String orderId, String productId, long purchaseTime, int purchaseState, String payload) {
		store(context).edit().putString(productId + ".order", orderId).putLong(productId + ".time", purchaseTime)
				.putInt(productId + ".state", purchaseState).putString(productId + ".payload", payload).commit();
	}

	/**
	 * True when the product's last verified order is in the purchased state.
	 */
	public static boolean isPurchased(Context context, String productId) {
		return store(context).getInt(productId + ".state", -1) == 0;
	}
}
