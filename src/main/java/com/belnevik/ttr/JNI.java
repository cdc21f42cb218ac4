/*
 * Connects the native game library to Android services. The native methods declared here resolve
 * against the library loaded in the static block, and the other public methods carry requests from
 * the game to links, dialogs, toasts, preferences, achievements, leaderboards, cloud saves and
 * purchases, mostly through the TTR singleton. It owns a single MediaPlayer for music, with a mute
 * state saved to shared preferences, an explicit pause, a background pause that fades on a worker
 * thread, and a resume. Lifecycle notifications go to the native side as MuxJCv codes.
 */
package com.belnevik.ttr;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.Toast;

import com.belnevik.expansion.ExpansionFiles;
import com.belnevik.gameservices.AchievementProgress;
import com.belnevik.ttrbase.ActivityDelegate;
import com.belnevik.ttrbase.DeviceSettings;
import com.belnevik.ttrbase.StoreChecks;
import com.belnevik.ttrbase.TTR;
import com.belnevik.ttrbase.TwitterShare;

import java.io.UnsupportedEncodingException;

import ttr.app.R;

public class JNI {
	/**
	 * This is static, so it is shared by all instances. Each fade takes a new value when it is made
	 * and stops as soon as the value changes; it changes only under the lock on JNI.class.
	 */
	private static int fadeGeneration = 0;
	/**
	 * Holds the most recent fade task so stopFade can bump the shared generation. The instance
	 * created here bumps it once at construction but is never run.
	 */
	private FadeOutTask fadeOut = new FadeOutTask();
	/**
	 * Keeps the player at volume 0 and limits PlayMusic to the front-end track; saved under key
	 * "mm" whenever setMuted runs.
	 */
	private boolean muted;
	/**
	 * True after an explicit pauseMusic. A later background pause then leaves resumePending false,
	 * so resumeMusic does not restart music the game paused itself.
	 */
	private boolean musicPaused;

	private MediaPlayer musicPlayer;
	/**
	 * Last requested volume, kept while muted or fading so that setMuted and resumeMusic can
	 * restore it.
	 */
	private float musicVolume;
	/**
	 * Set when a background pause stops music that was playing and had not been explicitly paused;
	 * resumeMusic restarts the player and clears it.
	 */
	private boolean resumePending;

	private void log(String s) {
	}
 	
	/**
	 * Static, and read by the reward-coins dialog, where it replaces %d in the message.
	 */
	private static int rewardCoins;
	
	static {
		// Loads the TTR native library when the class is initialized, before any native method
		// below can be called.
		System.loadLibrary("TTR");
	}
	
	public native void Init(String path, long codeCheck, int width, int height, int storeId, int controllerConfig, boolean hasTouch, int graphicsSetting, int gfxPerformance);
	public native void Poll();
	public native void PadButton(int which, boolean pressed);
	public native void PadStick(float x, float y);
	public native void PadConnected(boolean pressed);
	public native void MuxJCv(int muxCode);
    public native void Purchased(int wasCancelled);
    public native void SetPrices(String prices);
	public native void SetLocale(int id);
	public native void Online(boolean flag);
	public native void Twitter(boolean active);
	public native void SignedIn(boolean active);
	public native void AchievementState(long state);
	public native void StateData(byte[] state, byte[] meta);

	public void Signin(boolean active) {
		TTR.getInstance().signIn(active);
	}

	public void notifyStart() {
		MuxJCv(0);
	}

	/**
	 * The engine gets "apk" as its data path unless this is a Google Play build that uses an
	 * expansion file; in that case it gets the main OBB path for the package tag.
	 */
	public void initEngine(int width, int height) {
		boolean hasTouch = TTR.getAppContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN);
		
		log("Touchscreen ? "+hasTouch);
		String expansionPath = "apk";

		if (StoreChecks.isGooglePlay() && TTR.getInstance().usesExpansion()) {
			expansionPath = TTR.getInstance().getExpansionManager().getObbPath(ExpansionFiles.ExpansionType.kMain, DeviceSettings.tag);
		}

