/*
 * Every answer is posted to the main looper, so listeners run only after the caller returns and
 * the looper is idled.
 */
package com.android.util;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for Google Play billing (IabHelper over the Play Store's billing service), which this
 * machine does not have. The device's store is kept in SharedPreferences: the product catalogue,
 * the owned purchases, and whether the next purchase is paid. It answers unpaid unless a test calls
 * payNextPurchase. No purchase screen is shown and no signature is made. Listeners are called on
 * the main looper.
 */
public class IabHelper {

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
	public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

	private static final String STORE = "play_store_stand_in";
	private static final String DETAILS = "details:";
	private static final String OWNED = "owned:";
	private static final String PAID = "paid";

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public interface OnConsumeMultiFinishedListener {
		void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
	}

	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mSetupDone = false;

	public IabHelper(Context ctx, String base64PublicKey) {
		mContext = ctx.getApplicationContext();
	}

	private static SharedPreferences store(Context context) {
		return context.getSharedPreferences(STORE, Context.MODE_PRIVATE);
	}

	/** The store's own call: puts a product into the catalogue. */
	public static void addProduct(Context context, String sku, String price, String currencyCode, long priceAmountMicros) throws JSONException {
		JSONObject details = new JSONObject().put("productId", sku).put("price", price)
				.put("price_currency_code", currencyCode).put("price_amount_micros", priceAmountMicros);
		store(context).edit().putString(DETAILS + sku, details.toString()).commit();
	}

	/** The store's own call: the next purchase is paid. */
	public static void payNextPurchase(Context context) {
		store(context).edit().putBoolean(PAID, true).commit();
	}

	/** Succeeds only when the device has a Google account. */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		// Setup depends only on a Google account being present, whereas the real helper binds to
		// the Play billing service.
		mSetupDone = AccountManager.get(mContext).getAccountsByType("com.google").length > 0;
		final IabResult result = mSetupDone
				? new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.")
				: new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing unavailable: no Google account.");
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onIabSetupFinished(result);
			}
		});
	}

	public void dispose() {
		mSetupDone = false;
	}

	/** No purchase screen is shown, so no activity result is the helper's. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Always false, unlike the real helper, which returns true for its own purchase request
		// code.
		return false;
	}

	private void checkSetupDone(String operation) {
		if (!mSetupDone)
			throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
	}

	/** The owned purchases, and with querySkuDetails the details of the owned and of the listed skus. */
	public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException {
		checkSetupDone("queryInventory");
		SharedPreferences store = store(mContext);
		Inventory inv = new Inventory();
		List<String> skus = new ArrayList<String>();
		try {
			for (Map.Entry<String, ?> entry : store.getAll().entrySet()) {
				if (entry.getKey().startsWith(OWNED)) {
					Purchase purchase = new Purchase((String) entry.getValue(), "");
					inv.addPurchase(purchase);
					skus.add(purchase.getSku());
				}
			}
			if (querySkuDetails) {
				if (moreSkus != null)
					skus.addAll(moreSkus);
				for (String sku : skus) {
					String details = store.getString(DETAILS + sku, null);
					if (details != null)
						inv.addSkuDetails(new SkuDetails(details));
				}
			}
		} catch (JSONException e) {
			throw new IabException("Error parsing the store's JSON", e);
		}
		return inv;
	}

	/**
	 * The result goes straight to the listener; in the real helper the flow ends through
	 * handleActivityResult.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, final OnIabPurchaseFinishedListener listener) {
		checkSetupDone("launchPurchaseFlow");
		SharedPreferences store = store(mContext);
		IabResult result;
		Purchase purchase = null;
		if (!store.contains(DETAILS + sku)) {
			result = new IabResult(BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE, "Item unavailable: " + sku);
		} else if (store.contains(OWNED + sku)) {
			result = new IabResult(BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED, "Item already owned: " + sku);
		} else if (!store.getBoolean(PAID, false)) {
			result = new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled.");
		} else {
			long time = System.currentTimeMillis();
			try {
				String json = new JSONObject().put("orderId", "GPA." + time).put("productId", sku)
						.put("purchaseTime", time).put("purchaseToken", UUID.randomUUID().toString()).toString();
				purchase = new Purchase(json, "");
				store.edit().putString(OWNED + sku, json).putBoolean(PAID, false).commit();
				result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
			} catch (JSONException e) {
				throw new RuntimeException(e);
			}
		}
		final IabResult finalResult = result;
		final Purchase finalPurchase = purchase;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onIabPurchaseFinished(finalResult, finalPurchase);
			}
		});
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		// Consumes at once on the calling thread, whereas the real helper consumes on a background
		// thread.
		final IabResult result = consume(purchase);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onConsumeFinished(purchase, result);
			}
		});
	}

	/** The results are index-aligned with the purchases, which are handed back as given. */
	public void consumeAsync(final List<Purchase> purchases, final OnConsumeMultiFinishedListener listener) {
		final List<IabResult> results = new ArrayList<IabResult>();
		for (Purchase purchase : purchases)
			results.add(consume(purchase));
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onConsumeMultiFinished(purchases, results);
			}
		});
	}

	/**
	 * There is no setup check here, unlike the real helper, whose consume throws when setup has
	 * not finished.
	 */
	private IabResult consume(Purchase purchase) {
		SharedPreferences store = store(mContext);
		if (!store.contains(OWNED + purchase.getSku()))
			return new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned: " + purchase.getSku());
		store.edit().remove(OWNED + purchase.getSku()).commit();
		return new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku());
	}
}
