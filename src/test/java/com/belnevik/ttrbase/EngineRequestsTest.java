/*
 * Checks how the activity answers engine requests made through JNI: links it opens, dialogs and
 * toasts, the quit prompt, event logging, immersive UI flags, tweets, review, price re-queries and
 * ActivityDelegate's request codes. setUp resets billing, builds TTRAndroidTV, drains every
 * activity started so far so that next() sees only new ones, and clears EngineLog.
 */
package com.belnevik.ttrbase;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import com.android.vending.billing.InAppBillingService;
import com.belnevik.ttge.TTRAndroidTV;
import com.belnevik.ttr.JNI;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import ttr.app.R;

@RunWith(RobolectricTestRunner.class)
public class EngineRequestsTest {
	static final String MARKET = "market://details?id=com.belnevik.ttge";
	TTR ttr;
	JNI jni;

	@Before
	public void setUp() throws Exception {
		InAppBillingService.reset();
		ttr = Robolectric.buildActivity(TTRAndroidTV.class).setup().get();
		jni = ttr.getJni();
		while (next() != null);
		EngineLog.clear();
	}

	/**
	 * Returns the data URI of the next started activity, or null when none is queued.
	 */
	String next() {
		Intent i = shadowOf(ttr).getNextStartedActivity();
		return i == null ? null : i.getDataString();
	}

	/**
	 * Any read failure counts as absent, so that has() can be used inside await lambdas, which
	 * cannot throw.
	 */
	static boolean has(String line) {
		try {
			return EngineLog.lines().contains(line);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Runs the main looper and tests c up to n times, sleeping 10 ms after each miss. So n = 300
	 * waits about 3 s, and the result is true as soon as c holds.
	 */
	static boolean await(int n, BooleanSupplier c) throws Exception {
		for (int i = 0; i < n; i++, Thread.sleep(10)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (c.getAsBoolean()) return true;
		}
		return false;
	}

	void fragments() {
		for (int i = 0; i < 3; i++) jni.Fragment(i, new byte[] {'p'});
	}

	void click(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void links() {
		jni.OnlineResource(0);
		assertEquals("http://www.facebook.com/SampleStudio", next());
		PackageInfo fb = new PackageInfo();
		fb.packageName = "com.facebook.katana";
		for (int v = 3002849; v <= 3002850; v++) {
			fb.versionCode = v;
			shadowOf(ttr.getPackageManager()).installPackage(fb);
			jni.OnlineResource(0);
			// Versions below 3002850 get the profile URI, and 3002850 gets the page URI.
			assertEquals(v < 3002850 ? "fb://profile/000000000000000" : "fb://page/000000000000000", next());
		}
		jni.OnlineResource(1);
		assertEquals(MARKET, next());
		jni.OnlineResource(6);
		assertEquals("https://www.twitter.com/SampleStudio", next());
	}

	@Test
	public void dialogs() {
		String[] msgs = {ttr.getString(R.string.gfx_info_fail), ttr.getString(R.string.gfx_info_pass),
				ttr.getString(R.string.gfx_test_dialogue), "You have been rewarded 0 coins!"};
		for (int t = 0; t < 4; t++) {
			jni.Dialog2(t, 10 + t);
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(msgs[t], shadowOf(d).getMessage().toString());
			// Only type 2 shows a negative button. The positive button sends MuxJCv with the
			// second argument, 10 + t.
			assertEquals(t == 2, d.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility() == View.VISIBLE);
			click(AlertDialog.BUTTON_POSITIVE);
			assertTrue(has("MuxJCv " + (10 + t)));
		}
		jni.Toast2(0);
		assertEquals(ttr.getString(R.string.gfx_inactivated), ShadowToast.getTextOfLatestToast());
		jni.Mux1(20);
		AlertDialog q = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Quit the game?", shadowOf(q).getMessage().toString());
		assertTrue(q.isShowing());
		// The quit dialog from Mux1 20 goes away by itself within a second without finishing the
		// activity. Mux1 2 opens a new dialog, and its positive button does finish the activity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(q.isShowing() || ttr.isFinishing());
		jni.Mux1(2);
		assertNotSame(q, ShadowAlertDialog.getLatestAlertDialog());
		click(AlertDialog.BUTTON_POSITIVE);
		assertTrue(ttr.isFinishing());
	}

	// Events are logged, and Mux1 21 logs one before it exits
	@Test
	public void events() {
		jni.LogEvent("lap");
		jni.Mux1(21);
		assertEquals("event lap", ShadowLog.getLogsForTag("TTR").get(0).msg);
		assertEquals("event CorruptState", ShadowLog.getLogsForTag("TTR").get(1).msg);
		assertTrue(ttr.isFinishing());
	}

	@Test
	public void immersive() {
		// Mux1 3 sets the immersive flags on touch devices and Mux1 4 sets them on others. The
		// other code leaves them at 0.
		assertEquals(TTR.IMMERSIVE_FLAGS, ui(true, 3));
		assertEquals(TTR.IMMERSIVE_FLAGS, ui(false, 4));
		assertEquals(0, ui(true, 4));
		assertEquals(0, ui(false, 3));
	}

	/**
	 * checkImmersiveSupport is run again after the touchscreen feature changes, so the new value
	 * counts before the Mux1 code is sent.
	 */
	int ui(boolean touch, int code) {
		shadowOf(ttr.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN, touch);
		DeviceSettings.checkImmersiveSupport();
		jni.Mux1(code);
		return ttr.getWindow().getDecorView().getSystemUiVisibility();
	}

	@Test
	public void tweet() {
		jni.Tweet("a @#@# b @#@#");
		Intent i = shadowOf(ttr).getNextStartedActivity();
		String u = "https://play.google.com/store/apps/details?id=com.belnevik.ttge";
		assertEquals(Intent.ACTION_SEND, i.getAction());
		assertEquals("com.twitter.android", i.getPackage());
		// Each @#@# marker is replaced by the store URL.
		assertEquals("a " + u + " b " + u, i.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void review() {
		// Before Fragment has been sent, Mux1 5 opens nothing; after it, Mux1 5 opens the store
		// page.
		jni.Mux1(5);
		assertNull(next());
		fragments();
		jni.Mux1(5);
		assertEquals(MARKET, next());
	}

	// Idle queries prices again only after a failed query
	@Test
	public void idleRequery() throws Exception {
		// The null price makes the first query fail. After the re-query has succeeded, a further
		// Mux1 22 sends no new price line within 30 tries, about 0.3 s.
		InAppBillingService.listProduct("coin_pack1", null);
		fragments();
		GameSettings d = ttr.getHelper().delegate;
		assertTrue(await(300, d::isQueryFailed));
		InAppBillingService.listProduct("coin_pack1", "0.99");
		jni.Mux1(22);
		assertTrue(await(300, () -> has("SetPrices |,1,0.99|")));
		EngineLog.clear();
		jni.Mux1(22);
		assertFalse(await(30, () -> has("SetPrices |,1,0.99|")));
	}

	// ActivityDelegate: 10001-10005 claimed with no delegate; Purchase gives -2
	@Test
	public void delegateRules() {
		ttr.createHelper();
		ActivityDelegate h = ttr.getHelper();
		h.delegate = null;
		assertTrue(h.onActivityResult(10001, 0, null) && h.onActivityResult(10005, 0, null));
		assertFalse(h.onActivityResult(10000, 0, null) || h.onActivityResult(10006, 0, null));
		jni.Purchase(3);
		assertTrue(has("Purchased -2"));
	}
}
