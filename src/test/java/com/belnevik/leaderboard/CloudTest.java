/*
 * Drives the Play Games features through the JNI calls of a fully set-up TTRAndroidTV activity and
 * checks both the state PlayGames records and the lines the engine got, read through EngineLog.
 * setUp resets PlayGames, builds the activity as a debug build and clears the log, so every test
 * starts from an empty log. tearDown clears the debuggable flag again.
 */
package com.belnevik.leaderboard;

import static org.junit.Assert.*;

import android.content.pm.ApplicationInfo;

import com.belnevik.gameservices.AchievementProgress;
import com.belnevik.ttge.TTRAndroidTV;
import com.belnevik.ttr.JNI;
import com.belnevik.ttrbase.EngineLog;
import com.belnevik.ttrbase.TTR;
import com.google.android.gms.games.PlayGames;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ttr.app.R;

@RunWith(RobolectricTestRunner.class)
public class CloudTest {
	/**
	 * Incremental achievement with id 13, which the tests post with a goal of 50.
	 */
	static final String MINE = "ach_hit_mine_50";
	JNI jni;
	AchievementProgress ach;

	@Before
	public void setUp() throws Exception {
		PlayGames.reset();
		start(true);
		EngineLog.clear();
	}

	@After
	public void tearDown() {
		debug(false);
	}

	static void debug(boolean on) {
		ApplicationInfo info = RuntimeEnvironment.getApplication().getApplicationInfo();
		info.flags = on ? info.flags | ApplicationInfo.FLAG_DEBUGGABLE : info.flags & ~ApplicationInfo.FLAG_DEBUGGABLE;
	}

	/**
	 * The debuggable flag is up only while the activity is built. signInAndOut shows that sign-in
	 * goes through only for an activity built that way.
	 */
	void start(boolean debugBuild) {
		debug(debugBuild);
		Robolectric.buildActivity(TTRAndroidTV.class).setup();
		debug(false);
		jni = TTR.getInstance().getJni();
		ach = TTR.getInstance().getAchievementsFromInstance();
	}

	static long count(String line) throws Exception {
		return EngineLog.lines().stream().filter(line::equals).count();
	}

	@Test
	public void signInAndOut() throws Exception {
		jni.Signin(true);
		assertTrue(PlayGames.isSignedIn());
		jni.Signin(false);
		assertFalse(PlayGames.isSignedIn());
		assertEquals(Arrays.asList("SignedIn true", "AchievementState 0", "SignedIn false"), EngineLog.lines());
		start(false);
		EngineLog.clear();
		jni.Signin(true);
		assertFalse(PlayGames.isSignedIn());
		assertEquals(0, count("SignedIn true"));
	}

	@Test
	public void achievements() throws Exception {
		jni.Signin(true);
		EngineLog.clear();
		jni.PostAchievement(4, 0, 1);
		jni.PostAchievement(4, 0, 1);
		assertTrue(ach.isUnlocked(4));
		assertTrue(PlayGames.achievement("ach_champ_1_complete").unlocked);
		// The repeated post is not reported again, and 16 is bit 4 of the unlocked mask.
		assertEquals(Arrays.asList("AchievementState 16"), EngineLog.lines());
		PlayGames.unlock("ach_champ_2_complete");
		PlayGames.setSteps(MINE, 3, 50);
		// Signing in again pulls the unlock made directly in PlayGames into the tracker as id 5,
		// so the mask is 16 + 32 = 48.
		jni.Signin(true);
		assertTrue(ach.isUnlocked(5));
		assertEquals(1, count("AchievementState 48"));
		// Progress below the 3 steps already stored leaves the count at 3, and 5 then raises it.
		jni.PostAchievement(13, 2, 50);
		assertEquals(3, PlayGames.achievement(MINE).steps);
		jni.PostAchievement(13, 5, 50);
		assertEquals(5, PlayGames.achievement(MINE).steps);
		// Id 99 has no achievement, so PlayGames still holds only the three touched above.
		jni.PostAchievement(99, 5, 10);
		assertEquals(3, PlayGames.loadAchievements().size());
	}

	@Test
	public void leaderboards() throws Exception {
		jni.Signin(true);
		// None of these ids may reach any leaderboard: every leaderboard_ string resource must
		// still have no score.
		for (int i : new int[] { 1, 12, 103, 112, -1, -4 })
			jni.Ranking(i, 7);
		for (Field f : R.string.class.getFields())
			if (f.getName().startsWith("leaderboard_"))
				assertNull(f.getName(), PlayGames.score(TTR.getAppContext().getString(f.getInt(null))));
		jni.Ranking(0, 10);
		jni.Ranking(2, 20);
		jni.Ranking(3, 30);
		jni.Ranking(5, 40);
		jni.Ranking(111, 50);
		assertEquals(10L, (long) PlayGames.score("lb_world_ranking"));
		assertEquals(20L, (long) PlayGames.score("lb_highest_single_drift"));
		assertEquals(30L, (long) PlayGames.score("lb_best_drift_mode_score"));
		assertEquals(40L, (long) PlayGames.score("lb_lap_rusty_nuts_workshop"));
		assertEquals(50L, (long) PlayGames.score("lb_lap_toys_r_asleep_reverse"));
		// After OnlineResource(3) a ranking is not posted, and after OnlineResource(4) it is. Once
		// signed out, nothing is posted even after 4.
		jni.OnlineResource(3);
		jni.Ranking(0, 60);
		assertEquals(10L, (long) PlayGames.score("lb_world_ranking"));
		jni.OnlineResource(4);
		jni.Ranking(0, 70);
		assertEquals(70L, (long) PlayGames.score("lb_world_ranking"));
		assertEquals(1, count("SignedIn true"));
		assertEquals(0, count("SignedIn false"));
		jni.Signin(false);
		jni.OnlineResource(4);
		jni.Ranking(0, 99);
		assertEquals(70L, (long) PlayGames.score("lb_world_ranking"));
	}

	@Test
	public void cloudSave() throws Exception {
		jni.Signin(true);
		jni.UploadState("save1".getBytes());
		assertArrayEquals("save1".getBytes(), PlayGames.loadGame());
		assertNotNull(PlayGames.savedCover());
		jni.Signin(false);
		// An upload while signed out does not replace the cloud copy, so the next sign-in hands
		// the engine save1.
		jni.UploadState("save2".getBytes());
		EngineLog.clear();
		jni.Signin(true);
		assertEquals(1, count("StateData save1 null"));
	}

	// AchievementTracker: keys, types, set by key
	@Test
	public void trackerRules() {
		assertEquals(MINE, ach.getEntryName(13));
		assertEquals(AchievementProgress.EntryType.kIncremental, ach.getEntryType(13));
		assertEquals(AchievementProgress.EntryType.kBoolean, ach.getEntryType(4));
		// Entries are set by key and unknown keys change nothing, so the mask holds only bit 31
		// from the drift key.
		ach.setIntValue(MINE, 50, 7);
		ach.setBoolValue("ach_drift_300k", true);
		ach.setIntValue("nope", 1, 1);
		ach.setBoolValue("nope", true);
		assertEquals(50, ach.getGoal(13));
		assertEquals(7, ach.getProgress(13));
		assertEquals(1L << 31, ach.getUnlockedMask());
	}
}
