/*
 * Configures the shared TTR activity for this build. It supplies the achievement tracker, the
 * leaderboard uploader, an optional cloud client, the expansion-file list and the store URLs, and
 * it creates a GooglePlayPurchaser as its game settings. The string returned by getExpansionKey is
 * also passed to GooglePlayPurchaser, which hands it to BillingHelper. log has an empty body, so
 * every log call here has no effect.
 */
package com.belnevik.ttge;

import android.os.Bundle;

import com.belnevik.expansion.ExpansionFiles;
import com.belnevik.gameservices.AchievementProgress;
import com.belnevik.gameservices.GameClient;
import com.belnevik.gameservices.RankingListener;
import com.belnevik.leaderboard.AchievementTracker;
import com.belnevik.leaderboard.CloudGameClient;
import com.belnevik.leaderboard.LeaderboardUploader;
import com.belnevik.ttrbase.DeviceSettings;
import com.belnevik.ttrbase.GameSettings;
import com.belnevik.ttrbase.StoreChecks;
import com.belnevik.ttrbase.TTR;

public class TTRAndroidTV extends TTR {
	/**
	 * Created once when the class is initialized, with the store type for this build.
	 */
	static StoreChecks store = new StoreChecks(StoreChecks.StoreType.kGooglePlayGE);

    /**
     * Declared even though hasExpansion returns false; getExpansionFiles still returns this array
     * to its callers.
     */
    public static final ExpansionFiles.XAPKFile[] expansionFiles = {
            new ExpansionFiles.XAPKFile(true, 11, 107964656L)
    };

	public TTRAndroidTV() {
		log("xxx Construct");
	}

	void log(String s) {
	}

	@Override
	protected AchievementProgress createAchievements() {
		return new AchievementTracker(this);
	}

	@Override
	protected RankingListener createRankingListener() {
		return new LeaderboardUploader(appContext, this);
	}

	@Override
	protected GameClient createCloud() {
		// Returns null unless DeviceSettings.debugEnabled is set, so callers must handle a missing
		// cloud client.
		CloudGameClient cloud = null;

		if (DeviceSettings.debugEnabled) {
			log("xxx GHI");
			cloud = new CloudGameClient(this, this);
		}
		else {
			log("xxx not creating GHI");
		}
		
		return cloud;
	}

    @Override
    protected ExpansionFiles.XAPKFile[] getExpansionFiles() {
        return expansionFiles;
    }

	@Override
	protected String getExpansionKey() {
			return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAuyjLlMt3dcVE7vO8oZIscOmpA7hcPlaIPCZijEgbvSJdf/oxjQ8jttKUCPfOyzpUhgWtq/uSVpRhb30WQQ+HuF4AUUL6tE40wXFpRf6zPEbJ2JhtIi8qmH49DUxBgzo3fQjBbzS2HeIYbUscWSzt32CW00zczVMSO7PVkPpgqbiLqPo5mkRbEnYTutZNLvE8w4AduXQcTwRC5sxBEbj3glSsNNOK7xEL0yT4p5bQPIuEJfpfVTCIw2qfA9oK/8mqckcwOOAzjwgAS0Y1d9QTy6s0hAyY7Ej++nymgcFFbbm4RuzA0N68cv6JUyOZeN6wPRAhyaN9kBgiwJbmS7zgZQIDAQAB";
	}
	
	@Override
    protected boolean hasExpansion() {
		return false;
	}

	@Override
    protected void onExpansionReady() {
    }

	@Override
	protected void onCreationFinished() {
	}
	
	@Override
	public GameSettings createGameSettings() {
		log("createIAP");
		// Billing setup starts in the GooglePlayPurchaser constructor, so this call begins an
		// asynchronous connection.
		return new GooglePlayPurchaser(getExpansionKey());
	}
	
	@Override
	public String getStoreUrl() {
			// This market: URI is what JNI.OnlineResource case 1 opens. getStoreWebUrl gives the web
			// URL for the same package tag.
			return "market://details?id="+DeviceSettings.tag;
	}
	
	@Override
	protected String getStoreWebUrl() {
			return "https://play.google.com/store/apps/details?id="+DeviceSettings.tag;
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        log("onCreate() L2");
        // Each lifecycle override only wraps the base-class call between two log calls, so the
        // behaviour is entirely the base class's.
        super.onCreate(savedInstanceState);
        log("onCreate() /L2");
    }

    @Override
    protected void onPause() {
        log("onPause() L2");
        super.onPause();
        log("onPause() /L2");
    }

    @Override
    protected void onResume() {
        log("onResume() L2");
        super.onResume();
        log("onResume() /L2");
    }
}
