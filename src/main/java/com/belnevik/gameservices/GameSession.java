/*
 * Player session exposing identity, the sign-in flag, its GameClient, achievement progress and
 * game saving.
 */
package com.belnevik.gameservices;

import android.graphics.Bitmap;

public interface GameSession {
	Bitmap getIcon();
	boolean isSignedIn();
	void setSignedIn( boolean signedIn );
	String getPlayerName();
	GameClient getClient();
	void saveGame( byte[] clientData, byte[] serverData );
	AchievementProgress getProgress();
}
