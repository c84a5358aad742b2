/*
 * Declares what an ad integration implements: interstitials by placement ID, an offerwall,
 * checking, requesting and showing rewarded video, and callbacks matching activity lifecycle, back
 * press and activity results.
 */
package com.alletra.gd2utils;

import android.content.Intent;

public interface IAdsWrapper
{
	public abstract void QueryGear();
	public abstract void ShowInterstitial(String placementId);
	public abstract boolean OnBackPressedCallback();
	public abstract void ShowOfferwall();
	public abstract void GotGear();
	public abstract void OnResumeCallback();
	public abstract void OnPauseCallback();
	public abstract void OnStartCallback();
	public abstract void OnStopCallback();
	public abstract void OnDestroyCallback();
	public abstract void OnActivityResultCallback(int requestCode, int resultCode, Intent data);
	public abstract boolean HaveRewardedVideo();
	public abstract void RequestRewardedVideo();
	public abstract void ShowRewardedVideo();
}
