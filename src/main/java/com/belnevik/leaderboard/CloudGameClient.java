/*
 * Connects the game session to Play Games. signIn loads the achievements into the session's
 * progress and the saved game into the engine. The update methods push counters, scores and
 * snapshots only while PlayGames reports a signed-in player. The session's signed-in flag, set by
 * signIn and signOut, decides whether an activity start reconnects, while isConnected asks
 * PlayGames directly.
 */
package com.belnevik.leaderboard;

import android.app.Activity;
import android.content.Intent;

import com.belnevik.gameservices.AchievementProgress;
import com.belnevik.gameservices.GameClient;
import com.belnevik.gameservices.GameSession;
import com.belnevik.ttrbase.TTR;
import com.google.android.gms.games.PlayGames;

/**
 * Game client over Play Games. Achievements are sent under the keys the session's progress holds.
 * Calls made while not connected are dropped.
 */
public class CloudGameClient implements GameClient {

	private GameSession session;

	public CloudGameClient( Activity activity, GameSession session ) {
		log("created");
		this.session = session;
	}

	// Logging is disabled.
	private void log( String message ) {
	}

	/**
	 * Loads the player's achievements into the session's progress, forwards the unlocked mask to
	 * the engine and hands it the saved game, if there is one.
	 */
	@Override
	public void signIn() {
		log("signIn");
		PlayGames.signIn();
		session.setSignedIn(true);

		AchievementProgress progress = session.getProgress();
		// Entries with a positive total are incremental and receive their goal and steps; every
		// entry also receives its unlocked state.
		for (PlayGames.Entry entry : PlayGames.loadAchievements()) {
			if (entry.total > 0)
				progress.setIntValue(entry.id, entry.total, entry.steps);
			progress.setBoolValue(entry.id, entry.unlocked);
		}
		// Runs after the loop so the engine reads the complete set of unlocked achievements.
		TTR.getInstance().getJni().forwardAchievementState();

		byte[] data = PlayGames.loadGame();
		// A null result means there is no saved game, so the engine gets nothing; the server data
		// passed on is always null.
		if (data != null)
			session.saveGame(data, null);
	}

	@Override
	public void signOut() {
		log("signOut");
		PlayGames.signOut();
		session.setSignedIn(false);
	}

	@Override
	public boolean isConnected() {
		return PlayGames.isSignedIn();
	}

	// The stand-in service has no leaderboard screen to show.
	@Override
	public void showLeaderboard(int board) {
		log("showLeaderboard " + board);
	}

	@Override
	public void updateCounter(int aId, int goal, int progress) {
		AchievementProgress ach = session.getProgress();
		// Maps the engine's numeric id to a key string. When getEntryName returns null, the call
		// is dropped, just as it is when disconnected.
		String key = ach.getEntryName(aId);
		if (!isConnected() || key == null)
			return;

		// Incremental entries send their progress and goal as steps, for example 12 of 50. Any
		// other entry is unlocked outright, whatever the counts.
		if (ach.getEntryType(aId) == AchievementProgress.EntryType.kIncremental)
			PlayGames.setSteps(key, progress, goal);
		else
			PlayGames.unlock(key);
	}

	@Override
	public void submitScore(String aId, long aScore) {
		if (isConnected())
			PlayGames.submitScore(aId, aScore);
	}

	@Override
	public void saveSnapshot(byte[] data) {
		if (isConnected())
			PlayGames.saveGame(data, session.getIcon());
	}

	// Start connects again when the player had signed in; stop disconnects and keeps the player signed in.
	@Override public void onStartActivity( Activity pActivity ) {
		if (session.isSignedIn())
			PlayGames.signIn();
	}
	@Override public void onCreateActivity( Activity pActivity ) {}
	@Override public void onStopActivity( Activity pActivity ) {
		PlayGames.signOut();
	}
	@Override public void onDestroyActivity( Activity pActivity ) {}
	@Override public void onResume() {}
	@Override public void onPause() {}
	@Override public void onActivityResult(Activity pActivity, int pRequestCode, int pResponseCode, Intent pIntent) {}
}
