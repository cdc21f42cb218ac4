/*
 * Checks music playback driven by JNI calls and the activity lifecycle, using Robolectric's
 * ShadowMediaPlayer. setUp gives every data source a length of 1000 ms and records each
 * MediaPlayer created. So last() is the newest player, and made.size() counts how many tracks were
 * made.
 */
package com.belnevik.ttrbase;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaPlayer.State.*;

import android.content.SharedPreferences;
import android.media.MediaPlayer;
import com.belnevik.ttge.TTRAndroidTV;
import com.belnevik.ttr.JNI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import ttr.app.R;

@RunWith(RobolectricTestRunner.class)
public class MusicTest {
	List<MediaPlayer> made = new ArrayList<>();
	ActivityController<TTRAndroidTV> c;
	JNI jni;

	@Before
	public void setUp() {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((p, s) -> made.add(p));
		c = Robolectric.buildActivity(TTRAndroidTV.class).setup();
		jni = c.get().getJni();
	}

	ShadowMediaPlayer last() {
		return shadowOf(made.get(made.size() - 1));
	}

	// Play, background fade/pause and resume, Mux1 13/14/15/12, unknown name
	@Test
	public void playsAndControls() throws Exception {
		jni.PlayMusic("01", 0.5f, true);
		ShadowMediaPlayer p = last();
		assertEquals(R.raw.x01, p.getSourceResId());
		assertEquals(STARTED, p.getState());
		assertTrue(made.get(0).isLooping());
		assertEquals(0.5f, p.getLeftVolume(), 0);
		c.pause();
		// The fade before the pause is awaited with real sleeps, for at most 100 × 10 ms.
		for (int i = 0; i < 100 && p.getState() != PAUSED; i++) {
			Thread.sleep(10);
		}
		assertEquals(PAUSED, p.getState());
		c.resume();
		assertEquals(STARTED, p.getState());
		assertEquals(0.5f, p.getLeftVolume(), 0);
		// Advances the clock by 300 ms, so the position checked after Mux1 14 is 300.
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		jni.Mux1(13);
		assertEquals(PAUSED, p.getState());
		jni.Mux1(14);
		assertEquals(STARTED, p.getState());
		// Mux1 13 pauses and 14 resumes at the same position. 15 rewinds to 0 and keeps playing,
		// and 12 releases the player.
		assertEquals(300, made.get(0).getCurrentPosition());
		jni.Mux1(15);
		ShadowLooper.idleMainLooper();
		assertEquals(0, made.get(0).getCurrentPosition());
		assertEquals(STARTED, p.getState());
		jni.Mux1(12);
		assertEquals(END, p.getState());
		// A name without a raw resource makes no player.
		jni.PlayMusic("zz", 1, false);
		assertEquals(1, made.size());
		// neither a resume nor a new track during the background fade is faded or paused after it
		jni.PlayMusic("02", 0.5f, false);
		c.pause();
		c.resume();
		Thread.sleep(300);
		assertEquals(STARTED, last().getState());
		assertEquals(0.5f, last().getLeftVolume(), 0);
		c.pause();
		jni.PlayMusic("03", 0.6f, false);
		Thread.sleep(300);
		assertEquals(STARTED, last().getState());
		assertEquals(0.6f, last().getLeftVolume(), 0);
	}

	// Mux1 10/11 store "mm"; while muted only "fe" is made, at volume 0
	@Test
	public void muteKeepsOnlyFe() {
		SharedPreferences prefs = c.get().getSharedPreferences("Sting", 0);
		jni.PlayMusic("02", 0.5f, false);
		jni.Mux1(10);
		assertTrue(prefs.getBoolean("mm", false));
		// Muting drops the playing track to volume 0 at once.
		assertEquals(0f, last().getLeftVolume(), 0);
		jni.PlayMusic("01", 0.5f, false);
		assertEquals(1, made.size());
		jni.PlayMusic("fe", 0.7f, false);
		assertEquals(R.raw.fe, last().getSourceResId());
		assertEquals(0f, last().getLeftVolume(), 0);
		// SetMusicVolume while muted takes effect only on unmute: the player stays at 0 until Mux1
		// 11 brings it to 0.7.
		jni.SetMusicVolume(0.7f);
		assertEquals(0f, last().getLeftVolume(), 0);
		jni.Mux1(11);
		assertFalse(prefs.getBoolean("mm", true));
		assertEquals(0.7f, last().getLeftVolume(), 0);
	}
}
