package com.ixnelio.android.mobilebiz.trial.util;

/**
 * Transaction type names as stored in the trantype column, and the status kind whose statuses lock
 * a transaction (no more edits of its lines, no copy, delete or status change).
 */
public final class TransactionTypes {
	public static final String QUOTE = "estimate";
	public static final String SALES_ORDER = "salesorder";
	public static final String INVOICE = "invoice";
	public static final String CASH_SALE = "cashsale";
	public static final String PURCHASE_ORDER = "purchaseorder";
	public static final String ITEM_RECEIPT = "itemreceipt";
	public static final String VENDOR_BILL = "vendorbill";

	/**
	 * Status kinds (column type of the status table) that lock a transaction: closed (and a quote
	 * converted), void, converted (an order invoiced) and a purchase order received.
	 */
	public static final int[] LOCKED = { 8, 9, 10, 25 };
	public static final int[] LOCKED_STATUSES = LOCKED;

	/** Types sold to customers, in the order of the sales lists. */
	public static final String[] SALES = { QUOTE, SALES_ORDER, INVOICE, CASH_SALE };
	/** Types bought from vendors. */
	public static final String[] PURCHASES = { PURCHASE_ORDER, ITEM_RECEIPT, VENDOR_BILL };

	private TransactionTypes() {
	}

	/**
	 * The kind of a type's open status: 14 for sales orders, 22 for purchase orders, 28 for vendor
	 * bills, else 4 (still owed).
	 */
	public static int openKind(String type) {
		if (SALES_ORDER.equals(type)) {
			return 14;
		}
		if (VENDOR_BILL.equals(type)) {
			return 28;
		}
		return PURCHASE_ORDER.equals(type) ? 22 : 4;
	}

	/** The kind of a converted quote's status (8, done) or an order's (10, invoiced). */
	public static int convertedKind(String type) {
		return QUOTE.equals(type) ? 8 : 10;
	}

	public static boolean isPurchase(String type) {
		for (String t : PURCHASES) {
			if (t.equals(type)) {
				return true;
			}
		}
		return false;
	}
}
