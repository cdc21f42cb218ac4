/*
 * Holds every score, achievement, save and sign-in flag in static fields shared by the whole
 * process until reset().
 */
package com.google.android.gms.games;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Play Games service: in-process, with one local player. It keeps the best
 * (highest) score per leaderboard id, the achievements by id and one saved game with its cover.
 * Tests call reset() to start clean.
 */
public final class PlayGames {

	/**
	 * An achievement as the service holds it. An incremental one unlocks when its steps reach total.
	 */
	public static final class Entry {
		public final String id;
		public boolean unlocked;
		public int steps;
		public int total;

		Entry(String id) { this.id = id; }
	}

	private static boolean signedIn;
	private static final Map<String, Long> scores = new HashMap<>();
	private static final Map<String, Entry> achievements = new HashMap<>();
	private static byte[] savedData;
	private static Bitmap savedCover;

	private PlayGames() {
	}

	public static void signIn() { signedIn = true; }
	public static void signOut() { signedIn = false; }
	public static boolean isSignedIn() { return signedIn; }

	public static void submitScore(String board, long score) {
		// Always keeps the higher score, so 500 then 300 leaves 500, whereas a Play Games
		// leaderboard can instead be set so that lower scores rank better.
		scores.merge(board, score, Math::max);
	}

	public static Long score(String board) { return scores.get(board); }

	public static void unlock(String id) {
		achievements.computeIfAbsent(id, Entry::new).unlocked = true;
	}

	public static void setSteps(String id, int steps, int total) {
		Entry entry = achievements.computeIfAbsent(id, Entry::new);
		entry.steps = steps;
		entry.total = total;
		if (total > 0 && steps >= total)
			entry.unlocked = true;
	}

	public static Entry achievement(String id) { return achievements.get(id); }
	public static List<Entry> loadAchievements() { return new ArrayList<>(achievements.values()); }

	public static void saveGame(byte[] data, Bitmap cover) {
		savedData = data.clone();
		savedCover = cover;
	}

	public static byte[] loadGame() { return savedData; }
	public static Bitmap savedCover() { return savedCover; }

	public static void reset() {
		signedIn = false;
		scores.clear();
		achievements.clear();
		savedData = null;
		savedCover = null;
	}
}
