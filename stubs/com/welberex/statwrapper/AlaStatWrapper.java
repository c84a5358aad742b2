package com.welberex.statwrapper;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the statistics library; it sends nothing, it keeps and logs the revenue events.
 */
public class AlaStatWrapper {

	public static final List<String> revenues = new ArrayList<String>();

	/** amount is in hundredths of the currency, e.g. 499 for 4.99 */
	public static void revenueTracking(String currency, int amount) {
		revenues.add(currency + " " + amount);
		Log.d("AlaStatWrapper", "revenue " + currency + " " + amount);
	}
}
