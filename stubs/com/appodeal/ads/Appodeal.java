package com.appodeal.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Appodeal ad network SDK; no network is asked and no ad is drawn. An asked ad
 * type is loaded once the main looper runs, as a network's answer comes later. A shown ad is used
 * up and the next one loads; a shown rewarded video reports shown, finished and closed.
 */
public class Appodeal {

	public static final int INTERSTITIAL = 1;
	public static final int REWARDED_VIDEO = 128;

	private static int loadedTypes;
	private static RewardedVideoCallbacks rewardedVideoCallbacks;

	public static void initialize(Activity activity, String appKey, int adTypes) {
		loadedTypes = 0;
		load(adTypes);
	}

	public static void setRewardedVideoCallbacks(RewardedVideoCallbacks callbacks) {
		rewardedVideoCallbacks = callbacks;
	}

	public static boolean isLoaded(int adTypes) {
		return (loadedTypes & adTypes) == adTypes;
	}

	public static boolean show(Activity activity, int adTypes) {
		if (!isLoaded(adTypes))
			return false;

		loadedTypes &= ~adTypes;
		if ((adTypes & REWARDED_VIDEO) != 0 && rewardedVideoCallbacks != null) {
			rewardedVideoCallbacks.onRewardedVideoShown();
			rewardedVideoCallbacks.onRewardedVideoFinished(1, "reward");
			rewardedVideoCallbacks.onRewardedVideoClosed();
		}
		load(adTypes);
		return true;
	}

	private static void load(final int adTypes) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				loadedTypes |= adTypes;
				if ((adTypes & REWARDED_VIDEO) != 0 && rewardedVideoCallbacks != null)
					rewardedVideoCallbacks.onRewardedVideoLoaded();
			}
		});
	}
}