        Init(expansionPath, DeviceSettings.getAndroidIdChecksum(), width, height, StoreChecks.getStoreId(), DeviceSettings.getGamepadConfig(), hasTouch, DeviceSettings.getGfxSetting(), DeviceSettings.getGfxPerformance());
    }
	
	public void notifyPause() {
		MuxJCv(2);
	}
	
	public void notifyResume() {
		MuxJCv(3);
	}
	
	public void notifyDestroy() {
		MuxJCv(4);
	}
	
	public void notifyBackground() {
		MuxJCv(8);
	}

	public void notifyForeground() {
		MuxJCv(9);
	}

	public void PlayMusic(String filename, float volume, boolean looping) {
		int resId = 0;
		boolean fe = false;
		
		// Stopping first cancels any fade and releases the previous player, so an unknown name or
		// a muted non-front-end track leaves no music playing.
		stopMusic();
		
		if (filename.equals("champlose")) {
			resId = R.raw.champlose;
		}
		else if (filename.equals("champwin")) {
			resId = R.raw.champwin;
		}
		else if (filename.equals("credits")) {
			resId = R.raw.credits;
		}
		else if (filename.equals("fe")) {
			resId = R.raw.fe;
			fe = true;
		}
		else if (filename.equals("pos1")) {
			resId = R.raw.pos1;
		}
		else if (filename.equals("pos2")) {
			resId = R.raw.pos2;
		}
		else if (filename.equals("pos3")) {
			resId = R.raw.pos3;
		}
        else if(filename.equals("unlockcar")){
            resId = R.raw.unlockcar;
        }
		else if (filename.equals("01")) {
			resId = R.raw.x01;
		}
		else if (filename.equals("02")) {
			resId = R.raw.x02;
		}
		else if (filename.equals("03")) {
			resId = R.raw.x03;
		}
		else if (filename.equals("04")) {
			resId = R.raw.x04;
		}
		
		// When muted, only the front-end track is still created
		if (muted && !fe) {
			resId = 0;
		}
		
		if (resId != 0) {
			try {
				// If create throws, musicPlayer stays null, because stopMusic already cleared it,
				// and nothing more happens.
				musicPlayer = MediaPlayer.create(TTR.getAppContext(), resId);
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
			
			if (musicPlayer != null) {
				try {
					musicPlayer.setLooping(looping);
					
					// The volume is saved below even when muted, so a later unmute restores it.
					if (muted) {
						musicPlayer.setVolume(0, 0);
					}
					else {
						musicPlayer.setVolume(volume,volume);
					}
					
					musicVolume = volume;
					musicPlayer.start();
				}
				catch (Exception ex) {
					releasePlayer();
				}
				
				musicPaused = false;
			}
		}
	}
	
	/**
	 * Applies the mute to the current player, restoring musicVolume when unmuting, and saves the
	 * flag in the "Sting" preferences. A preference failure is only printed.
	 */
	private void setMuted(boolean inMuted) {
		muted = inMuted;
		
		if (musicPlayer != null) {
			try {
				if (muted) {
					musicPlayer.setVolume(0, 0);
				}
				else {
					musicPlayer.setVolume(musicVolume,musicVolume);
				}
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
		try {
			SharedPreferences prefs = TTR.getInstance().getSharedPreferences("Sting", Context.MODE_PRIVATE);
			DeviceSettings.putBooleanPref(prefs, "mm", muted);
			log("put mute pref "+muted);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Clears the field even when release throws, so later calls see no player.
	 */
	private void releasePlayer() {
		if (musicPlayer != null) {
            try {
        		musicPlayer.release();
    		}
        	catch (Exception ex) {
        		ex.printStackTrace();
        	}
		}
		
		musicPlayer = null;
	}

    /**
     * pauseMusic, startMusic and restartMusic back Mux1 codes 13, 14 and 15. A player error
     * releases the player, and musicPaused is updated either way.
     */
    private void pauseMusic() {
		if (musicPlayer != null) {
			try {
				musicPlayer.pause();
			}
			catch (Exception ex) {
				releasePlayer();
			}
			musicPaused = true;
		}
    }
  
    private void startMusic() {
		if (musicPlayer != null) {
			try {
				musicPlayer.start();
			}
			catch (Exception ex) {
				releasePlayer();
			}
			musicPaused = false;
		}
    }

    private void restartMusic() {
		if (musicPlayer != null) {
			try {
				musicPlayer.seekTo(0);
				musicPlayer.start();
			}
			catch (Exception ex) {
				releasePlayer();
			}
			musicPaused = false;
		}
    }

    /**
     * Bumping the generation first ends any running fade before the player it uses is released.
     */
    public void stopMusic() {
		stopFade();
		if (musicPlayer != null) {
			releasePlayer();
		}
    }
    
    /**
     * A muted player is paused at once, and otherwise a fade thread lowers the volume and then
     * pauses it. In both paths resumePending is set only if the game had not already paused the
     * music itself.
     */
    public void pauseMusicForBackground() {
		if (musicPlayer != null) {
			boolean isPlaying = false;
			try {
	        	isPlaying = musicPlayer.isPlaying();
        	}
        	catch (Exception ex) {
        		releasePlayer();
        	}
			
			if (isPlaying) {
				if (muted) {
					try {
						musicPlayer.pause();
					}
					catch (Exception ex) {
						releasePlayer();
					}
					if (!musicPaused) {
						resumePending = true;
					}
				}
				else {
					// Creating the task bumps the generation, which ends any earlier fade; storing
					// it in fadeOut lets stopFade cancel this one.
					new Thread(fadeOut = new FadeOutTask()).start();
				}
			}
		}
    }

    // Fades the music out over 40 steps, then pauses it; a newer generation cancels the fade
    private class FadeOutTask implements Runnable {
    	// Claimed on the thread that starts the fade, so a later stopFade always ends it
    	private final int myGeneration = bumpGeneration();

    	private void sleepMillis(int millis) {
    		try {
				Thread.sleep(millis);
			}
			catch (InterruptedException e) {
				e.printStackTrace();
			}
    	}
    	
    	/**
    	 * Increments the static counter under the class lock, which every running fade also takes
    	 * before each step.
    	 */
    	int bumpGeneration() {
    		synchronized (JNI.class) {
    			return ++fadeGeneration;
    		}
    	}
    	
    	@Override
		public void run() {
    		// A later bumpGeneration or another fade ends this loop within one 5 ms step. Each step
    		// checks and acts under the lock, so none touches the player after a stopFade.
    		int step = 0;
    		
    		// This unlocked check only ends the loop early; the locked check below decides whether
    		// a step acts.
    		while (myGeneration == fadeGeneration) {
    			sleepMillis(5);
    			++step;
    			synchronized (JNI.class) {
        			if (myGeneration != fadeGeneration) {
        				break;
        			}
				
        			if (step == 40) {
						try {
							musicPlayer.pause();
						}
						catch (Exception ex) {
							releasePlayer();
						}
						if (!musicPaused) {
							resumePending = true;
						}
        				break;
        			}
        			else {
        				// Volume falls linearly by 2.5% of musicVolume per step: step 20 gives
        				// half volume and step 39 gives 2.5%. With 5 ms sleeps the fade lasts
        				// about 200 ms before the pause at step 40.
        				float v = musicVolume * (1.0f - step * 5.0f / 200.0f);
    				
        				try {
		    				musicPlayer.setVolume(v, v);
        				}
        				catch (Exception ex) {
        					ex.printStackTrace();
        				}
        			}
    			}
			}
    	}
    }
    
    /**
     * Cancels any fade in progress; fadeOut is never null because the field starts with a task.
     */
    private void stopFade() {
    	fadeOut.bumpGeneration();
    }
    
    /**
     * Cancels a running fade, then setMuted(muted) sets the player's volume back to musicVolume,
     * or to 0 when muted, which undoes any fade, and saves the flag again. The player restarts
     * only if a background pause set resumePending.
     */
    public void resumeMusic() {
		if (musicPlayer != null) {
			stopFade();
			setMuted(muted);
			
			if (resumePending) {
				try {
					musicPlayer.start();
				}
				catch (Exception ex) {
					releasePlayer();
				}
				resumePending = false;
			}
		}
    }
    
	/**
	 * Each case handles one request code; values outside 0 to 7 do nothing.
	 */
	public void OnlineResource(int which) {
		switch (which) {
			case 0:
				// Facebook
				log("Facebook");
				
				try {
					PackageManager mgr = TTR.getAppContext().getPackageManager();
					// getPackageInfo throws when the app is not installed, which sends control to
					// the web fallback below.
					int code = mgr.getPackageInfo("com.facebook.katana", 0).versionCode;
					
					log("Facebook version code "+code);
					// Installed versions at or above this version code get the page URI, and older
					// ones get the profile URI.
					String whichPage = (code >= 3002850) ? "fb://page/000000000000000" : "fb://profile/000000000000000";
					
					log("going with "+whichPage);
					log("should it be "+Uri.parse(whichPage));

					Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(whichPage) );
					
					TTR.getInstance().startActivity(viewIntent);
				}
				catch (Exception ex) {
					log("failed 1 - "+ex.getLocalizedMessage());
					
					try {
						Intent fullIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/SampleStudio") );
						TTR.getInstance().startActivity(fullIntent);
					}
					catch (Exception ex2) {
						log("failed 2 - "+ex2.getLocalizedMessage());
					}
				}

				break;
				
			case 1:
				// App store
				try {
					String storeUrl = TTR.getInstance().getStoreUrl();
					log(storeUrl);

					Intent viewIntent =
						new Intent(
							Intent.ACTION_VIEW,
							Uri.parse(storeUrl) );

					// When StoreChecks reports that store type, the intent is limited to that
					// store's app package.
					if (StoreChecks.isCafeBazaar()) {
						viewIntent.setPackage("com.farsitel.bazaar");
					}

					TTR.getInstance().startActivity(viewIntent);
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}
				break;
				
			case 2:
				// Codes 2 and 5 pass activity start and stop to TTR, and codes 3 and 4 call
				// onCloudStop and onCloudStart.
				TTR.getInstance().activityStarted();
				break;
				
			case 3:
				// Leaderboards
				log("Leaderboards");
				TTR.getInstance().onCloudStop();
				break;
				
			case 4:
				// Achievements
				log("Achievements");
				TTR.getInstance().onCloudStart();
				break;
				
			case 5:
				TTR.getInstance().activityStopped();
				break;
				
			case 6:
				// Twitter
				try {
					Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.twitter.com/SampleStudio") );
					TTR.getInstance().startActivity(viewIntent);
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}
				break;  
				
			case 7:
				log("No ad - user paid");
				TTR.getInstance().trackEvent("noad_userpaid");
				break;
		}
	}
  
    /**
     * Shows a dialog on the UI thread, with arg passed to showDialog unchanged; unknown types show
     * nothing.
     */
    public void Dialog2(final int type, final int arg) {
    	TTR.getInstance().runOnUiThread(new Runnable() {
			public void run() {
				TTR ttr = TTR.getInstance();
				
				switch (type) {
					case 0:
						// Gpu info fail
						ttr.showDialog(
								ttr.getString(R.string.gfx_info_fail),
								ttr.getString(R.string.gfx_info_ok),
								null,
								arg);
						break;
						
					case 1:
						// Gpu info pass
						ttr.showDialog(
								ttr.getString(R.string.gfx_info_pass),
								ttr.getString(R.string.gfx_info_ok),
								null,
								arg);
						break;
						
					case 2:
						// Graphics performance test
						ttr.showDialog(
								ttr.getString(R.string.gfx_test_dialogue),
								ttr.getString(R.string.gfx_test_yes),
								ttr.getString(R.string.gfx_test_no),
								arg);
						break;
				
					case 3:
						// Reward coins
						ttr.showDialog(
								ttr.getString(R.string.reward_coins).replace("%d", Integer.toString(rewardCoins)),
								ttr.getString(R.string.gfx_info_ok),
								null,
								arg);
						break;
				}
			}
    	});
    }
    
    /**
     * Only code 0 shows a toast; other codes are ignored.
     */
    public void Toast2(final int which) {
    	TTR.getInstance().runOnUiThread(new Runnable() {
			public void run() {
				switch (which) {
					case 0:
			        	Toast.makeText(TTR.getAppContext(), R.string.gfx_inactivated, Toast.LENGTH_LONG).show();
					break;
				}
			}
    	});
    }
    
    public void LogEvent(String s) {
    	TTR.getInstance().trackEvent(s);
    }
    
    /**
     * Stores an engine setting in DeviceSettings; unknown keys are ignored.
     */
    public void LocalPreference(int which, int value) {
    	switch (which) {
			case 0: // controller configuration
				log("Controller config "+value);
				DeviceSettings.setGamepadConfig(value);
				break;
				
			case 1: // gfx performance test result
				log("Gfx performance test result "+value);
				DeviceSettings.setGfxPerformance(value, false);
				break;
				
			case 2: // gfx setting
				log("Gfx setting "+value);
				DeviceSettings.setGfxSetting(value);
				break;
    	}
    }
    
    /**
     * Acts only while the cloud is ready; otherwise the achievement is dropped, not queued.
     */
    public void PostAchievement(int achievement, int soFar, int goal) {
		log("Achievement to post: " + achievement);
	
		if (TTR.getInstance().isCloudReady()) {
			AchievementProgress ach = TTR.getInstance().getAchievementsFromInstance();
			
			// A soFar of 0 marks a one-shot achievement. The cloud event is sent only if unlock
			// returns true, and the mask is forwarded to native code either way.
			if (soFar == 0) {
				log("regular achievement (" + achievement + ")");
				if (!ach.isUnlocked(achievement)) {
					if (ach.unlock(achievement)) {
						TTR.getInstance().sendCloudEvent(achievement);
					}
					forwardAchievementState();
				}
			}
			else {
				log("achievement ("+achievement+"), "+soFar+" of "+goal+" (currently "+ach.getProgress(achievement));
				
				// Incremental achievements are sent only when they advance: with stored progress
				// 3, a soFar of 5 is sent and a soFar of 3 is not.
				if (ach.getProgress(achievement) < soFar) {
					TTR.getInstance().sendCloudEventWithArgs(achievement, soFar, goal);
				}
				else {
					log("already at that count");
				}
			}
		}
    }
    
    /**
     * Sends the tracker's unlocked mask to native code through AchievementState.
     */
    public void forwardAchievementState() {
		AchievementProgress ach = TTR.getInstance().getAchievementsFromInstance();
		long state = ach.getUnlockedMask();
		log("Forwarding state " + state);

		AchievementState(state);
    }
    
    public void Ranking(int ranking, long score) {
    	log("Ranking( "+ranking+", "+score+")");
    	TTR.getInstance().getRankingListener().submitRank(ranking, score);
    }
   
    public void Tweet(final String s) {
    	TwitterShare.shareText(s);
    }
    
    /**
     * Dispatches one-off requests from the game. UI actions are posted to the UI thread, and music
     * codes 10 to 18 act on this object's player.
     */
    public void Mux1(int code) {
    	switch (code) {
			case 1:
				DeviceSettings.cached = true;
				break;
				
			case 2:
				// Show quit dialog
				TTR.getInstance().runOnUiThread(new Runnable() {
					public void run() {
						TTR.getInstance().showQuitDialog();
					}
				});
		     	break;

			case 3:
				// Go immersive
				TTR.getInstance().runOnUiThread(new Runnable() {
					public void run() {
						TTR.getInstance().goImmersive();
					}
				});				
				break;
				
			case 4:
				// Go un-immersive
				TTR.getInstance().runOnUiThread(new Runnable() {
					public void run() {
						TTR.getInstance().goUnImmersive();
					}
				});				
				break;
				
			case 5:
				{
					ActivityDelegate helper = TTR.getInstance().getHelper();

					if (helper != null) {
						helper.requestReview();
					}
					break;
				}
				
			case 10:
				// Mute music
				setMuted(true);
				break;
				
			case 11:
				// Unmute music
				setMuted(false);
                break;
                
            case 12:
            	stopMusic();
                break;
                
            case 13:
            	pauseMusic();
                break;
                
            case 14:
            	startMusic();
                break;
                
            case 15:
            	restartMusic();
                break;
                
            case 16:
            	// Codes 16 and 18 adjust the system music stream and show its volume UI, but only
            	// while a player exists.
            	if (musicPlayer != null) {
            		try {
            			AudioManager audio = (AudioManager) TTR.getInstance().getSystemService(Context.AUDIO_SERVICE);
            			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
            		}
            		catch (Exception ex) {
            			ex.printStackTrace();
            		}
            	}
                break;

            case 17:
            // Codes 17 and 19 are accepted and do nothing.
            case 19:
                break;
                
            case 18:
            	if (musicPlayer != null) {
            		try {
	            		AudioManager audio = (AudioManager) TTR.getInstance().getSystemService(Context.AUDIO_SERVICE);
	            		audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
            		}
            		catch (Exception ex) {
            			ex.printStackTrace();
            		}
            	}

                break;

            case 20:
            	TTR.getInstance().runOnUiThread(new Runnable() {
					public void run() {
            		   TTR.getInstance().flashQuitDialog();
					}
				});
                break;

            case 21:
            	// The event is tracked before requestExit is called.
            	TTR.getInstance().trackEvent("CorruptState");
        		TTR.getInstance().requestExit();
                break;

            case 22:
            	TTR.getInstance().onIdle();
            	break;
            	
            case 23:
            	log("Obb failure");
                break;

            case 24:
            	log("Have purchased");
            	break;

			default:
				log("Mux1 - unknown " + code);
				break;  
    	}
    }

    /**
     * The volume is always stored, so a later unmute or resume uses it, but it is applied to the
     * player only when not muted.
     */
    public void SetMusicVolume (float volume) {
    	musicVolume = volume;
    	
    	if (musicPlayer != null && !muted) {
    		try {
    			musicPlayer.setVolume(volume,volume);
    		}
    		catch (Exception ex) {
    			ex.printStackTrace();
    		}
    	}
    }

	/**
	 * State is pushed only when the cloud is both ready and signed in; otherwise it is dropped.
	 */
	public void UploadState(byte[] data) {
		log("Upload state " + (TTR.getInstance().isCloudReady()?"av":"nav"));
		
		if (!TTR.getInstance().isCloudReady()) {
			log("NO GHI");
		}
		else if (TTR.getInstance().isCloudSignedIn()) {
			log("uploading");
			TTR.getInstance().pushCloudSnapshot(data);
		}
	}

	public void Fragment(int id, byte[] data) {
		try {
			// UTF-8 is a charset every Java platform must support, so the catch below is not
			// expected to run.
			DeviceSettings.setGamepadId(id, new String(data, "UTF-8"), true);
		}
		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Forwards the purchase id to the activity delegate when one exists, and does nothing
	 * otherwise.
	 */
	public void Purchase (int id) {
		ActivityDelegate helper = TTR.getInstance().getHelper();
		
		if (helper != null) {
			helper.onPurchased(id);
		}
	}
}
