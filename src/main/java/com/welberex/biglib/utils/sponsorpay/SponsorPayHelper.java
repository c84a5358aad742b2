/*
 * Wraps the SponsorPay SDK behind static methods and static state shared by every caller. start
 * stores the activity and ids. Only when both the app id and the security token are non-empty does
 * it create the offer-wall and video currency listeners, start the SDK, ask for Brand Engage
 * offers and request earned coins. The Brand Engage listener keeps an offer flag and launch intent
 * current; isOffersAvailable and showEngagement read them, and onActivityResult clears the flag or
 * fetches coins when a launched screen returns. Each public Java method acts only when
 * isSponsorPayEnabled is true.
 */
package com.welberex.biglib.utils.sponsorpay;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.welberex.properties.WelberexProperties;
import com.sponsorpay.SponsorPay;
import com.sponsorpay.advertiser.SponsorPayAdvertiser;
import com.sponsorpay.publisher.SponsorPayPublisher;
import com.sponsorpay.publisher.currency.SPCurrencyServerErrorResponse;
import com.sponsorpay.publisher.currency.SPCurrencyServerListener;
import com.sponsorpay.publisher.currency.SPCurrencyServerSuccessfulResponse;
import com.sponsorpay.publisher.mbe.SPBrandEngageClient;
import com.sponsorpay.publisher.mbe.SPBrandEngageRequestListener;

public class SponsorPayHelper {
	
	/**
	 * onActivityResult uses these request codes to tell an engagement return from an offer-wall
	 * return; the engagement code is public so a host activity can recognise it too.
	 */
	public static final int ENGAGEMENT_REQUEST_CODE = 50002;
	private static final int OFFERWALL_REQUEST_CODE = 50001;

	
	private static final String TAG = "SponsorPayHelper";
	
	private static final String KEY_FOR_SPONSORPAY_APP_ID = "sponsorpay_app_id";
	private static final String KEY_FOR_SPONSORPAY_SECURITY_TOKEN = "sponsorpay_security_token";
	
	/**
	 * Set by start; while null, getAppId and getSecurityToken read the value from
	 * WelberexProperties on first use.
	 */
	private static String spAppId = null;
	private static String spSecurityToken = null;
	
	/**
	 * Null until isSponsorPayEnabled first runs, then fixed, so a later start with other ids does
	 * not re-evaluate it.
	 */
	private static Boolean isSponsorPayEnabled = null;
	
	/**
	 * Written by the Brand Engage listener and onActivityResult; isOffersAvailable and
	 * showEngagement need both the flag and a non-null intent.
	 */
	private static boolean areOffersAvailable = false;

	private static Intent brandEngageOffersActivityIntent = null;
	
	private static Activity mainActivity = null;
	
	/**
	 * Created only in start when enabled; while the offer-wall listener is null, requestNewCash
	 * does nothing.
	 */
	private static SPHelperCurrencyServerListener spCurrencyServerListener = null;
	private static SPHelperCurrencyServerListener fyberVideoServerListener = null;
	
	public static interface RewardListener {
		void onRewardReceived(double amount, String transactionId, boolean video);
		void onErrorOccured(String errorMessage, boolean video);
	}
	
	/**
	 * Receives the answer to each getIntentForMBEActivity request. Availability stores the launch
	 * intent and then calls the native onOffersAvailable; no offers and errors both clear the
	 * intent, so showEngagement does nothing.
	 */
	private static SPBrandEngageRequestListener spBrandEngageRequestListener = new SPBrandEngageRequestListener() {
		
		@Override
		public void onSPBrandEngageOffersNotAvailable() {
			areOffersAvailable = false;
			brandEngageOffersActivityIntent = null;
		}
		
		@Override
		public void onSPBrandEngageOffersAvailable(Intent spBrandEngageActivityIntent) {
			areOffersAvailable = true;
			brandEngageOffersActivityIntent = spBrandEngageActivityIntent;
			SponsorPayHelper.onOffersAvailable();
		}
		
		@Override
		public void onSPBrandEngageError(String errorMessage) {
			areOffersAvailable = false;
			brandEngageOffersActivityIntent = null;
			Log.w(TAG, "SponsorPay Brand Engage error: " + errorMessage);
			//offer walls just wont be shown
		}
		
	};
	
