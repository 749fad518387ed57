/*
 * Exposes openSalesByMonth to scripts in the report page; it packs the quarter and year strings
 * into a bundle and opens the monthly sales report through AppUtils.
 */
package com.ixnelio.android.mobilebiz.trial.ui.reports;

import android.content.Context;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

public final class ReportSalesJsBridge {

	final ReportSalesActivity activity;

	private Context context;

	ReportSalesJsBridge(ReportSalesActivity activity, Context context) {
		this.activity = activity;
		this.context = context;
	}

	/**
	 * Only methods marked with this annotation are callable from page JavaScript.
	 */
	@JavascriptInterface
	public void openSalesByMonth(String quarter, String year) {
		Bundle extras = new Bundle();
		extras.putString("quarter", quarter);
		extras.putString("year", year);
		AppUtils.openReport(activity, ReportType.SALES_BY_MONTH, extras);
	}

}
