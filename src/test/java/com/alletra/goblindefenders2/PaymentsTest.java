/*
 * Tests that drive GD2Payment through the billing stub and check the native calls NativeGame
 * records. A purchase the store accepts is first reported for receipt validation. The test then
 * plays the game's answer through validReceiptFinished, validReceiptRestoreFinished or
 * consumablePurchasesValidated, and checks the completeTransaction codes that follow: result 0 for
 * success, 1 for failure and 2 for a restore, together with the store response or 998 or 999.
 */
package com.alletra.goblindefenders2;

import static com.alletra.goblindefenders2.NativeGame.addGoogleAccount;
import static com.alletra.goblindefenders2.NativeGame.app;
import static com.alletra.goblindefenders2.NativeGame.expect;
import static com.alletra.goblindefenders2.NativeGame.start;
import static com.alletra.goblindefenders2.NativeGame.stockStore;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;

import com.alletra.gd2utils.GD2Payment;
import com.android.util.IabHelper;
import com.appsflyer.AppsFlyerLib;
import com.welberex.statwrapper.AlaStatWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PaymentsTest {

	/**
	 * The two placeholders take the sku and the restore flag; the bundle part is the app's
	 * package, com.viber.defenders.
	 */
	static final String VALIDATE = "validReceiptNative(com.viber.defenders,%s,%s)";

	static void buy(String sku, boolean consumable) {
		// Only the sku and the consumable flag change between calls; every other argument is the
		// same for all purchases in these tests.
		GD2Payment.buyGear(sku, "event", "0.99", "$0.99", 1, consumable, "USD", 0.99);
	}

	static void buyPaid(String sku, boolean consumable) throws Exception {
		// In the stub this marks only the next purchase as paid, and a successful purchase clears
		// the flag, so every paid buy needs this call.
		IabHelper.payNextPurchase(app());
		buy(sku, consumable);
		expect(String.format(VALIDATE, sku, false));
	}

	static void startWithStore() throws Exception {
		addGoogleAccount();
		stockStore();
		// The account and the catalogue must be in place before start, because billing setup
		// during start-up needs a Google account.
		start();
	}

	@Test
	public void boughtConsumableIsValidatedTrackedConsumedAndProvisioned() throws Exception {
		startWithStore();
		buyPaid("gems_small", true);

		GD2Payment.validReceiptFinished(true);
		// After a good validation the consumable is consumed, which is why the second paid buy of
		// gems_small is not refused as already owned.
		expect("completeTransaction(gems_small,0,0,0)");
		assertTrue(AlaStatWrapper.revenues.get(AlaStatWrapper.revenues.size() - 1).endsWith(" 99"));
		assertEquals("gems_small=$0.99", AppsFlyerLib.events.get(AppsFlyerLib.events.size() - 1));

		buyPaid("gems_small", true); // consumed, so it is bought anew
	}

	@Test
	public void unpaidPurchaseFails() throws Exception {
		startWithStore();
		buy("gems_small", true);
		// Without payNextPurchase the stub answers that the user cancelled, which appears as
		// result 1 with store response 1 passed through.
		expect("completeTransaction(gems_small,1,0,1)");
	}

	@Test
	public void failedValidationShowsErrorAndFails() throws Exception {
		startWithStore();
		buyPaid("gems_large", true);
		GD2Payment.validReceiptFinished(false);
		// A failed validation gives response 999 and an error dialog, for consumables and
		// non-consumables alike.
		expect("completeTransaction(gems_large,1,0,999)");
		assertEquals("Purchase validation failed!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		buyPaid("no_ads", false);
		GD2Payment.validReceiptFinished(false);
		expect("completeTransaction(no_ads,1,0,999)");
	}

	@Test
	public void ownedProductIsValidatedAsRestore() throws Exception {
		startWithStore();
		buyPaid("no_ads", false);
		GD2Payment.validReceiptFinished(true);
		expect("completeTransaction(no_ads,0,0,0)");

		// A second buy of an owned non-consumable is answered as already owned and sent for
		// validation with restore set to true. A good restore gives result 2; a bad one gives
		// result 1 with 998.
		buy("no_ads", false);
		expect(String.format(VALIDATE, "no_ads", true));
		GD2Payment.validReceiptRestoreFinished(true, "no_ads");
		expect("completeTransaction(no_ads,2,0,0)");
		GD2Payment.validReceiptRestoreFinished(false, "no_ads");
		expect("completeTransaction(no_ads,1,0,998)");
	}

	@Test
	public void withoutAccountThePickerOpensThenRetriesOrFails() throws Exception {
		stockStore();
		Activity game = start().get();
		buy("gems_small", true);
		ShadowActivity.IntentForResult picker = shadowOf(game).getNextStartedActivityForResult();
		// With no Google account, setup fails, so buying opens the account picker under this
		// request code. An OK result retries the pending purchase, and a cancel fails it with
		// response 1.
		assertEquals(GD2Payment.GOOGLE_LOGIN_ACTIVITY_RESULT, picker.requestCode);

		addGoogleAccount();
		IabHelper.payNextPurchase(app());
		shadowOf(game).receiveResult(picker.intent, Activity.RESULT_OK, null);
		expect(String.format(VALIDATE, "gems_small", false));

		shadowOf(game).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
		expect("completeTransaction(gems_small,1,0,1)");
	}

	@Test
	public void restoreGivesOwnedProductsAndProvisionsValidatedConsumables() throws Exception {
		startWithStore();
		buyPaid("gems_small", true);
		buyPaid("gems_large", true);
		buyPaid("no_ads", false);

		Object[] restored = GD2Payment.restorePurchases(new String[] {"gems_small", "gems_large", "no_ads", "unknown"});
		// Three of the four requested skus are owned, so unknown gives no entry; the third entry
		// belongs to no_ads and holds its sku at index 3.
		assertEquals(3, restored.length);
		assertEquals("no_ads", ((String[]) restored[2])[3]);

		GD2Payment.consumablePurchasesValidated(new String[] {"gems_small"});
		// gems_small is listed as validated and completes; gems_large is owned but not listed, so
		// it fails with 998.
		expect("completeTransaction(gems_small,0,0,0)", "completeTransaction(gems_large,1,0,998)");
	}

	@Test
	public void pricesAreToldToTheGame() throws Exception {
		startWithStore();
		GD2Payment.getInAppDetails();
		// The numeric prices are the stocked micros divided by a million, for example 990000
		// giving 0.99.
		expect("setInAppPrice(gems_small,$0.99,USD0.99,USD,0.99)", "setInAppPrice(gems_large,$4.99,USD4.99,USD,4.99)",
				"setInAppPrice(no_ads,$1.99,USD1.99,USD,1.99)", "priceQueryOver(true)");
	}

	@Test
	public void offlinePricesFail() throws Exception {
		startWithStore();
		// With no active network, the price query reports only a failure and no prices.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		GD2Payment.getInAppDetails();
		expect("priceQueryOver(false)");
	}
}
