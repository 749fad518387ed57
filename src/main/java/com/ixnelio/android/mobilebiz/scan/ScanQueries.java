package com.ixnelio.android.mobilebiz.scan;

import android.database.Cursor;

import com.ixnelio.android.mobilebiz.trial.util.ReportDatabase2;

/**
 * The store lookups of the scan screen.
 */
final class ScanQueries {

	private ScanQueries() {
	}

	/**
	 * The company's items with this barcode (other than exceptId when given).
	 */
	static Cursor findItemByBarcode(long companyId, String barcode, Long exceptId) {
		return ReportDatabase2.getCurrent().findItemsByBarcode(companyId, barcode, exceptId);
	}

	static Cursor getContact(long id) {
		return ReportDatabase2.getCurrent().getContact(id);
	}
}
