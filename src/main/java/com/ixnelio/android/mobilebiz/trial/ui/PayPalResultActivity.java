/*
 * Handles a deep link whose host is paymentResult, and finishes on every path, so it shows no
 * screen of its own. Unless Type is Cancel, it reads payment fields from query parameters and adds
 * a PayPal Here note to the memo. If the transaction named by tnxid exists, it inserts a payment
 * row linked to it and opens that transaction.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.ixnelio.android.mobilebiz.trial.core.BaseActivity;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

import java.util.Date;

public class PayPalResultActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		Uri data = intent.getData();

		if (data == null || !"paymentResult".equals(data.getHost())) {
			finish();
			return;
		}

		String paymentType = data.getQueryParameter("Type");
		String invoiceId = data.getQueryParameter("InvoiceId");

		if (!"Cancel".equalsIgnoreCase(paymentType)) {
			String addlinkid = data.getQueryParameter("tnxid");
			String addtranamount = data.getQueryParameter("tnxpayamount");
			String addpaymethod = data.getQueryParameter("tnxpaymethod");
			String addtrandatetime = data.getQueryParameter("tnxdate");
			// tnxdate is read as epoch milliseconds.
			Date payDate = new Date(Long.parseLong(addtrandatetime));
			String addtranmemo = data.getQueryParameter("tnxpaymemo");

			String paypalsignature = "Paid through PayPal Here ("
					+ paymentType.toUpperCase() + ")";

			// The note goes on its own line only after a non-empty memo, e.g. memo "Thanks"
			// becomes "Thanks\nPaid through PayPal Here (TYPE)", while an empty or missing memo
			// becomes just the note.
			if (AppUtils.isNotEmpty(addtranmemo)) {
				paypalsignature = "\n" + paypalsignature;
			}

			if (addtranmemo == null) {
				addtranmemo = "";
			}

			addtranmemo += paypalsignature;

			// Check if payment is valid. Has link ID
			Cursor tranRecord = session.getTransaction(Long.valueOf(addlinkid));

			// A payment is inserted only when the linked transaction row exists.
			if (tranRecord.moveToFirst()) {
				ContentValues values = new ContentValues();
				values.put("tranamount", addtranamount);
				values.put("tranmemo", addtranmemo);
				values.put("paymethod", addpaymethod);
				values.put("linkid", addlinkid);
				values.put("payagent", "PayPal Here");
				values.put("payagentmsg", paymentType.toUpperCase());
				values.put("trandate", AppUtils.formatDbDate(payDate));

				long newPaymentId = session.insertPayment(values, sessionState);

				// A positive id counts as a successful insert; otherwise the activity just
				// finishes.
				if (newPaymentId > 0) {
					AppUtils.showToast(this, "Payment was added");
					AppUtils.showTransaction(this, Long.valueOf(addlinkid));
				}
			}

			tranRecord.close();
		}

		finish();
	}
}
