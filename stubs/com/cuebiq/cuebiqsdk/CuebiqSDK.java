package com.cuebiq.cuebiqsdk;

import android.content.Context;

/**
 * Stand-in for the Cuebiq SDK (a location ads service); it only records that it was initialised.
 */
public class CuebiqSDK {

	public static boolean initialized;

	public static void initialize(Context context, String appKey) {
		initialized = true;
	}
}
