/*
 * Checks that the trial limit is explained and that billing does not mark the app as paid. GetPro
 * is opened for invoices, and its text must begin with the invoice limit sentence. A
 * BillingService is created and connected with null arguments, and a purchase info request for one
 * notification id must report failure. A purchase state change carrying signed data with the
 * signature "forged" must then leave the pro product unpurchased and AppUtils.isPro false.
 */
package com.ixnelio.android.mobilebiz.trial.home;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.services.BillingService;
import com.ixnelio.android.mobilebiz.trial.services.PurchaseInfoRequest;
import com.ixnelio.android.mobilebiz.trial.services.PurchaseStore;
import com.ixnelio.android.mobilebiz.trial.ui.GetPro;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

	@Test
	public void trialLimitExplainedAndBillingStaysUnpaid() {
		GetPro getPro = Robolectric.buildActivity(GetPro.class, new Intent().putExtra("trantype", "invoice")).setup().get();
		String text = ((TextView) getPro.findViewById(R.id.getprotext)).getText().toString();
		assertTrue(text, text.startsWith("Only 10 invoices can be created on this trial version."));

		BillingService billing = Robolectric.buildService(BillingService.class).create().get();
		billing.onServiceConnected(null, null);
		assertFalse(new PurchaseInfoRequest(billing, 1, new String[] { "n1" }).execute());

		// The order names product pro, the id later passed to isPurchased, under notification n1,
		// the same id requested above.
		String order = "{\"nonce\":1,\"orders\":[{\"notificationId\":\"n1\",\"orderId\":\"o1\",\"productId\":\"pro\","
				+ "\"purchaseTime\":1,\"purchaseState\":0}]}";
		billing.onStart(new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED")
				.putExtra("inapp_signed_data", order).putExtra("inapp_signature", "forged"), 2);
		assertFalse(PurchaseStore.isPurchased(billing, "pro"));
		assertFalse(AppUtils.isPro(getPro));
	}
}
