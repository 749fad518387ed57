package com.ixnelio.android.mobilebiz.trial.ui;

import android.database.Cursor;

import com.ixnelio.android.mobilebiz.trial.util.AppException;
import com.ixnelio.android.mobilebiz.trial.util.CompanySettings;
import com.ixnelio.android.mobilebiz.trial.util.ReportDatabase2;

/**
 * Ready-made list queries on the store of the company in use.
 */
public final class ReportCursors {

	private ReportCursors() {
	}

	/** An item's sales under the report filter: a row a sale (ProductSalesActivity's rows). */
	public static Cursor getHeaderCursor(SalesSearchFilter filter, long itemId, long companyId) {
		return ReportDatabase2.getCurrent().queryItemSales(filter, itemId, companyId);
	}

	/** The totals row of an item's sales under the report filter. */
	public static Cursor getRowCursor(SalesSearchFilter filter, long itemId, long companyId) {
		return ReportDatabase2.getCurrent().queryItemSalesTotals(filter, itemId, companyId);
	}

	public static Cursor listCustomers(CompanySettings settings) {
		return settings.getDatabase().queryContacts(settings.getCompanyId(), 2, null);
	}

	public static Cursor listVendors(CompanySettings settings) {
		return settings.getDatabase().queryContacts(settings.getCompanyId(), 1, null);
	}

	public static Cursor searchCustomers(CompanySettings settings, String text) {
		return settings.getDatabase().queryContacts(settings.getCompanyId(), 2, text);
	}

	public static Cursor searchVendors(CompanySettings settings, String text) {
		return settings.getDatabase().queryContacts(settings.getCompanyId(), 1, text);
	}

	public static void deleteContact(long contactId) throws AppException {
		ReportDatabase2.getCurrent().deleteContact(contactId);
	}

	/** Every transaction status of the company, by category (transaction type). */
	public static Cursor getStatuses(CompanySettings settings) {
		return settings.getDatabase().getAllStatuses(settings.getCompanyId());
	}

	public static Cursor getItems(CompanySettings settings, boolean activeOnly) {
		return settings.getDatabase().getAllItems(settings, activeOnly);
	}
}
