/*
 * Runs the game activity under Robolectric through create, start and resume, then plays the parts
 * of the GL thread and the engine before pausing, stopping and destroying it. Everything sent to
 * the engine is collected in EngineLog and printed at the end.
 */
package com.belnevik.ttrbase;

import com.belnevik.ttge.TTRAndroidTV;

import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The game's start on its host, Robolectric: builds TTRAndroidTV through create, start and resume,
 * plays the engine's part for a moment and prints what reached the engine stand-in. Not a test.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {
	@Test
	public void start() throws Exception {
		EngineLog.clear();
		// A fixed ANDROID_ID, so TTR.onCreate reads a known value into DeviceSettings.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
		ActivityController<TTRAndroidTV> game = Robolectric.buildActivity(TTRAndroidTV.class).setup();
		TTR ttr = game.get();

		// The GL thread's part: the surface's size, then a few frames
		ttr.renderer.onSurfaceCreated(null, null);
		// This call has to come before the frames, because it runs initEngine and notifyStart,
		// which the Poll calls rely on.
		ttr.renderer.onSurfaceChanged(null, 1920, 1080);
		for (int frame = 0; frame < 3; frame++) {
			ttr.renderer.onDrawFrame(null);
		}

		// The engine's requests: music, a local preference, the store's pack prices
		ttr.getJni().PlayMusic("fe", 0.8f, true);
		ttr.getJni().LocalPreference(2, 1);
		ttr.getJni().Fragment(0, "a".getBytes("UTF-8"));
		ttr.getJni().Fragment(1, "b".getBytes("UTF-8"));
		ttr.getJni().Fragment(2, "c".getBytes("UTF-8"));
		// Gives background work, such as a query thread, time to finish, then runs whatever it
		// posted to the main looper before teardown.
		Thread.sleep(200);
		ShadowLooper.idleMainLooper();

		game.pause().stop().destroy();
		System.out.println("What reached the engine:");
		for (String line : EngineLog.lines()) {
			System.out.println("  " + line);
		}
	}
}
