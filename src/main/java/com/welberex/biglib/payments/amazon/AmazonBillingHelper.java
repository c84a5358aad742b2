/*
 * Connects the library's billing interface to Amazon in-app purchasing. The constructor registers
 * an inner observer, and setup then runs as a callback chain: SDK available, user id request, item
 * data request, then a restore of past purchases. If the user id or item data step fails, the
 * listener is told that init failed. Item data fills paymentsInfo, keyed by product name, and
 * later lookups read it. Purchases and restores are started through PurchasingManager and finish
 * asynchronously in the observer, which updates ownedProducts and notifies the listener.
 */
package com.welberex.biglib.payments.amazon;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.welberex.biglib.payments.BillingConfig;
import com.welberex.biglib.payments.BillingHelper;
import com.welberex.biglib.payments.PaymentInfo;
import com.welberex.biglib.payments.PaymentListener;
import com.welberex.biglib.payments.ProductInfo;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.PurchasingObserver;
import com.amazon.inapp.purchasing.Receipt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AmazonBillingHelper extends BillingHelper {

	private static final String CURRENCY_CODE_USD = "USD";
	private static final String TAG = AmazonBillingHelper.class.getSimpleName();

	private boolean inited = false;
	// TODO make setting debug logging real (currently it doesn't work)
	private boolean debugLoggingEnabled = false;
	private String userId = "";
	// map request id -> sku (this is tricky part how to detect requested product in purchase response)
	private Map<String, String> requestedPurchases = new HashMap<String, String>();
	/**
	 * Each restore rebuilds this list from scratch, and successful purchases append to it; the
	 * same list object is handed to onRestored.
	 */
	private ArrayList<PaymentInfo> ownedProducts = new ArrayList<PaymentInfo>();
	/**
	 * Only onItemDataResponse fills this, with one entry per SKU the store returned; products
	 * missing here fall back to a bare entry in getPaymentInfo.
	 */
	private Map<String, PaymentInfo> paymentsInfo = new HashMap<String, PaymentInfo>();
	private boolean isSandboxModeEnabled = false;

	public AmazonBillingHelper(Activity activity, PaymentListener listener, BillingConfig conf) {
		setActivity(activity);
		setProducts(conf.getProducts());
		setListener(listener);

		// The observer drives the whole setup chain, starting from onSdkAvailable; nothing else in
		// this class starts it.
		PurchasingManager.registerObserver(new PurchasesObserver(activity));
	}

	@Override
	protected PaymentInfo getPaymentInfo(ProductInfo product) {
		PaymentInfo paymentInfo = paymentsInfo.get(product.getName());
		// A product absent from the store's item data gets a new object with only name and SKU,
		// and since it is not stored, each call for that product returns a different object.
		if (paymentInfo == null) {
			paymentInfo = new PaymentInfo();
			paymentInfo.setProductName(product.getName());
			paymentInfo.setSku(product.getSku());
		}
		return paymentInfo;
	}

	@Override
	protected void makePayment(ProductInfo productInfo) {
		// The SKU is remembered under the returned request id because a non-successful purchase
		// response is matched back to its product only through that id, not through a receipt.
		String requestId = PurchasingManager.initiatePurchaseRequest(productInfo.getSku());
		requestedPurchases.put(requestId, productInfo.getSku());
	}

	@Override
	protected void restorePurchases() {
		// Clearing before requesting from the beginning makes the list a full rebuild; paged
		// responses append to it until the last page.
		ownedProducts.clear();
		PurchasingManager.initiatePurchaseUpdatesRequest(Offset.BEGINNING);
	}

	private void requestProductsInfo() {
		// Duplicate SKUs across products collapse into one request entry.
		Set<String> skuSet = new HashSet<String>();
		for (ProductInfo productInfo : getProducts()) {
			skuSet.add(productInfo.getSku());
		}
		PurchasingManager.initiateItemDataRequest(skuSet);
	}

	@Override
	public void enableDebugLogging() {
	}

	@Override
	public void disableDebugLogging() {
	}

	@Override
	protected void consumePurchase(ProductInfo productInfo) {
		Log.i(TAG, "Amazon billing doesn't support consuming, nothing to do");
	}

	@Override
	protected void internalDestroy(Activity activity) {
		paymentsInfo = null;
		ownedProducts = null;
		requestedPurchases = null;
	}

	private class PurchasesObserver extends PurchasingObserver {

		private final String TAG = AmazonBillingHelper.class.getSimpleName() + "." + PurchasesObserver.class.getSimpleName();

		public PurchasesObserver(final Context context) {
			super(context);
		}

		@Override
		public void onSdkAvailable(final boolean isSandboxMode) {
			isSandboxModeEnabled = isSandboxMode;
			// The store user id is fetched first; product data is requested only after that
			// succeeds.
			PurchasingManager.initiateGetUserIdRequest();
		}

		@Override
		public void onGetUserIdResponse(final GetUserIdResponse userIdResponse) {
			if (userIdResponse.getUserIdRequestStatus() == GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL) {
				userId = userIdResponse.getUserId();
				requestProductsInfo();
			} else {
				// Code 3 marks a failed user id lookup, and setup stops here.
				getListener().onPaymentFacadeInitFailed(3);
			}
		};

		@Override
		public void onItemDataResponse(final ItemDataResponse itemDataResponse) {
			final ItemDataResponse.ItemDataRequestStatus responseStatus = itemDataResponse.getItemDataRequestStatus();
			// An empty item map is treated like a failure, so no restore or init-finished call
			// follows.
			if (responseStatus == ItemDataResponse.ItemDataRequestStatus.FAILED ||
					itemDataResponse.getItemData().isEmpty()) {
				getListener().onPaymentFacadeInitFailed(4);
				return;
			}

			for (String sku : itemDataResponse.getItemData().keySet()) {
				Item item = itemDataResponse.getItemData().get(sku);
				String productName = getProductBySku(sku).getName();
				PaymentInfo paymentInfo = new PaymentInfo();
				paymentInfo.setBilling("billingAmazon");
				paymentInfo.setProductName(productName);
				paymentInfo.setSku(sku);
				paymentInfo.setType(item.getItemType().toString());
				paymentInfo.setPrice(item.getPrice());
				paymentsInfo.put(productName, paymentInfo);
			}

			if (responseStatus == ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL_WITH_UNAVAILABLE_SKUS) {
				for (String sku : itemDataResponse.getUnavailableSkus()) {
					Log.w(TAG, "Unavailable SKU: " + sku);
				}
			}

			// The restore is only requested here; its outcome is reported separately through
			// onRestored.
			restorePurchases();
			getListener().onPaymentFacadeInitFinished();
		}


		@Override
		public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse puResponse) {
			if (puResponse.getPurchaseUpdatesRequestStatus() == PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL) {
				// Revocations are applied before the receipts of the same page, and each one is
				// reported to the listener as a refund.
				for (String sku : puResponse.getRevokedSkus()) {
					// TODO check if it works if product doesn't exist
					PaymentInfo revokedPurchase = getPaymentInfo(getProductBySku(sku));
					ownedProducts.remove(revokedPurchase);
					getListener().onRefunded(revokedPurchase);
				}

				for (Receipt receipt : puResponse.getReceipts()) {
					PaymentInfo paymentInfo = getPaymentInfo(getProductBySku(receipt.getSku()));
					// Consumable and entitled receipts always count as owned; a subscription
					// counts only when its period has no end date, so one that has ended is
					// skipped.
					if (receipt.getItemType() == Item.ItemType.CONSUMABLE || receipt.getItemType() == Item.ItemType.ENTITLED) {
						ownedProducts.add(paymentInfo);
					}
					if (receipt.getItemType() == Item.ItemType.SUBSCRIPTION && receipt.getSubscriptionPeriod().getEndDate() == null) {
						ownedProducts.add(paymentInfo);
					}
				}

				// Further pages are fetched from the returned offset and keep adding to
				// ownedProducts; onRestored fires once, after the final page.
				if (puResponse.isMore()) {
					PurchasingManager.initiatePurchaseUpdatesRequest(puResponse.getOffset());
				} else {
					getListener().onRestored(ownedProducts);
				}
			} else {
				// A failed page still reports whatever earlier pages collected, which may be an
				// empty or partial list.
				getListener().onRestored(ownedProducts);
			}
		}

		@Override
		public void onPurchaseResponse(final PurchaseResponse purchaseResponse) {
			PurchaseResponse.PurchaseRequestStatus purchaseStatus = purchaseResponse.getPurchaseRequestStatus();
			if (purchaseStatus == PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL) {
				Receipt receipt = purchaseResponse.getReceipt();
				ProductInfo product = getProductBySku(receipt.getSku());
				// Same subscription rule as in restores: a receipt with an end date is logged and
				// is neither added nor reported.
				if (receipt.getItemType() == Item.ItemType.SUBSCRIPTION && receipt.getSubscriptionPeriod().getEndDate() != null) {
					Log.i(TAG, "Expired subscription received in purchase response");
				} else {
					ownedProducts.add(getPaymentInfo(product));
					getListener().onPurchased(getPaymentInfo(product));
				}
			} else {
				// Without a receipt, the product is found from the SKU that makePayment saved
				// under this request id.
				String requestedSku = requestedPurchases.get(purchaseResponse.getRequestId());
				PaymentInfo paymentInfo = getPaymentInfo(getProductBySku(requestedSku));
				// Only these three statuses reach the listener, with codes 6, 4 and 7; any other
				// non-successful status produces no callback.
				if (purchaseStatus == PurchaseResponse.PurchaseRequestStatus.FAILED) {
					getListener().onCanceled(paymentInfo, 6);
				}
				if (purchaseStatus == PurchaseResponse.PurchaseRequestStatus.INVALID_SKU) {
					getListener().onCanceled(paymentInfo, 4);
				}
				if (purchaseStatus == PurchaseResponse.PurchaseRequestStatus.ALREADY_ENTITLED) {
					getListener().onCanceled(paymentInfo, 7);
				}
			}
		}
	}
}
