/*
 * The order of calls matters here: the helpers are set up only after super.onCreate, since the
 * surface they keep is read from the engine's activity, and in onDestroy the ads wrapper and
 * payments are shut down before super.onDestroy, while the activity still exists.
 */
package com.alletra.goblindefenders2;

import android.os.Bundle;

import com.alletra.gd2utils.GD2Helper;
import com.alletra.gd2utils.GD2Payment;

import org.cocos2dx.lib.Cocos2dxActivity;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The engine's activity with Google Play payments: it sets up GD2Helper and GD2Payment, tells the
 * application whether it is visible, and hands its lifecycle on to GD2Helper.
 */
public class GooglePlayActivity extends Cocos2dxActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		GD2Helper.Init(this, getGLSurfaceView());
		// Both product lists come from string-array resources and are copied into modifiable
		// ArrayLists before being passed on with the public key string.
		GD2Payment.Init(this, getGLSurfaceView(),
				new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.consumable_inapps))),
				new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.non_consumable_inapps))),
				getString(R.string.base64_public_key));
		GD2Payment.OnCreate();
	}

	@Override
	protected void onStart() {
		super.onStart();
		GD2Helper.OnStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The visibility flag is set here and cleared in onPause, so it is true only between
		// resume and pause.
		GoblinDefendersApplicationBase.activityResumed();
		GD2Helper.OnResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		GoblinDefendersApplicationBase.activityPaused();
		GD2Helper.OnPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		GD2Helper.OnStop();
	}

	@Override
	protected void onDestroy() {
		GD2Helper.OnDestroy();
		GD2Payment.OnDestroy();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// The default back behaviour, which finishes the activity, runs only when the ads wrapper
		// did not take the press.
		if (!GD2Helper.OnBackPressed())
			super.onBackPressed();
	}
}
