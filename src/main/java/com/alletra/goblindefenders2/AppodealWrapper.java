/*
 * Implements the ads interface with Appodeal, which the constructor sets up for interstitials and
 * rewarded video. The callbacks set here report loaded and finished rewarded videos to GD2Helper.
 * The lifecycle, offerwall and gear methods do nothing, and back presses are never consumed.
 */
package com.alletra.goblindefenders2;

import android.app.Activity;
import android.content.Intent;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.RewardedVideoCallbacks;
import com.alletra.gd2utils.GD2Helper;
import com.alletra.gd2utils.IAdsWrapper;

public class AppodealWrapper implements IAdsWrapper {
	Activity m_activity;
	
	public AppodealWrapper (Activity activity){
		m_activity = activity;
		
		// Both ad types are combined with a bitwise OR in a single initialization, which runs
		// before any show call.
		Appodeal.initialize(m_activity, BuildConfig.APPODEAL_APIKEY, Appodeal.INTERSTITIAL | Appodeal.REWARDED_VIDEO);
		
		Appodeal.setRewardedVideoCallbacks(new RewardedVideoCallbacks() {
			
			@Override
			public void onRewardedVideoShown() {
			}
			
			@Override
			public void onRewardedVideoLoaded() {
				// Tells native code a video can be offered.
				GD2Helper.OnAvailableRewardedVideoCallback();
			}
			
			@Override
			public void onRewardedVideoFinished(int amount, String name) {
				// Grants the reward whatever amount and name are passed in.
				GD2Helper.VideoRewardedCallback();		
			}
			
			@Override
			public void onRewardedVideoFailedToLoad() {
			}
			
			@Override
			public void onRewardedVideoClosed() {
			}
		});
	}

	@Override
	public void ShowInterstitial(String anchor) {
		m_activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Appodeal.show(m_activity, Appodeal.INTERSTITIAL);		
			}
		});
		
	}

	@Override
	public boolean OnBackPressedCallback() {
		// Returning false leaves back handling to the activity.
		return false;
	}

	@Override
	public void OnResumeCallback() {
	}

	@Override
	public void OnDestroyCallback() {
		
	}

	@Override
	public void OnStopCallback() {	
	}

	@Override
	public void OnPauseCallback() {
	}

	@Override
	public void OnStartCallback() {
	}

	@Override
	public void OnActivityResultCallback(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void QueryGear() {
	}

	@Override
	public void GotGear() {
	}

	@Override
	public boolean HaveRewardedVideo() {
		return Appodeal.isLoaded(Appodeal.REWARDED_VIDEO);
	}

	@Override
	public void RequestRewardedVideo() {
		// Sends no load request. If a video is already loaded, availability is reported at once;
		// otherwise onRewardedVideoLoaded reports it later.
		if (HaveRewardedVideo())
			GD2Helper.OnAvailableRewardedVideoCallback();		
	}

	@Override
	public void ShowRewardedVideo() {
		m_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Appodeal.show(m_activity, Appodeal.REWARDED_VIDEO);			
			}
		});		
	}

	@Override
	public void ShowOfferwall() {		
	}	
}
