/*
 * Checks the engine calls made when the activity starts, sizes its surface, draws and moves
 * through its lifecycle, and how stored preferences shape the Init line. setUp fixes ANDROID_ID so
 * that the Init prefix is predictable: it holds the CRC32 of that id and the 1920x1080 size that
 * start() uses.
 */
package com.belnevik.ttrbase;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;
import com.belnevik.ttge.TTRAndroidTV;
import com.belnevik.ttr.JNI;
import java.util.zip.CRC32;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class GameStartTest {
	String init;

	@Before
	public void setUp() throws Exception {
		EngineLog.clear();
		DeviceSettings.gamepadConfig = 0;
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "ttr-id");
		CRC32 crc = new CRC32();
		crc.update("ttr-id".getBytes());
		// This is only the fixed head of the Init line. Tests append the fields that vary, such as
		// 0 true -1 0.
		init = "Init apk " + crc.getValue() + " 1920 1080 4 ";
	}

	ActivityController<TTRAndroidTV> start() throws Exception {
		ActivityController<TTRAndroidTV> c = Robolectric.buildActivity(TTRAndroidTV.class).setup();
		// Clears the start-up lines, then sizes the surface by hand with a null GL object at the
		// 1920x1080 used in init.
		EngineLog.clear();
		((TTR) c.get()).renderer.onSurfaceChanged(null, 1920, 1080);
		return c;
	}

	// Start-up calls, Sting for result, Init once on the first size, Poll, lifecycle codes
	@Test
	public void startRunsEngine() throws Exception {
		ActivityController<TTRAndroidTV> c = Robolectric.buildActivity(TTRAndroidTV.class).setup();
		assertEquals(asList("SetLocale 0", "Twitter false", "Online true", "MuxJCv 9", "MuxJCv 3"), EngineLog.lines());
		assertEquals(Sting.class.getName(), shadowOf(c.get()).getNextStartedActivityForResult().intent.getComponent().getClassName());
		EngineLog.clear();
		TTR t = c.get();
		t.renderer.onSurfaceChanged(null, 1920, 1080);
		// A second size change makes no second Init.
		t.renderer.onSurfaceChanged(null, 1280, 720);
		t.renderer.onDrawFrame(null);
		// Pause, resume, pause, stop, start and destroy give MuxJCv 2, 3, 2, 8, 9 and 4, in that
		// order.
		c.pause().resume().pause().stop().start().destroy();
		assertEquals(asList(init + "0 true -1 0", "MuxJCv 0", "Poll", "MuxJCv 2", "MuxJCv 3", "MuxJCv 2", "MuxJCv 8",
				"MuxJCv 9", "MuxJCv 4"), EngineLog.lines());
	}

	// Local preferences and the listed-model rule: stored cc/gp/gs reach the next Init; "as" set skips Sting
	@Test
	public void localPreferences() throws Exception {
		ShadowSystemProperties.override("ro.product.model", "Nexus 6");
		RuntimeEnvironment.getApplication().getSharedPreferences("Sting", 0).edit().putBoolean("as", true).commit();
		ActivityController<TTRAndroidTV> c = start();
		assertNull(shadowOf(c.get()).getNextStartedActivityForResult());
		// The listed model and the stored as flag give 2 2 in place of -1 0, and no Sting is
		// started.
		assertEquals(init + "0 true 2 2", EngineLog.lines().get(0));
		JNI jni = c.get().getJni();
		jni.LocalPreference(0, 3);
		jni.LocalPreference(1, 1);
		jni.LocalPreference(2, 0);
		assertEquals("event GfxBench|Fail^Nexus 6", ShadowLog.getLogsForTag("TTR").get(0).msg);
		c.pause().stop().destroy();
		c = start();
		// The LocalPreference values outlive destroy and reach the next Init, whose fields change
		// from 0 true 2 2 to 3 true 0 1.
		assertEquals(init + "3 true 0 1", EngineLog.lines().get(0));
	}
}
