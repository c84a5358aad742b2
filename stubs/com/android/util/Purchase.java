/*
 * Reads only orderId and productId; Google's sample Purchase also reads token, purchase time and
 * state.
 */
package com.android.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the Google Play billing stand-in (see IabHelper): an owned purchase, read from its JSON.
 */
public class Purchase {

	private final String mOriginalJson;
	private final String mSignature;
	private final String mOrderId;
	private final String mSku;

	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		mOriginalJson = jsonPurchaseInfo;
		mSignature = signature;
		mOrderId = o.optString("orderId");
		mSku = o.optString("productId");
	}

	public String getOrderId() {
		return mOrderId;
	}

	public String getSku() {
		return mSku;
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	public String getSignature() {
		return mSignature;
	}

	@Override
	public String toString() {
		return "Purchase: " + mOriginalJson;
	}
}
