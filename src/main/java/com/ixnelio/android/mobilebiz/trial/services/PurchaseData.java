package com.ixnelio.android.mobilebiz.trial.services;

/**
 * One order of a verified purchase-state message.
 */
public class PurchaseData {
	public String notificationId;
	public String orderId;
	public String productId;
	public long purchaseTime;
	/** 0 purchased, 1 canceled, 2 refunded. */
	public int purchaseState;
	public String developerPayload;
}
