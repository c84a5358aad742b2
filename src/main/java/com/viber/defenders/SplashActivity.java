/*
 * Starts GoblinDefenders with an explicit intent and finishes at once, so pressing back in the
 * game does not return here.
 */
package com.viber.defenders;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alletra.goblindefenders2.GoblinDefenders;

/**
 * The launcher: it opens the game and finishes.
 */
public class SplashActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(this, GoblinDefenders.class));
		finish();
	}
}
