/*
 * Tests coin-pack purchases through TTRAndroidTV and GooglePlayPurchaser against
 * InAppBillingService, which lists packs 1 and 3 here and never completes a purchase by itself.
 * setUp creates a fresh RSA key pair, and the tests sign the purchase data with it, so only a
 * purchaser built with the matching public key accepts that data. Outcomes are read as Purchased
 * lines in EngineLog.
 */
package com.belnevik.ttge;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.InAppBillingService;
import com.belnevik.ttrbase.DeviceSettings;
import com.belnevik.ttrbase.EngineLog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
	/**
	 * This is the exact line the engine receives once the packs listed in setUp are known.
	 */
	static final String PRICES = "SetPrices |,1,0.99|3,4.99|";
	TTRAndroidTV a;
	KeyPair keys;

	@Before
	public void setUp() throws Exception {
		InAppBillingService.reset();
		for (int i = 0; i < 3; i++) {
			DeviceSettings.setGamepadId(i, null, false);
		}
		InAppBillingService.listProduct("coin_pack1", "0.99");
		InAppBillingService.listProduct("coin_pack3", "4.99");
		a = Robolectric.buildActivity(TTRAndroidTV.class).setup().get();
		// Discards the activity started for result at start-up, so that screen() sees only
		// purchase screens.
		shadowOf(a).getNextStartedActivityForResult();
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(1024);
		keys = g.generateKeyPair();
		EngineLog.clear();
	}

	List<String> log() throws Exception {
		return EngineLog.lines();
	}

	void awaitPrices() throws Exception {
		// Polls up to 200 times, 10 ms apart, running the main looper each time, so the prices get
		// about 2 s to arrive before the assert fails.
		for (int i = 0; i < 200 && !log().contains(PRICES); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(log().contains(PRICES));
		EngineLog.clear();
	}

	/**
	 * Takes the next activity started for result and checks that it is a buy screen with the given
	 * request code, which is 10000 plus the pack number in these tests.
	 */
	Intent screen(int code) {
		ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(code, r.requestCode);
		assertEquals(InAppBillingService.ACTION_BUY, r.intent.getAction());
		return r.intent;
	}

	/**
	 * Builds a completed purchase for that screen, signed SHA1withRSA with the test's private key.
	 * Response code 0 is RESULT_OK.
	 */
	Intent signed(Intent screen) throws Exception {
		String data = InAppBillingService.purchaseData(screen);
		Signature s = Signature.getInstance("SHA1withRSA");
		s.initSign(keys.getPrivate());
		s.update(data.getBytes("UTF-8"));
		return InAppBillingService.resultIntent(0, data, Base64.getEncoder().encodeToString(s.sign()));
	}

	// Fragment ids make the helper; prices reach the engine; cancelled -> -1, foreign signature -> -2
	@Test
	public void coinPacks() throws Exception {
		for (int i = 0; i < 3; i++) {
			assertNull(a.getHelper());
			a.getJni().Fragment(i, ("pad" + i).getBytes("UTF-8"));
		}
		awaitPrices();
		a.getJni().Purchase(1);
		Intent s = screen(10001);
		shadowOf(a).receiveResult(s, Activity.RESULT_CANCELED, null);
		assertTrue(log().contains("Purchased -1"));
		assertFalse(log().contains("Purchased 1"));
		EngineLog.clear();
		a.getJni().Purchase(3);
		s = screen(10003);
		shadowOf(a).receiveResult(s, Activity.RESULT_OK, signed(s));
		// The activity's purchaser does not hold the test key, so even a signed result is rejected
		// with -2.
		assertEquals(List.of("Purchased -2"), log());
	}

	// Unknown pack, store failure, pending purchase, wrong request code; only a verified purchase succeeds
	@Test
	public void purchaseRules() throws Exception {
		GooglePlayPurchaser p = new GooglePlayPurchaser(
				Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
		awaitPrices();
		// Pack 9 does not exist, pack 2 is not listed, and pack 1 is asked for while pack 3's
		// screen is still open. Each of these gives -2 at once.
		p.purchase(9);
		p.purchase(2);
		p.purchase(3);
		Intent s = screen(10003);
		p.purchase(1);
		assertEquals(List.of("Purchased -2", "Purchased -2", "Purchased -2"), log());
		EngineLog.clear();
		// A result under the wrong request code is ignored with nothing logged. The right code,
		// 10003, with a valid signature then succeeds.
		p.onActivityResult(10001, Activity.RESULT_OK, signed(s));
		assertEquals(List.of(), log());
		p.onActivityResult(10003, Activity.RESULT_OK, signed(s));
		assertEquals(List.of("Purchased 3"), log());
	}
}
