/*
 * Operations on an online game-services client: sign-in and sign-out, leaderboards and score
 * submission, achievement counters, snapshot saving, and the activity lifecycle and result
 * callbacks it relies on.
 */
package com.belnevik.gameservices;

import android.app.Activity;
import android.content.Intent;

public interface GameClient {

	void signIn();
	void signOut();
	boolean isConnected();
	void showLeaderboard(int board);

	void updateCounter(int aId, int goal, int progress);
	
	void onStartActivity( Activity pActivity );
	void onCreateActivity( Activity pActivity );
	void onStopActivity( Activity pActivity );
	void onDestroyActivity( Activity pActivity );
	void onResume();
	void onPause();
	void onActivityResult(Activity pActivity, int pRequestCode, int pResponseCode, Intent pIntent);
	void submitScore(String aId, long aScore);
	void saveSnapshot(byte[] data);
	
}
