/*
 * Checks what launching through SplashActivity leaves behind: the application class, the SDK
 * initialisation flags, the engine's surface type, one bound service connection and the run-time
 * permission request. The second test shows that permissions already granted are left out of the
 * request.
 */
package com.alletra.goblindefenders2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.appjolt.sdk.Appjolt;
import com.cuebiq.cuebiqsdk.CuebiqSDK;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/** The README's start command runs this one: it prints what came up. */
	@Test
	public void appStartsFromTheLauncher() throws Exception {
		Application app = (Application) NativeGame.app();
		GoblinDefenders game = NativeGame.start().get();
		ShadowActivity.PermissionsRequest asked = shadowOf(game).getLastRequestedPermission();

		assertTrue(app instanceof GoblinDefendersApplication);
		assertTrue(Appjolt.initialized && CuebiqSDK.initialized);
		assertEquals(Cocos2dxGLSurfaceView.class, game.getGLSurfaceView().getClass());
		// Exactly one service connection is bound by the time start-up has finished.
		assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
		assertTrue(GoblinDefendersApplicationBase.isActivityVisible());
		// Location and phone state are requested in this order when neither is granted.
		assertArrayEquals(new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE}, asked.requestedPermissions);

		// These lines are printed for a person running the start command; each value has already
		// been checked by the assertions above.
		System.out.println("application: " + app.getClass().getName() + " (" + app.getPackageName() + ")");
		System.out.println("launcher: SplashActivity opened " + game.getClass().getName() + ", visible: " + GoblinDefendersApplicationBase.isActivityVisible());
		System.out.println("engine surface: " + game.getGLSurfaceView().getClass().getSimpleName());
		System.out.println("billing service bound: " + shadowOf(app).getBoundServiceConnections().size());
		System.out.println("permissions requested: " + String.join(", ", asked.requestedPermissions));
	}

	@Test
	public void grantedPermissionsAreNotAskedAgain() {
		// Granting location first leaves only phone state in the request.
		shadowOf((Application) NativeGame.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		GoblinDefenders game = NativeGame.start().get();

		assertArrayEquals(new String[] {Manifest.permission.READ_PHONE_STATE}, shadowOf(game).getLastRequestedPermission().requestedPermissions);
	}
}
