/*
 * Static wrapper that forwards Chartboost lifecycle and ad calls only when the loaded properties
 * contain a nonempty app id and app signature; otherwise every method does nothing and
 * onBackPressed returns false. onCreate is the only method that loads the properties, and it does
 * so before the check.
 */
package com.welberex.biglib.utils.chartboost;

import android.app.Activity;

import com.welberex.properties.WelberexProperties;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;

public class ChartboostHelper {

	private static final String KEY_FOR_CHARTBOOST_APP_ID = "chartboost_app_id";
	private static final String KEY_FOR_CHARTBOOST_APP_SIGNATURE = "chartboost_app_signature";
	private static boolean areChartboostKeysChecked = false;
	private static boolean isChartboostEnabled = false; // This boolean is to check if app id and app signature for chartboost exist.

	public static void onCreate(final Activity activity, final ChartboostDelegate cbDelegate) {
		WelberexProperties.loadProperties(activity);

		if (isChartboostEnabled()) {
			// The SDK is started with the stored keys before the delegate and impression settings
			// are applied and before Chartboost.onCreate is forwarded.
			Chartboost.startWithAppId(activity, getAppId(), getAppSignature());
			if (cbDelegate != null) { // If user decide to use callbacks from Chartboost, then we will set that
				// as delegate.
				Chartboost.setDelegate(cbDelegate);
			}
			Chartboost.setImpressionsUseActivities(true);
			Chartboost.onCreate(activity);
		}
	}

	public static void onStart(final Activity activity) {
		if (isChartboostEnabled()) {
			Chartboost.onStart(activity);
		}
	}

	public static void onResume(final Activity activity) {
		if (isChartboostEnabled()) {
			Chartboost.onResume(activity);
		}
	}

	public static void onPause(final Activity activity) {
		if (isChartboostEnabled()) {
			Chartboost.onPause(activity);
		}
	}

	public static void onStop(final Activity activity) {
		if (isChartboostEnabled()) {
			Chartboost.onStop(activity);
		}
	}

	public static void onDestroy(final Activity activity) {
		if (isChartboostEnabled()) {
			Chartboost.onDestroy(activity);
		}
	}

	public static boolean onBackPressed() {
		// When disabled this reports false without touching the SDK; otherwise it passes on
		// Chartboost's own answer.
		return isChartboostEnabled() ? Chartboost.onBackPressed() : false;
	}

	/**
	 * Show and cache calls take a location name and are dropped silently when the keys are
	 * missing.
	 */
	public static void showInterstitial(final String location) {
		if (isChartboostEnabled()) {
			Chartboost.showInterstitial(location);
		}
	}

	public static void showRewardedVideo(final String location) {
		if (isChartboostEnabled()) {
			Chartboost.showRewardedVideo(location);
		}
	}

	public static void showMoreApps(final String location) {
		if (isChartboostEnabled()) {
			Chartboost.showMoreApps(location);
		}
	}

	public static void cacheInterstitial(final String location) {
		if (isChartboostEnabled()) {
			Chartboost.cacheInterstitial(location);
		}
	}

	public static void cacheRewardedVideo(final String location) {
		if (isChartboostEnabled()) {
			Chartboost.cacheRewardedVideo(location);
		}
	}

	public static void cacheMoreApps(final String location) {
		if (isChartboostEnabled()) {
			Chartboost.cacheMoreApps(location);
		}
	}

	/**
	 * Both keys are read from the properties on every call rather than cached here.
	 */
	private static String getAppId() {
		return WelberexProperties.getProperty(KEY_FOR_CHARTBOOST_APP_ID);
	}

	private static String getAppSignature() {
		return WelberexProperties.getProperty(KEY_FOR_CHARTBOOST_APP_SIGNATURE);
	}

	/**
	 * Check properties file (where we keep secured keys) if it contains app_id and signature
	 */
	private static boolean isChartboostEnabled() {
		// The check runs whenever areChartboostKeysChecked is false, and both keys must be
		// nonempty: for example, an id with an empty signature leaves Chartboost disabled, so
		// every wrapper above does nothing.
		if (!areChartboostKeysChecked) {
			if (!getAppId().isEmpty() && !getAppSignature().isEmpty()) {
				isChartboostEnabled = true;
			} else {
				isChartboostEnabled = false;
			}
		}
		return isChartboostEnabled;
	}

}
