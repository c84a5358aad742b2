/*
 * Robolectric shadows replace native methods of GD2Payment, GD2Helper and GoblinDefenders, so
 * every call the Java side makes into the game is written as text, such as
 * completeTransaction(gems_small,0,0,0), into the shared list told. Tests prepare the billing stub
 * with stockStore and addGoogleAccount, bring the app up with start, and then use expect to wait
 * for the recorded calls and compare them.
 */
package com.alletra.goblindefenders2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.alletra.gd2utils.GD2Helper;
import com.alletra.gd2utils.GD2Payment;
import com.android.util.IabHelper;
import com.viber.defenders.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Starts the app as a device would and records what the native game is told. */
public class NativeGame {

	/**
	 * Synchronized so that calls recorded on another thread can be added while expect polls the
	 * list's size and copies it.
	 */
	static final List<String> told = Collections.synchronizedList(new ArrayList<String>());

	static void tell(String call, Object... args) {
		// Arguments are joined by commas with no spaces: tell("priceQueryOver", true) records
		// priceQueryOver(true), and a call with no arguments records Name().
		StringBuilder text = new StringBuilder(call).append('(');
		for (int i = 0; i < args.length; i++)
			text.append(i > 0 ? "," : "").append(args[i]);
		told.add(text.append(')').toString());
	}

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The launcher's SplashActivity opens GoblinDefenders, which is brought up to resumed; what start-up told the game is forgotten. */
	static ActivityController<GoblinDefenders> start() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
		// The intent that SplashActivity started is reused, so GoblinDefenders is built from
		// exactly what the launcher sent.
		ActivityController<GoblinDefenders> game = Robolectric.buildActivity(GoblinDefenders.class, shadowOf(splash).getNextStartedActivity()).setup();
		// Runs work posted to the main looper during start-up, such as the billing stub's setup
		// callback, so that it is recorded before the list is cleared.
		shadowOf(Looper.getMainLooper()).idle();
		told.clear();
		return game;
	}

	static void addGoogleAccount() {
		// The account type is com.google, the type the billing stub and GD2Helper.getAccountNames
		// look for.
		shadowOf(AccountManager.get(app())).addAccount(new Account("player@example.com", "com.google"));
	}

	static void stockStore() throws Exception {
		IabHelper.addProduct(app(), "gems_small", "$0.99", "USD", 990000);
		IabHelper.addProduct(app(), "gems_large", "$4.99", "USD", 4990000);
		IabHelper.addProduct(app(), "no_ads", "$1.99", "USD", 1990000);
	}

	/** Waits for the game to be told these calls, in any order, then forgets them. */
	static void expect(String... calls) throws InterruptedException {
		// Polls at most 300 times, sleeping 10 ms each time, which is about three seconds. Each
		// pass idles the main looper so posted work runs, and the loop stops early once as many
		// calls as expected are recorded. The idle after the loop catches any late work before the
		// comparison.
		for (int i = 0; i < 300 && told.size() < calls.length; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
		List<String> expected = new ArrayList<String>(Arrays.asList(calls));
		List<String> actual = new ArrayList<String>(told);
		// Sorting both lists ignores the order of the calls but not their count, so a missing,
		// extra or duplicate call still fails the assertion.
		Collections.sort(expected);
		Collections.sort(actual);
		assertEquals(expected, actual);
		told.clear();
	}

	@Implements(GD2Payment.class)
	public static class ShadowGD2Payment {
		@Implementation
		protected static void completeTransaction(String productID, int result, int amount, int googleResponse) {
			tell("completeTransaction", productID, result, amount, googleResponse);
		}

		@Implementation
		protected static void validReceiptNative(String bundleID, String jsonReceipt, String signature, String productID, boolean restore) {
			// The receipt JSON and signature are left out of the record because they change with
			// every purchase; only the bundle, product and restore flag are compared.
			tell("validReceiptNative", bundleID, productID, restore);
		}

		@Implementation
		protected static void priceQueryOver(boolean success) {
			tell("priceQueryOver", success);
		}

		@Implementation
		protected static void setInAppPrice(String product, String localPrice, String title, String code, double price) {
			tell("setInAppPrice", product, localPrice, title, code, price);
		}
	}

	@Implements(GD2Helper.class)
	public static class ShadowGD2Helper {
		@Implementation
		protected static void VideoRewardedNative() {
			tell("VideoRewardedNative");
		}

		@Implementation
		protected static void OnAvailableRewardedVideoNative() {
			tell("OnAvailableRewardedVideoNative");
		}
	}

	@Implements(GoblinDefenders.class)
	public static class ShadowGoblinDefenders extends ShadowActivity {
		@Implementation
		protected static void OnViberLoginNative(String loginResult) {
			tell("OnViberLoginNative", loginResult);
		}
	}
}
