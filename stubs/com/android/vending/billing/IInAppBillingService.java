package com.android.vending.billing;

import android.os.IBinder;
import android.os.IInterface;

/**
 * Stand-in for the Play Store's billing service interface (AIDL); only Stub.asInterface is used.
 */
public interface IInAppBillingService {

	public static class Stub {
		public static IInAppBillingService asInterface(IBinder service) {
			if (service == null)
				return null;
			IInterface local = service.queryLocalInterface(IInAppBillingService.class.getName());
			return (local instanceof IInAppBillingService) ? (IInAppBillingService) local : null;
		}
	}
}
