/*
 * Plays a bundled video full-screen and then returns RESULT_OK to the caller. onCreate builds the
 * MediaPlayer and registers for surface callbacks, and playback begins in startPlayback once both
 * the prepared callback and surfaceChanged have run. A background PlaybackWatcher, started in
 * onStart, polls the player and finishes the activity when the elapsed-time deadline passes, when
 * a player call throws, or when state becomes Abort. onPause and onResume push the deadline back
 * by the time spent paused, and a static generation counter retires older watcher threads.
 */
package com.belnevik.ttrbase;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import ttr.app.R;

public class Sting extends Activity implements SurfaceHolder.Callback {

    /**
     * startTime is the origin of the getElapsedMillis clock, endTime is the playback deadline on
     * that clock, and pauseTime records when onPause ran.
     */
    long startTime, endTime, pauseTime;
    /**
     * Volatile because the watcher thread reads player and state while lifecycle callbacks on the
     * UI thread change them.
     */
    volatile MediaPlayer player;
    SurfaceView surfaceView;
    SurfaceHolder surfaceHolder;
    int videoWidth, videoHeight, duration;
    volatile PlaybackState state;
    /**
     * startPlayback does nothing until both flags are true, so the player waits for both readiness
     * signals.
     */
    boolean prepared, surfaceReady;
    /**
     * Each watcher copies this value when it starts and stops once it changes; because it is
     * static, invalidate also retires watchers of any other Sting instance.
     */
    private static volatile int watchGeneration;
    private PlaybackWatcher watcher = new PlaybackWatcher();

  /**
   * Every exit path reports RESULT_OK, including a failed layout or player setup; the watcher
   * thread also calls this.
   */
  private void exitToCaller() {
    log("goTTR");
    setResult(Activity.RESULT_OK);
    finish();
  }

  /**
   * Stores "as" = true in the "Sting" preferences and ignores any failure; here it runs only when
   * the player could not be created.
   */
  private void markStingShown() {
    try {
      DeviceSettings.putBooleanPref(getSharedPreferences("Sting", Context.MODE_PRIVATE), "as", true);
    }
    catch (Exception ex) {
    }
  }

  /**
   * Returns true only when "mm" is stored as true; a missing key or an exception both give false.
   */
  private boolean readMuteSetting() {
    boolean result = false;
    try {
      SharedPreferences prefs = getSharedPreferences("Sting", Context.MODE_PRIVATE);
      if (prefs.contains("mm") && prefs.getBoolean("mm", false)) {
        result = true;
      }
    }
    catch (Exception ex) {
    }
    return result;
  }

    /**
     * The first call fixes the origin (onCreate calls it early for this). For example, with
     * startTime 1000 and the current time 1500, it returns 500.
     */
    long getElapsedMillis() {
        if (startTime == 0) {
            startTime = System.currentTimeMillis();
        }
        return System.currentTimeMillis() - startTime;
    }

    void log(String s) {
    }

    /**
     * Called from onPrepared and from surfaceChanged, so whichever arrives second starts playback.
     * Started at 300 ms with a 5000 ms duration, endTime becomes 5300. A failed start sets Abort,
     * which the watcher turns into an exit.
     */
    void startPlayback() {
        if (prepared && surfaceReady) {
            try {
                player.start();
                state = PlaybackState.Started;
                endTime = getElapsedMillis() + duration;
                log("Start @ " + getElapsedMillis() + ", end @ " + endTime);
            }
            catch (IllegalStateException e) {
                state = PlaybackState.Abort;
            }
        }
    }

    void createPlayer() {
        player = MediaPlayer.create(this, R.raw.movie16_9);
    }

    @Override
    public void onBackPressed() {
        log("onBackPressed()");
        // super is not called, so Back does not finish at once; the watcher sees Abort and exits
        // through exitToCaller.
        state = PlaybackState.Abort;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log("onCreate()...");

        try {
            setContentView(R.layout.sting);
        }
        catch (Exception ex) {
            exitToCaller();
            return;
        }
        surfaceView = findViewById(R.id.surface);
        if (surfaceView == null) {
            exitToCaller();
            return;
        }
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);

        state = PlaybackState.NotStarted;
        
