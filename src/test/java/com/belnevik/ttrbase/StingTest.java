/*
 * Checks the Sting activity: how its video surface is sized, that the stored mm flag silences it,
 * and how it finishes. Both tests share the Sting preferences file.
 */
package com.belnevik.ttrbase;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
public class StingTest {
	SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Sting", 0);

	// Letterboxed to the surface, silent with "mm", Back finishes with RESULT_OK
	@Test
	public void playsFittedAndBackFinishes() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Every created player starts at full volume, so a volume of 0 below can only come from
		// Sting.
		ShadowMediaPlayer.setCreateListener((p, sp) -> p.setVolume(1, 1));
		prefs.edit().putBoolean("mm", true).commit();
		ActivityController<Sting> c = Robolectric.buildActivity(Sting.class).setup();
		Sting s = c.get();
		int[] size = new int[2];
		s.surfaceHolder = new ShadowSurfaceView.FakeSurfaceHolder() {
			@Override
			public void setFixedSize(int w, int h) {
				size[0] = w;
				size[1] = h;
			}
		};
		s.surfaceChanged(s.surfaceHolder, 0, 1080, 1080);
		// 608 is 1080 * 9 / 16 = 607.5 rounded up, which is a 16:9 box inside the square surface.
		assertArrayEquals(new int[] {1080, 608}, size);
		assertTrue(s.player.isPlaying());
		assertEquals(0f, shadowOf(s.player).getLeftVolume(), 0);
		s.onBackPressed();
		// Finishing after Back is not immediate, so the test polls for up to about 2 s.
		for (int i = 0; i < 200 && !s.isFinishing(); i++) {
			Thread.sleep(10);
		}
		assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
		c.destroy();
	}

	// no player: "as" stored, RESULT_OK at once
	@Test
	public void noPlayerFinishes() {
		Sting s = Robolectric.buildActivity(Sting.class).setup().get();
		assertTrue(s.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
		assertTrue(prefs.getBoolean("as", false));
	}
}
