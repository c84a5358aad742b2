/*
 * Drives Google Play in-app billing for a game whose purchase logic runs in native code behind a
 * GLSurfaceView. Init stores the activity, view, product lists and public key, and OnCreate binds
 * the billing service and builds the IabHelper, so both must run before any purchase call. A
 * purchase or restore keeps its context in static fields and hands the receipt to native
 * validation. It then resumes through validReceiptFinished or validReceiptRestoreFinished, which
 * either provision directly or consume first. Native methods are only entered through queueEvent
 * on the view's render thread, and IabHelper consume calls are posted to the UI thread.
 */
package com.alletra.gd2utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.opengl.GLSurfaceView;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.welberex.f2p.common.BackgroundExecutor;
import com.welberex.statwrapper.AlaStatWrapper;
import com.android.util.IabException;
import com.android.util.IabHelper;
import com.android.util.IabResult;
import com.android.util.Inventory;
import com.android.util.Purchase;
import com.android.util.SkuDetails;
import com.android.vending.billing.IInAppBillingService;
import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.google.android.gms.common.AccountPicker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GD2Payment
{
	
	/**
	 * Sent in the googleResponse slot of completeTransaction, instead of a billing response, when
	 * receipt validation fails: 999 after a purchase, 998 after a restore.
	 */
	public static final int VALID_RECEIPT_FAILED = 999;
	public static final int VALID_RECEIPT_RESTORE_FAILED = 998;
	private static Activity m_activity;
	private static GLSurfaceView m_surfaceView;
	
	/**
	 * Rebuilt by each initIAB call and nulled by OnDestroy; every purchase, restore and price
	 * query goes through it.
	 */
	static IabHelper mIabHelper;
	
	/**
	 * Context of the purchase in progress, written by buyGear. It is read back when initIAB
	 * replays buyGear after an account is picked, and when the completion steps choose between
	 * consuming and provisioning.
	 */
	private static int inAppTag;
	private static String inAppID;
	private static String inAppCurrency;
	private static double inAppPriceVal;
	private static String inAppCurrencyCode = "";
	private static String inAppEvent;
	private static boolean inAppConsumable;
	/**
	 * Purchase whose receipt is being validated. It is set before validation is queued so the
	 * validation outcome methods can continue with it, and validReceiptFinished does nothing while
	 * it is null.
	 */
	private static Purchase processingPurchase = null;
	/**
	 * Consumables found by restorePurchases, mapped to false until consumablePurchasesValidated
	 * flags the validated ones true; emptied after each multi-consume.
	 */
	private static Map<Purchase, Boolean> purchasesToConsume = new HashMap<Purchase, Boolean>();
	
	private static String BASE64_PUBLIC_KEY;
	
	public static final int GOOGLE_LOGIN_ACTIVITY_RESULT = 123;
	
	/**
	 * Cache that makes getInAppDetails query prices only while it is null; after the first query
	 * it holds the non-consumable inventory.
	 */
	private static Inventory mInventory = null;
	
	private static String flyerMsg;
	private static String flyerLocalPrice;
	
	private static ArrayList<String> consumableInApps = null;
	private static ArrayList<String> nonConsumableInApps = null;
	
	private static IInAppBillingService mService;
	
	/**
	 * Keeps mService in step with the binding made in OnCreate: set on connect, cleared on
	 * disconnect.
	 */
	static ServiceConnection mServiceConn = new ServiceConnection()
	{
		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			mService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			mService = IInAppBillingService.Stub.asInterface(service);
		}
	};
	
	// Listener that's called when the purchase flow finishes
	static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
	{
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase)
		{
			Log.d("InApp Billing", "Purchase finished: " + result + ", purchase: " + purchase);
			String id;
			// An absent or empty SKU falls back to the ID stored by buyGear, so a failed flow is
			// still reported against the chosen product.
			if(purchase != null && purchase.getSku() != null && !purchase.getSku().equals(""))
			{
				id = purchase.getSku();
			}
			else
			{
				id = inAppID;
			}
			
			if(result.isFailure())
			{
				Log.d("InApp Billing", "Oh noes! Purchase failed!");
			
				// Result 1 marks failure; the IAB response code is passed along unchanged.
				completeTransactionOnGLThread(id, 1, 0, result.getResponse());
			}
			else
			{
				try
				{
					// Stored before validation is queued so the validation outcome can find the
					// purchase.
					processingPurchase = purchase;
					
					m_surfaceView.queueEvent(new Runnable()
					{
						@Override
						public void run()
						{
							validReceiptNative( GD2Helper.bundleID(), purchase.getOriginalJson(),
									purchase.getSignature(), purchase.getSku(), false);
						}
					});
				}
				catch(Exception e)
				{
					// An exception raised while queuing validation is treated as a validation
					// failure.
					m_surfaceView.queueEvent(new Runnable()
					{
						@Override
						public void run()
						{
							
							transactionFailed();
						}
					});
				}
			}
		}
	};
	
	static IabHelper.OnConsumeFinishedListener mConsumeValidationFailedListener = new IabHelper.OnConsumeFinishedListener()
	{
		@Override
		public void onConsumeFinished(Purchase purchase, IabResult result)
		{
			String id;
			if(purchase != null && purchase.getSku() != null && !purchase.getSku().equals(""))
			{
				id = purchase.getSku();
			}
			else
			{
				id = inAppID;
			}
			// Reported as failed with 999 whatever the consume result, because the receipt already
			// failed validation.
			completeTransactionOnGLThread(id, 1, 0, GD2Payment.VALID_RECEIPT_FAILED);
			
			Log.d("InApp Billing", "End consumption flow.");
		}
	};
	
	static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener()
	{
		@Override
		public void onConsumeFinished(Purchase purchase, IabResult result)
		{
			Log.d("InApp Billing", "Consumption finished. Purchase: " + purchase + ", result: " + result);
			
			String id;
			if(purchase != null && purchase.getSku() != null && !purchase.getSku().equals(""))
			{
				id = purchase.getSku();
			}
			else
			{
				id = inAppID;
			}
			
			if(result.isSuccess())
			{
				final String iap = id;
				// Reporting goes through runOnBackgroundThread, so when this listener runs on the
				// main thread the render-thread queueing happens from the background executor.
				runOnBackgroundThread(new Runnable()
				{
					@Override
					public void run()
					{
						completeTransactionOnGLThread(iap, 0, 0,  result.getResponse());
					}
				});
				Log.d("InApp Billing", "Consumption successful. Provisioning.");
			}
			else
			{
				Log.d("InApp Billing", "Error while consuming: " + result);
				completeTransactionOnGLThread(id, 1, 0, result.getResponse());
			}
			Log.d("InApp Billing", "End consumption flow.");
		}
	};
	
	static IabHelper.OnConsumeMultiFinishedListener mConsumeMultiFinishedListener = new IabHelper.OnConsumeMultiFinishedListener()
	{
		@Override
		public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results)
		{
			// Purchases and results are paired by index, so both lists must have the same length.
			for(int i=0; i<purchases.size(); i++)
			{
				Purchase purchase = purchases.get(i);
				IabResult result = results.get(i);
				
				if(purchase != null)
				{
					Log.d("InApp Billing", "Consumption finished. Purchase: " + purchase + ", result: " + result);
					
					final String id = purchase.getSku();
					
					if(result.isSuccess())
					{
						// only purchases whose receipts were validated are provisioned
						if (purchasesToConsume.containsKey(purchase) && purchasesToConsume.get(purchase))
						{
							Log.d("InApp Billing", "Consumption successful. Provisioning.");
							runOnBackgroundThread(new Runnable()
							{
								@Override
								public void run()
								{
									completeTransactionOnGLThread(id, 0, 0,  result.getResponse());
								}
							});
						}
						else
						{
							// Consumed but not in the validated set, so it is reported with 998
							// instead of being provisioned.
							completeTransactionOnGLThread(id, 1, 0, GD2Payment.VALID_RECEIPT_RESTORE_FAILED);
						}
					}
					else
					{
						Log.d("InApp Billing", "Error while consuming: " + result);
						completeTransactionOnGLThread(id, 1, 0, result.getResponse());
					}
					Log.d("InApp Billing", "End consumption flow.");
				}
			}
			// Cleared so the next restore starts with no pending consumables.
			purchasesToConsume.clear();
		}
	};
	
	/**
	 * Must run before OnCreate and every other call, all of which dereference these fields; the
	 * product lists are kept by reference.
	 */
	public static void Init(Activity activity, GLSurfaceView surfaceView, ArrayList<String> consumableInAppsArr, ArrayList<String> nonConsumableInAppsArr, String Base64PubKey)
	{
		m_activity = activity;
		m_surfaceView = surfaceView;
		BASE64_PUBLIC_KEY = Base64PubKey;
		consumableInApps = consumableInAppsArr;
		nonConsumableInApps = nonConsumableInAppsArr;
	}
	
	public static void OnCreate()
	{
		// The explicit package limits the binding to the Play Store billing service.
		Intent serviceIntent = 	new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		m_activity.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
		
		// Sets up billing with no pending purchase to replay.
		initIAB(false);
	}

	/**
	 * Returns true only when IabHelper handled the result. The login request is acted on here but
	 * still falls through to default and returns false.
	 */
	public static boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Pass on the activity result to the helper for handling
		if (!mIabHelper.handleActivityResult(requestCode, resultCode, data))
		{
			// not handled by the helper, so handle it ourselves
			switch (requestCode)
			{
			case GOOGLE_LOGIN_ACTIVITY_RESULT:
				switch (resultCode)
				{
				case Activity.RESULT_OK:
				{
					// account selected
					GD2Helper.getAccountNames();

					// Rebuilds the helper and, once setup finishes, replays buyGear with the
					// stored purchase context.
					initIAB(true);
					break;
				}
				case Activity.RESULT_CANCELED:
				{
					// account picking cancelled: the purchase fails
					completeTransactionOnGLThread(inAppID, 1, 0, 1);
					break;
				}
				}
			default:
				return false;
			}
		}
		else
		{
			return true;
		}
	}
	
	/**
	 * Afterwards mIabHelper is null, so OnCreate must run again before purchases or price queries.
	 */
	public static void OnDestroy()
	{
		if (mServiceConn != null)
		{
			m_activity.unbindService(mServiceConn);
		}

		if (mIabHelper != null)
		{
			try
			{
				mIabHelper.dispose();
			}
			catch (IllegalArgumentException e)
			{
				// A disposal error is only logged, so the helper is still cleared.
				e.printStackTrace();
			}
		}
		mIabHelper = null;
	}
	
	/**
	 * Reached when buyGear catches IllegalStateException. With accounts present it shows a dialog
	 * and reports failure with response 6. With none it opens the Google account picker, whose
	 * result comes back through onActivityResult under GOOGLE_LOGIN_ACTIVITY_RESULT.
	 */
	private static void loginIntoGooglePlay()
	{
		List<String> list = GD2Helper.getAccountNames();
		
		if (!list.isEmpty())
		{
			ShowDialog("In-App purchases are unavailable", "Please update your version of Google Play.");
			
			completeTransactionOnGLThread(inAppID, 1, 0, 6);
		}
		else
		{
			Intent intent = AccountPicker.newChooseAccountIntent(null, null,
					new String[] {"com.google"}, false, null, null, null, null);
			m_activity.startActivityForResult(intent, GOOGLE_LOGIN_ACTIVITY_RESULT);
		}
	}
	
	private static native void completeTransaction(String productID, int result, int amount, int googleResponse);
	
	private static native void validReceiptNative(String bundleID, String jsonReceipt, String signature, String productID, boolean restore);
	/**
	 * Every completeTransaction call goes through here, so native code is entered only on the
	 * render thread. Result is 0 on success paths, 1 on failures and 2 for a successful
	 * non-consumable restore.
	 */
	private static void completeTransactionOnGLThread(final String productID, final int result, final int amount, final int googleResponse)
	{
		m_surfaceView.queueEvent(new Runnable()
		{
			@Override
			public void run()
			{
				completeTransaction(productID, result, amount, googleResponse);
			}
		});
	}
	
	/**
	 * Posts a one-button dialog to the UI thread so callers on any thread can use it.
	 */
	private static void ShowDialog(final String title, final String msg)
	{
		m_activity.runOnUiThread(new Runnable()
		{

			@Override
			public void run() 
			{
				new AlertDialog.Builder(m_activity).setTitle(title)
				.setMessage(msg).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create().show();
			}
		});
	}

	private static native void priceQueryOver(boolean success);
	
	/**
	 * Shows an error dialog, then reports a non-consumable failed with 999 at once. A consumable
	 * is consumed first and reported with 999 by mConsumeValidationFailedListener. The SKU is read
	 * up front, so processingPurchase must be set.
	 */
	private static void transactionFailed()
	{
		final String iap = processingPurchase.getSku();
		
		runOnBackgroundThread(new Runnable()
		{
			@Override
			public void run()
			{
				m_activity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						new AlertDialog.Builder(m_activity).setTitle("Error")
								.setMessage("Purchase validation failed!")
								.setPositiveButton("OK", new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int which)
									{}
								}).show();
					}
				});
				
				if(!inAppConsumable)
				{
					completeTransactionOnGLThread(iap, 1, 0, GD2Payment.VALID_RECEIPT_FAILED);
				}
				else
				{
					m_activity.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							Log.d("InApp Billing", "Purchase is consumable. Starting gear consumption.");
							mIabHelper.consumeAsync(processingPurchase, GD2Payment.mConsumeValidationFailedListener);
						}
					});
				}
			}
		});
	}
	
	private static native void setInAppPrice(String product, String localPrice, String title, String code, double price);

	/**
	 * Sends revenue to the stat wrapper, AppsFlyer and, when enabled, two Google Analytics screen
	 * hits. It then provisions a non-consumable directly or consumes a consumable, leaving
	 * mConsumeFinishedListener to report success.
	 */
	private static void transactionCompleted()
	{
		Log.d("InApp Billing", "Purchase successful.");
		// flyerMsg must hold a decimal price string; it becomes an integer in hundredths, e.g.
		// "1.99" gives 199.
		AlaStatWrapper.revenueTracking(inAppCurrencyCode, Math.round(Float.parseFloat(flyerMsg) * 100));
		Tracker tracker;
		
		AppsFlyerLib.sendTrackingWithEvent(m_activity,"YOUR_APPSFLYER_DEV_KEY", processingPurchase.getSku(), flyerLocalPrice);
		
		if (GD2Helper.IsAnalyticsEnabled()) 
		{
			// Each analytics hit has its own try, so a failure in the transaction hit stops
			// neither the buy_inapp hit nor provisioning.
			try
			{
				ProductAction p = new ProductAction("purchase").setTransactionId(processingPurchase.getOrderId()).setTransactionAffiliation("Google Play").setTransactionRevenue(inAppPriceVal);
				HitBuilders.ScreenViewBuilder scr = new HitBuilders.ScreenViewBuilder().setProductAction(p);
				tracker = GD2Helper.GetGATracker();
				tracker.setScreenName("transaction");
				tracker.set("&cu", inAppCurrency);
				tracker.send(scr.build());
			} catch (Exception e) {
				e.printStackTrace();
			}

			try
			{
				tracker = GD2Helper.GetGATracker();
				tracker.setScreenName("buy_inapp");
				tracker.send(new HitBuilders.ScreenViewBuilder().build());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		if(!inAppConsumable)
		{
			runOnBackgroundThread(new Runnable()
			{
				@Override
				public void run()
				{
					completeTransactionOnGLThread(processingPurchase.getSku(), 0, 0, 0);
				}
			});
		}
		else
		{
			m_activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					Log.d("InApp Billing", "Purchase is consumable. Starting gear consumption.");
					mIabHelper.consumeAsync(processingPurchase, mConsumeFinishedListener);
				}
			});
		}
	}

	/**
	 * On the main thread the runnable is handed to BackgroundExecutor; on any other thread it runs
	 * at once.
	 */
	private static void runOnBackgroundThread(Runnable runnable)
	{
		if(Thread.currentThread() == Looper.getMainLooper().getThread())
		{
			BackgroundExecutor.execute(runnable);
		}
		else
		{
			runnable.run();
		}
	}
	
	/**
	 * Replaces any previous helper. The setup listener continues whether or not setup succeeded,
	 * and with buyAfterLogin true it calls buyGear again with the fields left by the interrupted
	 * attempt.
	 */
	private static void initIAB(final boolean buyAfterLogin)
	{
		mIabHelper = new IabHelper(m_activity, BASE64_PUBLIC_KEY);
		mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
		{
			public void onIabSetupFinished(IabResult result)
			{
				if (!result.isSuccess())
				{
					// Oh noes, there was a problem.
					Log.d(toString(), "Problem setting up In-app Billing: " + result);
				}
				Log.d(toString(), "Hooray, IAB is fully set up!");
				
				if(buyAfterLogin)
				{
					buyGear(inAppID, inAppEvent, flyerMsg, flyerLocalPrice, inAppTag, inAppConsumable, inAppCurrency, inAppPriceVal);
				}
			}
		});
	}
	
	
	/**
	 * Stores the purchase context, then queries the inventory synchronously. A product already
	 * owned is validated again with restore set to true; otherwise the Play purchase flow starts
	 * with tag as its request code and mPurchaseFinishedListener continues.
	 */
	@SuppressLint("NewApi") public static void buyGear(final String productID, String flurryID, String flyer, String localPrice, int tag, boolean consumable, String currency, double priceVal)
	{
		Log.d("InApp Billing", "Buy gear button clicked.");

		inAppTag = tag;
		inAppEvent = flurryID;
		// The lowercased ID is used for the SKU details lookup and for failure reports. The
		// ownership checks and the purchase flow use productID as given.
		inAppID = productID.toLowerCase();
		inAppConsumable = consumable;
		inAppCurrency = currency;
		inAppPriceVal = priceVal;
		flyerMsg = flyer;
		flyerLocalPrice = localPrice;

		try {
			Inventory inv = mIabHelper.queryInventory(true, null);
			SkuDetails skuDetails = inv.getSkuDetails(inAppID);

			if (skuDetails != null) {
				// The currency code changes only when details exist; otherwise the previous code,
				// initially "", is kept.
				inAppCurrencyCode = skuDetails.getPriceCurrencyCode();
			}

			Log.d("in-app", "buy gear currency code: " + inAppCurrencyCode);

			// An owned product skips the purchase flow and goes straight to receipt validation.
			if(inv.hasPurchase(productID))
			{
				Log.d("IAB", "Hey, we gonna try to restore your purchase.");
				processingPurchase = inv.getPurchase(productID);
				
				if (inv.getPurchase(productID) != null) {
					m_surfaceView.queueEvent(new Runnable() {
						@Override
						public void run() {
							validReceiptNative(GD2Helper.bundleID(), processingPurchase.getOriginalJson(), processingPurchase.getSignature(), processingPurchase.getSku(), true);
						}
					});
				} else
					Log.d("in-app",
							"purchase is null");
			}
			else
			{
				mIabHelper.launchPurchaseFlow(m_activity, productID, tag, mPurchaseFinishedListener);
			}
		} catch (IabException e) {

			// Billing query errors and null results are reported as failures with response 6.
			completeTransactionOnGLThread(inAppID, 1, 0, 6);
			e.printStackTrace();
		} catch (NullPointerException e) {
			
			completeTransactionOnGLThread(inAppID, 1, 0, 6);
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			// An illegal billing state leads to the account login path instead of a failure
			// report.
			loginIntoGooglePlay();
		}
	}
	
	/**
	 * Returns one String[4] per owned product: bundle ID, original JSON, signature and SKU. IDs
	 * with no purchase are skipped, and any exception ends the scan, returning what was gathered
	 * so far.
	 */
	public static Object[] restorePurchases(String[] productIDs)
	{
		Log.d("Restore", "restoring purchases");
		List<Object> restoredPurchases = new ArrayList<Object>();
		try
		{
			Inventory inv = mIabHelper.queryInventory(true, null);
			
			for(int i=0; i<productIDs.length; i++)
			{
				String productID = productIDs[i];
				if(inv.hasPurchase(productID))
				{
					Purchase purchase = inv.getPurchase(productID);
					
					if(purchase != null)
					{
						String[] purchaseArr = new String[]{GD2Helper.bundleID(), purchase.getOriginalJson(), purchase.getSignature(), purchase.getSku()};
						
						restoredPurchases.add(purchaseArr);
						
						// consumables wait in purchasesToConsume for consumablePurchasesValidated
						if(consumableInApps.contains(purchase.getSku()))
						{
							// Non-consumables are not queued, so consumablePurchasesValidated
							// never consumes them.
							purchasesToConsume.put(purchase, false);
						}
					}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return restoredPurchases.toArray();
	}
	
	/**
	 * Every pending consumable is consumed, but only those whose SKU is in productIDs are flagged
	 * for provisioning. For example, with A and B pending and productIDs {A}, A is provisioned and
	 * B is reported with 998.
	 */
	public static void consumablePurchasesValidated(final String[] productIDs)
	{
		m_activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Purchase[] products = purchasesToConsume.keySet().toArray(new Purchase[0]);
				List<Purchase> productsToRestore = new ArrayList<Purchase>();
				
				for(Purchase product: products)
				{
					productsToRestore.add(product);
					
					if(Arrays.asList(productIDs).contains(product.getSku()))
					{
						purchasesToConsume.put(product, true);
					}
				}
				
				mIabHelper.consumeAsync(productsToRestore, mConsumeMultiFinishedListener);
			}
		});
	}
	
	/**
	 * Reports priceQueryOver(false) when there is no connection or any exception is caught.
	 * Otherwise it pushes prices through setInAppPrice, only while mInventory is null, then
	 * reports priceQueryOver(true).
	 */
	public static void getInAppDetails() throws IabException
	{
		try
		{
			if(!GD2Helper.checkInternets())
			{
				m_surfaceView.queueEvent(new Runnable()
				{
					@Override
					public void run()
					{
						priceQueryOver(false);
					}
				});
			}
			else
			{
				if (mInventory == null)
				{
					mInventory = mIabHelper.queryInventory(true, consumableInApps);
					
					for (String inapp : consumableInApps)
					{
						SkuDetails skuDetails = mInventory.getSkuDetails(inapp);
						
						if (skuDetails != null)
						{
							// Non-consumable prices below reuse the currency code read from the
							// last consumable that had details.
							inAppCurrencyCode = skuDetails.getPriceCurrencyCode();

							m_surfaceView.queueEvent(new Runnable()
							{
								@Override
								public void run()
								{
									// Amounts come from micros: 990000 becomes 0.99, so with code
									// USD the third argument is "USD0.99".
									setInAppPrice(skuDetails.getSku(), skuDetails.getPrice(), GD2Payment.inAppCurrencyCode + Double.toString((((float)skuDetails.getPriceAmountMicros())/1E06)), GD2Payment.inAppCurrencyCode, (((float)skuDetails.getPriceAmountMicros())/1E06));
								}
							});
							
							Log.d("in-app", "currency code: "
									+ inAppCurrencyCode);
						}

					}
					
					// This second query replaces the cached consumable inventory.
					mInventory = mIabHelper.queryInventory(true, nonConsumableInApps);
					
					for (String inapp : nonConsumableInApps)
					{
						SkuDetails skuDetails = mInventory.getSkuDetails(inapp);

						if (skuDetails != null)
						{
							m_surfaceView.queueEvent(new Runnable()
							{
								@Override
								public void run()
								{
									setInAppPrice(skuDetails.getSku(), skuDetails.getPrice(), GD2Payment.inAppCurrencyCode + Double.toString((((float)skuDetails.getPriceAmountMicros())/1E06)), GD2Payment.inAppCurrencyCode, (((float)skuDetails.getPriceAmountMicros())/1E06));
								}
							});
						}

					}
				}
				
				m_surfaceView.queueEvent(new Runnable()
				{
					@Override
					public void run()
					{
						priceQueryOver(true);
					}
				});
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			m_surfaceView.queueEvent(new Runnable()
			{
				@Override
				public void run()
				{
					priceQueryOver(false);
				}
			});
		}
	}

	/**
	 * Success leads to transactionCompleted and failure to transactionFailed; the call is ignored
	 * when no purchase is being processed.
	 */
	public static void validReceiptFinished(boolean success)
	{
		if(processingPurchase != null)
		{
			if(success)
			{
				transactionCompleted();
			}
			else
			{
				transactionFailed();
			}
		}
	}
	
	/**
	 * A consumable is consumed only when it matches processingPurchase, with the listener chosen
	 * by success; other consumable IDs get no report here. Non-consumables are reported directly:
	 * result 2 with response 0 on success, otherwise result 1 with 998.
	 */
	public static void validReceiptRestoreFinished(final boolean success, final String productID)
	{
		if(consumableInApps.contains(productID))
		{
			if(processingPurchase != null && processingPurchase.getSku().equals(productID))
			{
				m_activity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						Log.d("InApp Billing", "Purchase is consumable. Starting gear consumption.");
						mIabHelper.consumeAsync(processingPurchase, success ? GD2Payment.mConsumeFinishedListener : GD2Payment.mConsumeValidationFailedListener);
					}
				});
			}
		}
		else
		{
			runOnBackgroundThread(new Runnable()
			{
				@Override
				public void run()
				{
					completeTransactionOnGLThread(productID, success?2:1, 0, success?0:VALID_RECEIPT_RESTORE_FAILED);
				}
			});
		}
	}
}
