/*
 * Lets the base receiver post notifications by giving it SplashActivity as the screen a tap opens.
 */
package com.alletra.goblindefenders2;

import android.content.Context;
import android.content.Intent;

import com.viber.defenders.SplashActivity;

public class AlarmReceiver extends AlarmReceiverBase {

	@Override
	protected Intent GetStartIntent (Context context){
		return new Intent(context, SplashActivity.class);
	}

}
