/*
 * The main activity. On create it installs AppodealWrapper as the ads backend, stores itself in
 * the static me so static methods can reach it, and requests location and phone-state permissions.
 * Activity results go first to GD2Payment and reach the base class and GD2Helper only when payment
 * does not consume them. LoginViber sends a login deep link, and the result comes back through
 * onNewIntent, which passes it to native code on the GL thread.
 */
package com.alletra.goblindefenders2;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.alletra.gd2utils.GD2Helper;
import com.alletra.gd2utils.GD2Payment;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class GoblinDefenders extends GooglePlayActivity  {

	/**
	 * Set in onCreate; LoginViber and onNewIntent rely on it, so they must run after onCreate.
	 */
	static GoblinDefenders me;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		AppodealWrapper ads = new AppodealWrapper(this);
		GD2Helper.SetAdsWrapper(ads);
		me = this;

		List<String> perms = new ArrayList<>();
		perms.add("android.permission.ACCESS_FINE_LOCATION");
		perms.add("android.permission.READ_PHONE_STATE");
		GD2Helper.RequestDangerPermissions(perms);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!GD2Payment.onActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
			GD2Helper.OnActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		Uri newIntentData = intent.getData();
		if (newIntentData != null) {
			String scheme = newIntentData.getScheme();
			// Only this scheme is handled; its raw query string is passed on unchanged.
			if (scheme.equals("vb1011")) {
				final String result = newIntentData.getQuery();
				// The result is handed to native code on the GL thread, not the calling thread.
				me.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						OnViberLoginNative(result);
					}
				});
			}
		}
	}

	private static native void OnViberLoginNative(String loginResult);

	public static void LoginViber(String permissions, String identifier) {
		// The values are inserted as given; for example, permissions "a" and identifier "x" give
		// "...scope=a&identifier=x".
		String deeplink = "viber://auth/?app-id=1011&scope=" + permissions + "&identifier=" + identifier;
		try {
			Intent loginIntent = new Intent("android.intent.action.VIEW", Uri.parse(deeplink));
			loginIntent.addCategory("android.intent.category.BROWSABLE");
			loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			me.startActivity(loginIntent);

			// Viber app is installed and successfully redirected the user
		} catch (ActivityNotFoundException e) {
			// When no app can handle the link, native code receives an empty string, and a
			// fallback page is opened in its place.
			me.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					OnViberLoginNative("");
				}
			});
			GD2Helper.openUrl("https://app.adjust.com/z45rue");

			// Viber app is not installed
		}
	}
}
