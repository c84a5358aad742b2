/*
 * Implements the ads interface with two helpers. ChartboostHelper shows interstitials and follows
 * the activity lifecycle, while SponsorPayHelper provides rewarded videos and the offerwall.
 * Rewards arrive through the RewardListener methods and are reported to GD2Helper. Non-video
 * amounts build up in reward until GotGear clears them, so QueryGear can report an unclaimed total
 * again. Calls that show UI are posted to the activity's UI thread.
 */
package com.alletra.gd2utils;

import android.app.Activity;
import android.content.Intent;

import com.welberex.biglib.utils.chartboost.ChartboostHelper;
import com.welberex.biglib.utils.sponsorpay.SponsorPayHelper;
import com.chartboost.sdk.ChartboostDelegate;

public class SponsorpayAdsWrapper implements IAdsWrapper, SponsorPayHelper.RewardListener {
	
	Activity m_activity;
	
	public SponsorpayAdsWrapper (Activity activity){
		m_activity = activity;
		
		// The empty delegate leaves every Chartboost callback at its default behaviour.
		ChartboostHelper.onCreate(m_activity, new ChartboostDelegate(){
			
		});
	}

	
	@Override
	public void ShowInterstitial(final String anchor) {
		m_activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				ChartboostHelper.showInterstitial(anchor);				
			}
		});
	}

	@Override
	public boolean OnBackPressedCallback() {
		return ChartboostHelper.onBackPressed();		
	}

	@Override
	public void OnResumeCallback() {
		ChartboostHelper.onResume(m_activity);
	}

	@Override
	public void OnDestroyCallback() {
		ChartboostHelper.onDestroy(m_activity);
		
	}

	@Override
	public void OnPauseCallback() {
		ChartboostHelper.onPause(m_activity);		
	}

	@Override
	public void OnStopCallback() {
		ChartboostHelper.onStop(m_activity);		
	}

	@Override
	public void OnStartCallback() {
		// Starts SponsorPayHelper on every onStart, using the device ID and this listener. Its
		// notifications are then turned off, so rewards reach the game only through the callbacks
		// below.
		SponsorPayHelper.start(m_activity, "", "", GD2Helper.getDeviceID(), this);
		SponsorPayHelper.disableRewardNotification();
		SponsorPayHelper.disableThanksNotification();
		ChartboostHelper.onStart(m_activity);
	}

	@Override
	public void OnActivityResultCallback(int requestCode, int resultCode, Intent data) {
		// Only an aborted or error status reports a video error; a missing status does nothing.
		// Every result is still passed to SponsorPayHelper below, whatever its codes are.
		if (resultCode == Activity.RESULT_OK) {
			// engagement (rewarded video) activity result
			if (requestCode == 50002) {
				String status = data.getStringExtra("ENGAGEMENT_STATUS");
				if (status != null) {
					if ((status.equals("CLOSE_ABORTED") || status.equals("ERROR")))
						GD2Helper.VideoErrorCallback();				
				}				
			}
		}
		SponsorPayHelper.onActivityResult(m_activity, requestCode, resultCode, data);		
	}


	@Override
	public void onErrorOccured(String errorMessage, boolean video) {
		GD2Helper.VideoErrorCallback();
	}


	/**
	 * Running total of non-video rewards not yet acknowledged by GotGear.
	 */
	int reward = 0;
	
	@Override
	public void onRewardReceived(double amount, String transactionId, boolean video) {
		// Fractional amounts are cut off, so 2.7 adds 2. Each non-video reward reports the running
		// total: rewards of 5 then 3 report 5 then 8, unless GotGear runs between them.
		if (!video)
			reward += (int) amount;
		
		if (video)
			GD2Helper.VideoRewardedCallback();
		else
			GD2Helper.AddGearOfferwallCallback(reward);
	}
	
	@Override
	public void QueryGear() {
		// Reports the current total again; this is 0 right after GotGear.
		GD2Helper.AddGearOfferwallCallback(reward);		
	}

	@Override
	public void GotGear() {
		reward = 0;
	}


	@Override
	public boolean HaveRewardedVideo() {
		// Uses SponsorPayHelper's offer availability as the answer.
		return SponsorPayHelper.isOffersAvailable();
	}


	@Override
	public void RequestRewardedVideo() {
		m_activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				SponsorPayHelper.requestNewEngagement();				
			}
		});
	}


	@Override
	public void ShowRewardedVideo() {
		m_activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				SponsorPayHelper.showEngagement(m_activity);				
			}
		});		
	}


	@Override
	public void ShowOfferwall() {
		m_activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				SponsorPayHelper.showOfferwall(m_activity);			
			}
		});
	}

}