        // 0 means create returned null and 2 means it threw; the value only appears in the log.
        int what = 0;
        try {
            createPlayer();
        }
        catch (Exception e) {
            what = 2;
            log("'" + e.getMessage() + "'");
        }
        if (player == null) {
            log("Failed to create media player, what is " + what);
            markStingShown();
            exitToCaller();
            return;
        }
        videoWidth = player.getVideoWidth();
        videoHeight = player.getVideoHeight();
        duration = player.getDuration();
        // Anchors the elapsed clock before playback, so later deadlines share one origin.
        getElapsedMillis();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                log("prepared @" + getElapsedMillis());
                prepared = true;
                startPlayback();
           }
        });

        log("video size " + videoWidth + ", " + videoHeight + " duration " + duration);

        if (readMuteSetting()) {
          try {
            player.setVolume(0f, 0f);
          }
          catch (Exception ex) {
          }
        }
    }

    @Override
    protected void onDestroy() {
      if (player != null) {
        player.release();
        player = null;
      }
      watcher.invalidate();
        log("onDestroy()");
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        log("onPause()");
        super.onPause();
        // Only a running video is paused; pauseTime lets onResume extend the deadline.
        if (state == PlaybackState.Started) {
            pauseTime = getElapsedMillis();
            state = PlaybackState.Paused;
            try {
                player.pause();
            }
            catch (IllegalStateException e) {
                state = PlaybackState.Abort;
            }
        }
    }

    @Override
    protected void onRestart() {
        log("onRestart()");
        super.onRestart();
    }

    @Override
    protected void onResume() {
        log("onResume()");
        super.onResume();
        if (state == PlaybackState.Paused) {
            // Paused at 2000 and resumed at 3500 with endTime 5300, the deadline moves to 6800.
            endTime += (getElapsedMillis() - pauseTime);
            state = PlaybackState.Started;
            log("Added " + (getElapsedMillis() - pauseTime) + " to end time");
            try {
                player.start();
            }
            catch (IllegalStateException e) {
                state = PlaybackState.Abort;
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        log("onStart()");
        // No watcher runs without a player, because onCreate has already exited in that case.
        if (player != null) {
            // onStop invalidates, so a stop/start cycle leaves one watcher polling the player.
            new Thread(watcher).start();
        }
    }

    @Override
    protected void onStop() {
        log("onStop()");
        super.onStop();
        watcher.invalidate();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        
        // When the window gains focus, hide the status and navigation bars (immersive mode).
        if (hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(
               View.SYSTEM_UI_FLAG_LAYOUT_STABLE
             | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
             | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
             | View.SYSTEM_UI_FLAG_FULLSCREEN
             | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
             | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        log("surfaceChanged " + w + ", " + h);
        // Only the first change while the player is stopped does the sizing and starts playback;
        // later changes during playback are only logged.
        if (player != null && !player.isPlaying()) {
            log("Playing");

            // A 1080x1920 surface gives 0.5625, below the video aspect of 1.775, so the letterbox
            // branch sets the height to (int)(1080 / 1.775) = 608.
            float surfaceAspect = (float)w / h;
            float videoAspect;
            // If the video reports no size, 1.775 is used as its aspect.
            if (videoWidth == 0 || videoHeight == 0) {
                videoAspect = 1.775f;
            }
            else {
                videoAspect = (float)videoWidth / videoHeight;
            }
            log("surfaceAspect " + surfaceAspect + ", video " + videoAspect);
            
            // Exact float equality, so only identical ratios skip adjustment; the side-border case
            // only logs and leaves the surface size as it is.
            if (surfaceAspect == videoAspect) {
                log("no adjustment");
            }
            else if (surfaceAspect < videoAspect) {
                log("letterbox");
                surfaceHolder.setFixedSize(w, (int)(w / videoAspect));                
            }
            else {
                log("side borders, new width " + (int)(videoAspect * h) + " (vs " + w + ")");
            }
            surfaceReady = true;
            startPlayback();
        }
        else {
            log("Already playing, or null player");
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        log("surfaceCreated");
        if (player != null) {
            try {
                // Attaches the player's video output to the new surface; a failure is ignored.
                player.setDisplay(surfaceHolder);
            }
            catch (Exception ex) {
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        log("surfaceDestroyed");
    }

    private class PlaybackWatcher implements Runnable {
    
        /**
         * Sleeps and ignores interruption, so an interrupted thread keeps polling.
         */
        private void sleep(int millis) {
            try {
                Thread.sleep(millis);
            }
            catch (InterruptedException e) {
            }
        }

        public void invalidate() {
            Sting.watchGeneration += 1;
        }
        
        @Override
        public void run() {
            int myGeneration = Sting.watchGeneration;
            // Waits 500 ms, then polls about every 5 ms while no invalidate has happened and the
            // player still exists.
            for (sleep(500); myGeneration == Sting.watchGeneration && player != null; ) {
                sleep(5);
                if (state == PlaybackState.Abort) {
                    log("aborted");
                    state = PlaybackState.Finished;
                    exitToCaller();
                    break;
                }
                boolean playing = true;
                // Any exception from isPlaying ends the sting immediately.
                try {
                    playing = player.isPlaying();
                }
                catch (Exception ex) {
                    state = PlaybackState.Finished;
                    exitToCaller();
                    break;
                }
                if (!playing) {
                    // A false isPlaying alone is not trusted: the activity exits only when state
                    // is Started and the deadline has passed. Earlier false readings and paused
                    // readings are logged, and polling continues.
                    if (state == PlaybackState.Started && getElapsedMillis() >= endTime) {
                        log("It's over @ " + getElapsedMillis() + "  vs " + endTime);
                        state = PlaybackState.Finished;
                        exitToCaller();
                        break;
                    }
                    else if (state == PlaybackState.Started) {
                        // bogus isPlaying false response
                        log("bogus over @ " + getElapsedMillis());
                    }
                    else if (state == PlaybackState.Paused) {
                        log("paused, not playing @ " + getElapsedMillis());
                    }
                }
            } // for
            log("bye");
        } // run
    }

    /**
     * NotStarted until startPlayback succeeds; Started and Paused follow the lifecycle; Abort asks
     * the watcher to exit, and the watcher sets Finished as it leaves.
     */
    static enum PlaybackState {
        NotStarted,
        Started,
        Paused,
        Finished,
        Abort
    }

}
