package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AppsFlyer SDK's static event call; it sends nothing, it keeps and logs the events.
 */
public class AppsFlyerLib {

	public static final List<String> events = new ArrayList<String>();

	public static void sendTrackingWithEvent(Context context, String devKey, String eventName, String eventValue) {
		events.add(eventName + "=" + eventValue);
		Log.d("AppsFlyer", "event " + eventName + "=" + eventValue);
	}
}
