/*
 * After base setup, starts Appjolt and CuebiqSDK, each in its own try block, so a failure in one
 * is logged and neither blocks the other nor app startup.
 */
package com.alletra.goblindefenders2;

import com.appjolt.sdk.Appjolt;
import com.cuebiq.cuebiqsdk.CuebiqSDK;

public class GoblinDefendersApplication extends GoblinDefendersApplicationBase {
			
	public void onCreate() {
		super.onCreate();
			
		try {
			Appjolt.init(this);
		} catch (Exception e){
			e.printStackTrace();
		}

		try {
			CuebiqSDK.initialize(getApplicationContext(), BuildConfig.CUEBIQ_APP_KEY);
		} catch (Exception e){
			e.printStackTrace();
		}
	}
}
