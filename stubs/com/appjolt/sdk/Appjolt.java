package com.appjolt.sdk;

import android.content.Context;

/**
 * Stand-in for the Appjolt SDK (an engagement service); it only records that it was initialised.
 */
public class Appjolt {

	public static boolean initialized;

	public static void init(Context context) {
		initialized = true;
	}
}
