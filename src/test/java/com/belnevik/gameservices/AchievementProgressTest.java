/*
 * Exercises AchievementTracker on its own and the Achievement lookup fromValue, under Robolectric
 * so that the tracker can be built with the test application context. progress() walks one tracker
 * through an id without a name, incremental progress, the unlocked bit mask and the entry list,
 * while fallback() pins how values without their own constant are mapped.
 */
package com.belnevik.gameservices;

import static com.belnevik.gameservices.AchievementProgress.Achievement.*;
import static org.junit.Assert.*;

import com.belnevik.gameservices.AchievementProgress.EntryType;
import com.belnevik.gameservices.AchievementProgress.ProgressEntry;
import com.belnevik.leaderboard.AchievementTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AchievementProgressTest {
	@Test
	public void progress() {
		AchievementTracker t = new AchievementTracker(RuntimeEnvironment.getApplication());
		t.addProgress(20, 5);
		assertNull(t.getEntryName(20));
		assertEquals(EntryType.kBoolean, t.getEntryType(20));
		assertEquals(0, t.getGoal(20) + t.getProgress(20));
		assertEquals(EntryType.kIncremental, t.getEntryType(13));
		t.addProgress(13, 3);
		t.addProgress(13, 4);
		assertEquals(7, t.getProgress(13));
		assertTrue(t.unlock(1) && t.unlock(3) && t.isUnlocked(3));
		// Ids 1 and 3 set bits 1 and 3 of the mask: 2 + 8 = 10.
		assertEquals(10L, t.getUnlockedMask());
		t.unlock(31);
		assertEquals(10L + (1L << 31), t.getUnlockedMask());
		int n = t.entries.size();
		// Id 20 has no name, so it cannot be unlocked, yet the entry list still grows; the asserts
		// below pin the entry at the old size n.
		assertFalse(t.unlock(20));
		assertFalse(t.isUnlocked(20));
		ProgressEntry e = t.entries.get(n);
		assertEquals("bogus", e.getKey());
		assertEquals(1, e.getId());
		assertTrue(e.isUnlocked());
	}

	@Test
	public void fallback() {
		// Values without a constant of their own, here 20 and 99, fall back to the same constant,
		// while 32 still resolves to kAchievementCount.
		assertSame(kAchievementChampRaceWinAny, fromValue(20));
		assertSame(kAchievementChampRaceWinAny, fromValue(99));
		assertSame(kAchievementDrift300k, fromValue(31));
		assertSame(kAchievementCount, fromValue(32));
	}
}
