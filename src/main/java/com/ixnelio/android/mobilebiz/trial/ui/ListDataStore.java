package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixnelio.android.mobilebiz.trial.util.CompanySettings;
import com.ixnelio.android.mobilebiz.trial.util.ReportDatabase2;

/**
 * List queries and small updates of the list tabs (a customer's sales, payments and projects, an
 * item's price levels and vendor prices) and of the company setup screens, on the app's store.
 */
public final class ListDataStore {

	private ListDataStore() {
	}

	private static ReportDatabase2 store() {
		return ReportDatabase2.getCurrent();
	}

	/**
	 * A customer's sales transactions, newest first: tranid, tranamount, trandate, STATUS_NAME.
	 */
	public static Cursor getSalesCursor(CompanySettings settings, long customerId) {
		return settings.getDatabase().getCustomerSales(settings.getCompanyId(), customerId);
	}

	/**
	 * A customer's payments, newest first: name (payment method), tranamount, trandate and the
	 * paid transaction (TNX_ID, TNX_TRANID).
	 */
	public static Cursor getPaymentsCursor(CompanySettings settings, long customerId) {
		return settings.getDatabase().getCustomerPayments(settings.getCompanyId(), customerId);
	}

	public static double getTotalPaid(CompanySettings settings, long customerId) {
		return settings.getDatabase().getCustomerTotalPaid(settings.getCompanyId(), customerId);
	}

	public static double getTotalDue(CompanySettings settings, long customerId) {
		return settings.getDatabase().getCustomerTotalDue(settings.getCompanyId(), customerId);
	}

	public static void deletePayment(long paymentId) {
		store().getWritableDatabase().delete("payment", "_id = ?", new String[] { String.valueOf(paymentId) });
	}

	public static boolean canDeleteProject(long projectId) {
		return store().canDeleteProject(projectId);
	}

	public static void deleteProject(long projectId) {
		store().deleteProject(projectId);
	}

	/**
	 * The company's price levels with the item's price at each (calculatedprice).
	 */
	public static Cursor priceLevelsCursor(CompanySettings settings, long itemId) {
		settings.getDatabase().ensurePriceLevels(settings.getCompanyId());
		return settings.getDatabase().getReadableDatabase().rawQuery(
				"SELECT p._id, p.pl_name, p.pl_pct, round(ifnull(i.retailprice, 0) * (100 + ifnull(p.pl_pct, 0)) / 100, 5) AS calculatedprice"
						+ " FROM pricelevel p LEFT JOIN item i ON i._id = ? WHERE p.companyid = ? ORDER BY p.pl_name COLLATE NOCASE",
				new String[] { String.valueOf(itemId), String.valueOf(settings.getCompanyId()) });
	}

	public static Cursor queryPriceLevels(CompanySettings settings) {
		return settings.getDatabase().getReadableDatabase().rawQuery(
				"SELECT * FROM pricelevel WHERE companyid = ? ORDER BY pl_name COLLATE NOCASE",
				new String[] { String.valueOf(settings.getCompanyId()) });
	}

	/**
	 * An item's vendor prices with the vendor's name (entityid) and vp_price.
	 */
	public static Cursor getVendorPrices(long itemId) {
		return store().getReadableDatabase().rawQuery(
				"SELECT v._id, v.entityid AS vendor, e.entityid AS entityid, v.vp_code, v.vp_price FROM vendorprice v"
						+ " LEFT JOIN entity e ON e._id = v.entityid WHERE v.itemid = ? ORDER BY e.entityid COLLATE NOCASE",
				new String[] { String.valueOf(itemId) });
	}

	public static void putSetting(long companyId, String name, String value) {
		store().writeSetting(companyId, name, value);
	}

	/**
	 * Saves each value as a company setting of that name.
	 */
	public static boolean saveTaxSettings(long companyId, ContentValues values) {
		for (String name : values.keySet()) {
			store().writeSetting(companyId, name, values.getAsString(name));
		}
		return true;
	}
}
