package com.ixnelio.android.mobilebiz.trial.services;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * Reads the orders of a Market purchase-state message after checking its signature with the
 * app's billing public key. No key is held in this edition, so no message passes the check and
 * nothing is returned.
 */
public final class SignedDataParser {
	/** The app's Base64 billing public key; none in this edition. */
	static String publicKey = "";

	private SignedDataParser() {
	}

	public static ArrayList<PurchaseData> parse(String signedData, String signature) {
		if (signedData == null || TextUtils.isEmpty(signature) || !verify(signedData, signature)) {
			Log.w("BillingService", "purchase data not verified");
			return null;
		}
		ArrayList<PurchaseData> purchases = new ArrayList<PurchaseData>();
		try {
			JSONArray orders = new JSONObject(signedData).optJSONArray("orders");
			for (int i = 0; orders != null && i < orders.length(); i++) {
				JSONObject order = orders.getJSONObject(i);
				PurchaseData data = new PurchaseData();
				data.notificationId = order.has("notificationId") ? order.getString("notificationId") : null;
				data.orderId = order.optString("orderId", "");
				data.productId = order.getString("productId");
				data.purchaseTime = order.getLong("purchaseTime");
				data.purchaseState = order.getInt("purchaseState");
				data.developerPayload = order.optString("developerPayload", null);
				purchases.add(data);
			}
		} catch (JSONException e) {
			return null;
		}
		return purchases;
	}

	static boolean verify(String signedData, String signature) {
		if (TextUtils.isEmpty(publicKey)) {
			return false;
		}
		try {
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
			Signature check = Signature.getInstance("SHA1withRSA");
			check.initVerify(key);
			check.update(signedData.getBytes("UTF-8"));
			return check.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			return false;
		}
	}
}
