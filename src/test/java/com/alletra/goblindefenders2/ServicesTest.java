/*
 * Tests for ads, the Viber login and alarm notifications, each run against the app started by
 * NativeGame. Ad calls go through GD2Helper to the installed ads wrapper, and rewards come back as
 * recorded native calls. One test swaps in a proxy wrapper to check the order of the forwarded
 * activity callbacks. The notification tests send the alarm broadcast directly and then read what
 * the notification manager holds.
 */
package com.alletra.goblindefenders2;

import static com.alletra.goblindefenders2.NativeGame.app;
import static com.alletra.goblindefenders2.NativeGame.expect;
import static com.alletra.goblindefenders2.NativeGame.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.alletra.gd2utils.GD2Helper;
import com.alletra.gd2utils.IAdsWrapper;
import com.appodeal.ads.Appodeal;
import com.viber.defenders.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

	@Test
	public void adsShowAndTheRewardReachesTheGame() throws Exception {
		start();
		GD2Helper.ShowInterstitial("menu");
		assertFalse(Appodeal.isLoaded(Appodeal.INTERSTITIAL)); // shown, the next one is on its way

		assertTrue(GD2Helper.HaveRewardedVideo());
		GD2Helper.RequestRewardedVideo();
		// Requesting a video reports that one is available through the GL-thread callback, which
		// is recorded as OnAvailableRewardedVideoNative().
		expect("OnAvailableRewardedVideoNative()");
		GD2Helper.ShowRewardedVideo();
		expect("VideoRewardedNative()", "OnAvailableRewardedVideoNative()"); // the reward, then the next video loaded
	}

	@Test
	public void withNoVideoLoadedNothingIsShownOrReported() throws Exception {
		start();
		// The first show uses the video loaded at start-up and earns one reward, so none is loaded
		// afterwards. The second show finds nothing, and the request adds only the availability
		// call.
		GD2Helper.ShowRewardedVideo();
		assertFalse(GD2Helper.HaveRewardedVideo());
		GD2Helper.ShowRewardedVideo();
		GD2Helper.RequestRewardedVideo();
		expect("VideoRewardedNative()", "OnAvailableRewardedVideoNative()");
	}

	@Test
	public void activityResultAndLifecycleReachTheAdsWrapper() {
		ActivityController<GoblinDefenders> game = start();
		final List<String> calls = new ArrayList<String>();
		// The proxy records every method name and returns true for methods that return boolean, so
		// OnBackPressedCallback claims the back press; every other method gets null.
		GD2Helper.SetAdsWrapper((IAdsWrapper) Proxy.newProxyInstance(IAdsWrapper.class.getClassLoader(), new Class<?>[] {IAdsWrapper.class},
				(proxy, method, args) -> calls.add(method.getName()) && method.getReturnType() == boolean.class ? true : null));

		game.get().onActivityResult(5, Activity.RESULT_OK, null);
		game.get().onBackPressed();
		// restart drives onRestart and then onStart, which is why OnStartCallback comes right
		// after the first OnStopCallback in the expected list.
		game.pause().stop().restart().resume().pause().stop().destroy();

		assertFalse(game.get().isFinishing()); // the wrapper took the back press
		assertEquals(Arrays.asList("OnActivityResultCallback", "OnBackPressedCallback", "OnPauseCallback", "OnStopCallback",
				"OnStartCallback", "OnResumeCallback", "OnPauseCallback", "OnStopCallback", "OnDestroyCallback"), calls);
	}

	@Test
	public void viberLoginOpensViberAndTheCallbackGivesTheGameItsQuery() throws Exception {
		ActivityController<GoblinDefenders> game = start();
		GoblinDefenders.LoginViber("profile", "42");
		// The login opens a viber URI carrying app-id 1011 and the scope and identifier exactly as
		// given.
		assertEquals("viber://auth/?app-id=1011&scope=profile&identifier=42", shadowOf(game.get()).getNextStartedActivity().getDataString());

		Intent callback = new Intent(Intent.ACTION_VIEW, Uri.parse("vb1011://auth?token=abc&state=1")).addCategory(Intent.CATEGORY_BROWSABLE);
		// Checks that the manifest routes the browsable vb1011 callback to GoblinDefenders, then
		// delivers it as a new intent; the game is told only the URI's query string.
		assertEquals(GoblinDefenders.class.getName(), app().getPackageManager().resolveActivity(callback, 0).activityInfo.name);
		game.newIntent(callback);
		expect("OnViberLoginNative(token=abc&state=1)");
	}

	@Test
	public void withoutViberTheGameGetsNothingAndTheInstallLinkOpens() throws Exception {
		ActivityController<GoblinDefenders> game = start();
		Intent install = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.adjust.com/z45rue"));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = shadowOf(app().getPackageManager()).addActivityIfNotPresent(new ComponentName("org.example.browser", "Browser"));
		shadowOf(app().getPackageManager()).addResolveInfoForIntent(install, browser);
		// With checkActivities on, starting an intent that nothing resolves fails, so the viber
		// URI cannot open and only the registered browser link resolves.
		shadowOf((Application) app()).checkActivities(true);

		GoblinDefenders.LoginViber("profile", "42");
		assertEquals(install.getData(), shadowOf(game.get()).getNextStartedActivity().getData());
		// The game is told an empty login result.
		expect("OnViberLoginNative()");
	}

	static ShadowNotificationManager notifyWithId(String id) {
		// The broadcast goes straight to AlarmReceiver with the text and id extras, and idling the
		// looper lets it finish before the manager is read.
		app().sendBroadcast(new Intent(app(), AlarmReceiver.class).putExtra("str", "Your goblins are ready").putExtra("id", id));
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
	}

	@Test
	public void inTheBackgroundTheNotificationIsPosted() {
		start().pause();
		// The id extra "7" becomes notification id 7 and is also used as the group key.
		Notification notification = notifyWithId("7").getNotification(7);

		assertEquals(app().getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Your goblins are ready", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("7", notification.getGroup());
		// Tapping the notification opens the launcher SplashActivity, not the game activity
		// directly.
		assertEquals(SplashActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void whileVisibleOrWithBadIdNoNotification() {
		ActivityController<GoblinDefenders> game = start();
		// While the game is visible nothing is posted; once paused, an id that is not a number
		// also gives no notification.
		assertEquals(0, notifyWithId("7").size());
		game.pause();
		assertEquals(0, notifyWithId("tomorrow").size());
	}
}
