package com.alletra.gd2utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.alletra.goblindefenders2.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

/**
 * Static bridge between the native game and the activity: device queries, analytics, and the ads
 * wrapper. Native methods are only called through m_surfaceView.queueEvent, so they run on the GL
 * thread, as in GD2Payment.
 */
public class GD2Helper
{
	private static Activity m_activity;
	private static GLSurfaceView m_surfaceView;
	private static IAdsWrapper m_adsWrapper;
	private static Tracker m_tracker;

	/**
	 * Called from the activity's onCreate, before the game calls anything here.
	 */
	public static void Init(Activity activity, GLSurfaceView surfaceView)
	{
		m_activity = activity;
		m_surfaceView = surfaceView;
	}

	public static void SetAdsWrapper(IAdsWrapper adsWrapper)
	{
		m_adsWrapper = adsWrapper;
	}

	public static String bundleID()
	{
		return m_activity.getPackageName();
	}

	public static List<String> getAccountNames()
	{
		List<String> names = new ArrayList<String>();
		for (Account account : AccountManager.get(m_activity).getAccountsByType("com.google"))
		{
			names.add(account.name);
		}
		return names;
	}

	public static boolean checkInternets()
	{
		ConnectivityManager cm = (ConnectivityManager) m_activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		return network != null && network.isConnected();
	}

	public static synchronized Tracker GetGATracker()
	{
		if (m_tracker == null)
		{
			m_tracker = GoogleAnalytics.getInstance(m_activity).newTracker(m_activity.getString(R.string.ga_tracking_id));
		}
		return m_tracker;
	}

	public static boolean IsAnalyticsEnabled()
	{
		return !GoogleAnalytics.getInstance(m_activity).getAppOptOut();
	}

	public static void openUrl(String url)
	{
		m_activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/**
	 * Asks at run time only for the permissions that are not granted yet.
	 */
	public static void RequestDangerPermissions(List<String> permissions)
	{
		List<String> missing = new ArrayList<String>();
		for (String permission : permissions)
		{
			if (ContextCompat.checkSelfPermission(m_activity, permission) != PackageManager.PERMISSION_GRANTED)
			{
				missing.add(permission);
			}
		}
		if (!missing.isEmpty())
		{
			ActivityCompat.requestPermissions(m_activity, missing.toArray(new String[0]), 0);
		}
	}

	// Called by the game; each hands on to the ads wrapper's method of the same name.

	public static void ShowInterstitial(String placementId)
	{
		m_adsWrapper.ShowInterstitial(placementId);
	}

	public static void ShowOfferwall()
	{
		m_adsWrapper.ShowOfferwall();
	}

	public static void QueryGear()
	{
		m_adsWrapper.QueryGear();
	}

	public static void GotGear()
	{
		m_adsWrapper.GotGear();
	}

	public static boolean HaveRewardedVideo()
	{
		return m_adsWrapper.HaveRewardedVideo();
	}

	public static void RequestRewardedVideo()
	{
		m_adsWrapper.RequestRewardedVideo();
	}

	public static void ShowRewardedVideo()
	{
		m_adsWrapper.ShowRewardedVideo();
	}

	// The activity's result and lifecycle, handed on to the ads wrapper.

	public static void OnActivityResult(int requestCode, int resultCode, Intent data)
	{
		m_adsWrapper.OnActivityResultCallback(requestCode, resultCode, data);
	}

	/**
	 * Returns true when the ads wrapper took the back press.
	 */
	public static boolean OnBackPressed()
	{
		return m_adsWrapper.OnBackPressedCallback();
	}

	public static void OnStart()
	{
		m_adsWrapper.OnStartCallback();
	}

	public static void OnResume()
	{
		m_adsWrapper.OnResumeCallback();
	}

	public static void OnPause()
	{
		m_adsWrapper.OnPauseCallback();
	}

	public static void OnStop()
	{
		m_adsWrapper.OnStopCallback();
	}

	public static void OnDestroy()
	{
		m_adsWrapper.OnDestroyCallback();
	}

	// Called by the ads wrapper; each tells the game on the GL thread.

	private static native void VideoRewardedNative();

	private static native void OnAvailableRewardedVideoNative();

	public static void VideoRewardedCallback()
	{
		m_surfaceView.queueEvent(new Runnable()
		{
			@Override
			public void run()
			{
				VideoRewardedNative();
			}
		});
	}

	public static void OnAvailableRewardedVideoCallback()
	{
		m_surfaceView.queueEvent(new Runnable()
		{
			@Override
			public void run()
			{
				OnAvailableRewardedVideoNative();
			}
		});
	}
}
