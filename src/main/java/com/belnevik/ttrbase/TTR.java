/*
 * Hosts the game in a GLSurfaceView whose renderer starts the native engine on the first surface
 * size and polls it on every frame. onCreate sets things up in this order: DeviceSettings, the JNI
 * bridge, then the store build's achievements, ranking listener, cloud client and expansion files.
 * The lifecycle methods then forward to the engine, the controller listener, the optional purchase
 * helper and the optional cloud client. The static instance lets services and other classes reach
 * the running activity. The GameSession methods let the cloud client change the sign-in flag,
 * progress and saved game through the engine.
 */
package com.belnevik.ttrbase;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import com.belnevik.expansion.ExpansionFiles;
import com.belnevik.gameservices.AchievementProgress;
import com.belnevik.gameservices.GameClient;
import com.belnevik.gameservices.GameSession;
import com.belnevik.gameservices.RankingListener;
import com.belnevik.ttr.JNI;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import ttr.app.R;

/**
 * Base activity of the game: sets up the device settings and the engine bridge, runs the game view,
 * and answers the engine's requests. The store build supplies the parts through the abstract members.
 */
public abstract class TTR extends Activity implements GameSession {
	/**
	 * Request code used when onCreate starts the Sting activity.
	 */
	static final int STING_REQUEST = 1;
	/**
	 * Hides the status and navigation bars and lays the view out behind them; sticky mode lets the
	 * bars reappear briefly on a swipe.
	 */
	static final int IMMERSIVE_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
			| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN
			| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

	/**
	 * Set in onCreate and never cleared; getInstance returns null before the first onCreate.
	 */
	private static TTR instance;
	protected Context appContext;

	private JNI jni;
	/**
	 * Null until createHelper runs, which is why every lifecycle forward checks it first.
	 */
	private ActivityDelegate helper;
	private AchievementProgress achievements;
	private RankingListener rankingListener;
	private GameClient cloud;
	private ExpansionFiles expansionManager;
	private MogaListener moga;
	private GLSurfaceView view;
	private AlertDialog quitDialog;
	/**
	 * Holds the session's sign-in state for CloudGameClient; setSignedIn also passes each change
	 * to the engine.
	 */
	private boolean signedIn;

	/**
	 * The game view's renderer; the GL thread calls it. The engine starts on the first size.
	 */
	final GLSurfaceView.Renderer renderer = new GLSurfaceView.Renderer() {
		// Stops the engine from being started again when the surface size changes later, since
		// each size change calls onSurfaceChanged again.
		private boolean started;

		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) {
			if (!started) {
				started = true;
				jni.initEngine(width, height);
				jni.notifyStart();
			}
		}