	/**
	 * Loads the property sources first so getAppId and getSecurityToken can read the ids from
	 * them.
	 */
	public static void start(Activity activity, String userId, RewardListener rewListener) {
		
		WelberexProperties.loadProperties(activity);
		
		start(activity, getAppId(), getSecurityToken(), userId, rewListener);
	}
	
	public static void start(Activity activity, String appId, String securityToken, String userId, RewardListener rewListener) {
		
		mainActivity = activity;
		
		// A null id falls back to properties in getAppId; an empty string does not, and gives a
		// disabled state if that state is not yet cached.
		spAppId = appId;
		spSecurityToken = securityToken;
		
		if (isSponsorPayEnabled()) {
			spCurrencyServerListener = new SPHelperCurrencyServerListener(rewListener, false);
			fyberVideoServerListener = new SPHelperCurrencyServerListener(rewListener, true);
			
			SponsorPay.start(getAppId(), userId, getSecurityToken(), activity);
			
			// Starts the first Brand Engage request; the answer comes through
			// spBrandEngageRequestListener, and video rewards go to the listener created with
			// video set to true.
			SponsorPayPublisher.getIntentForMBEActivity(
					activity, spBrandEngageRequestListener, fyberVideoServerListener);
			
			requestNewCash(activity);
		}
		
	}
	
	/**
	 * Adapts SDK currency callbacks to RewardListener, tagging each with whether it came from
	 * video; with a null RewardListener both callbacks do nothing.
	 */
	private static class SPHelperCurrencyServerListener implements SPCurrencyServerListener {

		private RewardListener rewardListener = null;
		private boolean video = false;
		
		public SPHelperCurrencyServerListener(RewardListener rewListener, boolean vid) {
			rewardListener = rewListener;
			video = vid;
		}
		
		@Override
		public void onSPCurrencyServerError(SPCurrencyServerErrorResponse errorResponse) {
			// Joins code, type and message, so code E1, type T and message M give "E1. T:M".
			if (rewardListener != null) rewardListener.onErrorOccured(errorResponse.getErrorCode()+". "+errorResponse.getErrorType()+":"+errorResponse.getErrorMessage(), video);
		}

		@Override
		public void onSPCurrencyDeltaReceived(SPCurrencyServerSuccessfulResponse successResponse) {
			if (rewardListener != null) rewardListener.onRewardReceived(successResponse.getDeltaOfCoins(), successResponse.getLatestTransactionId(), video);
		}
		
	}
	
	/*
	 *  Asks the currency server for coins earned since the last request.
	 */
	public static void requestNewCash(Context context) {
		if (isSponsorPayEnabled() && spCurrencyServerListener != null) {
			SponsorPayPublisher.requestNewCoins(context, spCurrencyServerListener);
		}
	}
	
	/*
	 *  Requests new Brand Engage offers if the client is able to request them.
	 */
	public static void requestNewEngagement() {
		// The flag is cleared before asking, so isOffersAvailable reports false until the listener
		// answers; the request uses the activity stored by start.
		if (isSponsorPayEnabled() && SPBrandEngageClient.INSTANCE.canRequestOffers()) {
			areOffersAvailable = false;
			SponsorPayPublisher.getIntentForMBEActivity(
					mainActivity, spBrandEngageRequestListener, fyberVideoServerListener);
		}
	}
	
