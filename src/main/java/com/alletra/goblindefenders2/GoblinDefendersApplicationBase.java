package com.alletra.goblindefenders2;

import android.app.Application;

/**
 * Keeps whether the game's activity is visible, for AlarmReceiverBase.
 */
public class GoblinDefendersApplicationBase extends Application {

	private static boolean activityVisible;

	public static boolean isActivityVisible() {
		return activityVisible;
	}

	public static void activityResumed() {
		activityVisible = true;
	}

	public static void activityPaused() {
		activityVisible = false;
	}
}