		@Override
		public void onDrawFrame(GL10 gl) {
			// Runs on the GL thread every frame. GLSurfaceView calls onSurfaceChanged before the
			// first onDrawFrame, so Poll always follows initEngine.
			jni.Poll();
		}
	};

	protected abstract AchievementProgress createAchievements();
	protected abstract RankingListener createRankingListener();
	protected abstract GameClient createCloud();
	protected abstract ExpansionFiles.XAPKFile[] getExpansionFiles();
	protected abstract String getExpansionKey();
	protected abstract boolean hasExpansion();
	protected abstract void onExpansionReady();
	protected abstract void onCreationFinished();
	public abstract GameSettings createGameSettings();
	public abstract String getStoreUrl();
	protected abstract String getStoreWebUrl();

	public static TTR getInstance() {
		return instance;
	}

	public static Context getAppContext() {
		return instance.appContext;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		appContext = getApplicationContext();

		DeviceSettings.tag = getPackageName();
		// Debug mode follows the app's debuggable flag.
		DeviceSettings.debugEnabled = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		DeviceSettings.readDeviceModel(this);
		DeviceSettings.init(getPreferences(MODE_PRIVATE));
		DeviceSettings.setAndroidId(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
		DeviceSettings.checkImmersiveSupport();

		jni = new JNI();
		jni.SetLocale(new LocaleHelper().getLocaleId());
		jni.Twitter(TwitterShare.isTwitterInstalled(this));
		NetworkInfo network = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// The engine learns the online state only once, at creation; a null active network counts
		// as offline.
		jni.Online(network != null && network.isConnected());

		achievements = createAchievements();
		rankingListener = createRankingListener();
		// createCloud may return null, and then the lifecycle forwards and signIn skip the cloud
		// client.
		cloud = createCloud();
		if (cloud != null) {
			cloud.onCreateActivity(this);
		}
		expansionManager = new ExpansionFiles(this, getExpansionFiles());
		// If the build has no expansion files, or all of them have arrived at their listed size,
		// the build is told straight away; otherwise onExpansionReady is not called here.
		if (!usesExpansion() || expansionManager.filesDelivered()) {
			onExpansionReady();
		}
		moga = new MogaListener();

		// The Sting screen is started on every launch until the "Sting" preferences hold true
		// under "as".
		if (!getSharedPreferences("Sting", MODE_PRIVATE).getBoolean("as", false)) {
			startActivityForResult(new Intent(this, Sting.class), STING_REQUEST);
		}

		view = new GLSurfaceView(this);
		// GLSurfaceView needs its renderer before onResume or onPause is called on it, so the
		// renderer is set here in onCreate.
		view.setRenderer(renderer);
		setContentView(view);
		onCreationFinished();
	}

	@Override
	protected void onStart() {
		super.onStart();
		jni.notifyForeground();
		if (helper != null) {
			helper.onStart();
		}
		if (cloud != null) {
			cloud.onStartActivity(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		jni.notifyResume();
		jni.resumeMusic();
		moga.onResume();
		if (helper != null) {
			helper.onResume();
		}
		if (cloud != null) {
			cloud.onResume();
		}
		view.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		jni.notifyPause();
		jni.pauseMusicForBackground();
		moga.onPause();
		if (helper != null) {
			helper.onPause();
		}
		if (cloud != null) {
			cloud.onPause();
		}
		view.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		jni.notifyBackground();
		if (cloud != null) {
			cloud.onStopActivity(this);
		}
	}

	@Override
	protected void onDestroy() {
		jni.notifyDestroy();
		moga.onDestroy();
		if (helper != null) {
			helper.onDestroy();
		}
		if (cloud != null) {
			cloud.onDestroyActivity(this);
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The purchase helper gets the first chance at a result; the cloud client only sees
		// results the helper did not claim.
		if ((helper == null || !helper.onActivityResult(requestCode, resultCode, data)) && cloud != null) {
			cloud.onActivityResult(this, requestCode, resultCode, data);
		}
	}

	public JNI getJni() {
		return jni;
	}

	public ActivityDelegate getHelper() {
		return helper;
	}

	public void createHelper() {
		helper = new ActivityDelegate(this);
	}

	public RankingListener getRankingListener() {
		return rankingListener;
	}

	public AchievementProgress getAchievementsFromInstance() {
		return achievements;
	}

	public void signIn(boolean active) {
		if (cloud != null) {
			if (active) {
				cloud.signIn();
			}
			else {
				cloud.signOut();
			}
		}
	}

	public void onCloudStart() {
		if (cloud != null) {
			cloud.onStartActivity(this);
		}
	}

	public void onCloudStop() {
		if (cloud != null) {
			cloud.onStopActivity(this);
		}
	}

	public boolean isCloudReady() {
		return cloud != null;
	}

	public boolean isCloudSignedIn() {
		return cloud != null && cloud.isConnected();
	}

	public void sendCloudEvent(int id) {
		// A one-off event is sent as goal 1, progress 1.
		cloud.updateCounter(id, 1, 1);
	}

	public void sendCloudEventWithArgs(int id, int soFar, int goal) {
		// The arguments swap places: updateCounter takes the goal before the progress, so 12 of 50
		// becomes updateCounter(id, 50, 12).
		cloud.updateCounter(id, goal, soFar);
	}

	public void pushCloudSnapshot(byte[] data) {
		cloud.saveSnapshot(data);
	}

	/**
	 * With no "no" text the dialog has only the positive button, which hands arg to the engine.
	 */
	public void showDialog(String message, String yes, String no, final int arg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setMessage(message)
				.setPositiveButton(yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						jni.MuxJCv(arg);
					}
				});
		if (no != null) {
			// The negative button has no listener, so choosing it tells the engine nothing.
			builder.setNegativeButton(no, null);
		}
		builder.show();
	}

	public void showQuitDialog() {
		// Kept in a field so flashQuitDialog can dismiss the dialog it has just shown.
		quitDialog = new AlertDialog.Builder(this)
				.setMessage(R.string.quit)
				.setPositiveButton(R.string.quit_yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						requestExit();
					}
				})
				.setNegativeButton(R.string.quit_no, null)
				.show();
	}

	/**
	 * Shows the quit dialog for a moment, then takes it down again.
	 */
	public void flashQuitDialog() {
		showQuitDialog();
		// Captured now, so the delayed dismiss closes this dialog even if another quit dialog
		// replaces the field within that second.
		final AlertDialog dialog = quitDialog;
		view.postDelayed(new Runnable() {
			public void run() {
				dialog.dismiss();
			}
		}, 1000);
	}

	public void goImmersive() {
		if (DeviceSettings.immersiveAllowed) {
			getWindow().getDecorView().setSystemUiVisibility(IMMERSIVE_FLAGS);
		}
	}

	public void goUnImmersive() {
		if (DeviceSettings.immersiveAllowed) {
			// Zero clears all the flags, which brings the system bars back.
			getWindow().getDecorView().setSystemUiVisibility(0);
		}
	}

	public void requestExit() {
		finish();
	}

	/**
	 * A failed price query is tried again while the game idles.
	 */
	public void onIdle() {
		// The helper and its delegate may each be absent. The query is retried on every idle call
		// until isQueryFailed turns false.
		if (helper != null && helper.delegate != null && helper.delegate.isQueryFailed()) {
			helper.delegate.queryProducts();
		}
	}

	public void trackEvent(String event) {
		Log.i("TTR", "event " + event);
	}

	public void activityStarted() {
		Log.i("TTR", "activity started");
	}

	public void activityStopped() {
		Log.i("TTR", "activity stopped");
	}

	public boolean usesExpansion() {
		return hasExpansion();
	}

	public ExpansionFiles getExpansionManager() {
		return expansionManager;
	}

	/**
	 * The key the downloader service checks the licence with: the one the store build gives.
	 */
	public String getPublicKey() {
		return getExpansionKey();
	}

	@Override
	public Bitmap getIcon() {
		// Decodes the launcher icon afresh on each call; CloudGameClient attaches it to every
		// saved snapshot.
		return BitmapFactory.decodeResource(getResources(), getApplicationInfo().icon);
	}

	@Override
	public boolean isSignedIn() {
		return signedIn;
	}

	@Override
	public void setSignedIn(boolean signedIn) {
		this.signedIn = signedIn;
		// The engine is told on every change, sign-out included.
		jni.SignedIn(signedIn);
	}

	@Override
	public String getPlayerName() {
		return "Player";
	}

	@Override
	public GameClient getClient() {
		return cloud;
	}

	@Override
	public void saveGame(byte[] clientData, byte[] serverData) {
		// Hands the saved data to the engine; CloudGameClient.signIn calls this with null server
		// data.
		jni.StateData(clientData, serverData);
	}

	@Override
	public AchievementProgress getProgress() {
		return achievements;
	}
}