	public static void showOfferwall(final Activity activity) {
		if (isSponsorPayEnabled()) {
			// The intent is built on the calling thread and only the launch is posted to the UI
			// thread.
			final Intent offerWallIntent = SponsorPayPublisher.getIntentForOfferWallActivity(activity.getApplicationContext(), true);
			activity.runOnUiThread(new Runnable(){
				public void run() {
					activity.startActivityForResult(offerWallIntent, OFFERWALL_REQUEST_CODE);
				}
				
			});
		}
	}
	
	public static void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
		if (isSponsorPayEnabled()) {
			// A return from the offer wall triggers a coin request; a return from an engagement
			// clears the flag, so showEngagement launches nothing until a new request reports
			// offers.
			if (requestCode==OFFERWALL_REQUEST_CODE) {
				requestNewCash(context);
			} else if (requestCode==ENGAGEMENT_REQUEST_CODE) {
				areOffersAvailable = false;
			}
		}
	}
	
	public static boolean isOffersAvailable() {
		boolean result = false;
		if (isSponsorPayEnabled() && areOffersAvailable && brandEngageOffersActivityIntent != null) result = true;
		return result;
	}

	/**
	 * Declared native, so its body comes from a loaded native library; it runs after each
	 * offers-available callback.
	 */
	public static native void onOffersAvailable();
	
	/**
	 * Launches with ENGAGEMENT_REQUEST_CODE, so the flag is only cleared if the host forwards the
	 * result to onActivityResult.
	 */
	public static void showEngagement(Activity context) {
		if (isSponsorPayEnabled() && areOffersAvailable && brandEngageOffersActivityIntent!=null) {
			context.startActivityForResult(brandEngageOffersActivityIntent, ENGAGEMENT_REQUEST_CODE);
		}
	}
	
	/**
	 * getProperty returns an empty string, not null, for a missing key, so the first lookup result
	 * is cached and never read again.
	 */
	private static String getAppId(){
		if (spAppId==null) {
			spAppId = WelberexProperties.getProperty(KEY_FOR_SPONSORPAY_APP_ID);
		}
		return spAppId;
	}
	
	private static String getSecurityToken(){
		if (spSecurityToken==null) {
			spSecurityToken = WelberexProperties.getProperty(KEY_FOR_SPONSORPAY_SECURITY_TOKEN);
		}
		return spSecurityToken;
	}

	/**
	 * Checks whether SponsorPay SDK enabled (correct ids specified or not)
	 * @return whether SponsorPay SDK enabled or not 
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private static boolean isSponsorPayEnabled() {
		// Example: an app id of "" gives false, while two non-empty ids give true; the result is
		// cached on the first call.
		if (isSponsorPayEnabled==null) {
			if (!getAppId().isEmpty()  && !getSecurityToken().isEmpty()) {
				isSponsorPayEnabled = true;
			} else {
				isSponsorPayEnabled = false;
			}
		}
		return isSponsorPayEnabled;
	}
	
	/**
	 * Removes thank you notification & messages from showing up
	 */
	public static void disableThanksNotification() {
		if (isSponsorPayEnabled()) SPBrandEngageClient.INSTANCE.setShowRewardsNotification(false);
	}
	
	/**
	 * Enables thank you notification & messages to show
	 */
	public static void enableThanksNotification() {
		if (isSponsorPayEnabled()) SPBrandEngageClient.INSTANCE.setShowRewardsNotification(true);
	}
	
	/**
	 * Removes coins reward notification from showing up
	 */
	public static void disableRewardNotification() {
		if (isSponsorPayEnabled()) SponsorPayPublisher.displayNotificationForSuccessfullCoinRequest(false);
	}
	
	/**
	 * Enables coins reward notification to appear
	 */
	public static void enableRewardNotification() {
		if (isSponsorPayEnabled()) SponsorPayPublisher.displayNotificationForSuccessfullCoinRequest(true);
	}
	
	/**
	 * Reports Action completion.
	 * @param actionId is a unique identifier of the performed action
	 */
	public static void reportActionCompleted(String actionId){
		if (isSponsorPayEnabled()) SponsorPayAdvertiser.reportActionCompletion(actionId);
	}
	
}
