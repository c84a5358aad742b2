package com.android.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the Google Play billing stand-in (see IabHelper): a product's store details, read from its JSON.
 */
public class SkuDetails {

	private final String mSku;
	private final String mPrice;
	private final String mPriceCurrencyCode;
	private final long mPriceAmountMicros;

	public SkuDetails(String jsonSkuDetails) throws JSONException {
		JSONObject o = new JSONObject(jsonSkuDetails);
		mSku = o.optString("productId");
		mPrice = o.optString("price");
		mPriceCurrencyCode = o.optString("price_currency_code");
		mPriceAmountMicros = o.optLong("price_amount_micros");
	}

	public String getSku() {
		return mSku;
	}

	public String getPrice() {
		return mPrice;
	}

	public String getPriceCurrencyCode() {
		return mPriceCurrencyCode;
	}

	public long getPriceAmountMicros() {
		return mPriceAmountMicros;
	}
}
