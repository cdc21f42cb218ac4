/*
 * Builds the game's achievement progress list from a fixed table that pairs each Achievement with
 * a string resource; that resource's text is the key game services use. The constructor creates
 * one ProgressEntry per row and marks those in counted as incremental. setIntValue and
 * setBoolValue then update the entries found by key, which is how CloudGameClient.signIn loads the
 * player's state.
 */
package com.belnevik.leaderboard;

import android.content.Context;

import com.belnevik.gameservices.AchievementProgress;

import java.util.ArrayList;
import java.util.EnumSet;

import ttr.app.R;

/**
 * Achievement progress with one entry per achievement, keyed by its game-services id string
 * resource. Achievements counted over several events are incremental, the rest boolean.
 */
public class AchievementTracker extends AchievementProgress {

	/**
	 * Each row is { Achievement, string resource id }. Row order becomes entry order, and the
	 * resource text becomes the key that findKey matches.
	 */
	private static final Object[][] ids = {
		{ Achievement.kAchievementChampRaceWinAny, R.string.achievement_champ_race_win_any },
		{ Achievement.kAchievementOnlineRaceJoin, R.string.achievement_online_race_join },
		{ Achievement.kAchievementOnlineRaceWin, R.string.achievement_online_race_win },
		{ Achievement.kAchievementChamp1Complete, R.string.achievement_champ_1_complete },
		{ Achievement.kAchievementChamp2Complete, R.string.achievement_champ_2_complete },
		{ Achievement.kAchievementChamp3Complete, R.string.achievement_champ_3_complete },
		{ Achievement.kAchievementChamp4Complete, R.string.achievement_champ_4_complete },
		{ Achievement.kAchievementChamp1Perfect, R.string.achievement_champ_1_perfect },
		{ Achievement.kAchievementChamp2Perfect, R.string.achievement_champ_2_perfect },
		{ Achievement.kAchievementChamp3Perfect, R.string.achievement_champ_3_perfect },
		{ Achievement.kAchievementChamp4Perfect, R.string.achievement_champ_4_perfect },
		{ Achievement.kAchievementChampAllPerfect, R.string.achievement_champ_all_perfect },
		{ Achievement.kAchievementHitMine50, R.string.achievement_hit_mine_50 },
		{ Achievement.kAchievementHitMissile50, R.string.achievement_hit_missile_50 },
		{ Achievement.kAchievementHitEmpMulti, R.string.achievement_hit_emp_multi },
		{ Achievement.kAchievementWinByCarLength, R.string.achievement_win_by_car_length },
		{ Achievement.kAchievementWatchCredits, R.string.achievement_watch_credits },
		{ Achievement.kAchievementWinAllTracks, R.string.achievement_win_all_tracks },
		{ Achievement.kAchievementFullyUpgradeCar, R.string.achievement_fully_upgrade_car },
		{ Achievement.kAchievementUpgradeWheels, R.string.achievement_upgrade_wheels },
		{ Achievement.kAchievementWinEliminator10, R.string.achievement_win_eliminator_10 },
		{ Achievement.kAchievementWinCombat10, R.string.achievement_win_combat_10 },
		{ Achievement.kAchievementWinTimeTrial10, R.string.achievement_win_time_trial_10 },
		{ Achievement.kAchievementWinHotLap30, R.string.achievement_win_hot_lap_30 },
		{ Achievement.kAchievementWinPure10, R.string.achievement_win_pure_10 },
		{ Achievement.kAchievementJumpFinish, R.string.achievement_jump_finish },
		{ Achievement.kAchievementFallOff10, R.string.achievement_fall_off_10 },
		{ Achievement.kAchievementSpecialWinAny, R.string.achievement_special_win_any },
		{ Achievement.kAchievementSpecialWinAll, R.string.achievement_special_win_all },
		{ Achievement.kAchievementDrift300k, R.string.achievement_drift_300k },
	};

	/**
	 * The constructor marks only these entries as kIncremental; every other entry keeps the type
	 * it was created with.
	 */
	private static final EnumSet<Achievement> counted = EnumSet.of(
		Achievement.kAchievementHitMine50,
		Achievement.kAchievementHitMissile50,
		Achievement.kAchievementWinEliminator10,
		Achievement.kAchievementWinCombat10,
		Achievement.kAchievementWinTimeTrial10,
		Achievement.kAchievementWinHotLap30,
		Achievement.kAchievementWinPure10,
		Achievement.kAchievementFallOff10
	);

	public AchievementTracker( Context context ) {
		log("created");
		// Assigns the inherited entries list afresh, so each row of ids adds exactly one entry.
		entries = new ArrayList<ProgressEntry>();
		for (Object[] pair : ids) {
			// The casts rely on each row holding an Achievement followed by an Integer; a row of
			// any other shape throws ClassCastException here.
			ProgressEntry entry = new ProgressEntry( (Achievement) pair[0], context.getString((Integer) pair[1]) );
			if (counted.contains(entry.getAchievement()))
				entry.setType( EntryType.kIncremental );
			entries.add( entry );
		}
	}

	// Logging is disabled.
	private void log( String message ) {
	}

	/**
	 * Linear search with an exact text match. It returns null for a key that no entry holds, for
	 * example an id loaded from game services that has no row in ids.
	 */
	private ProgressEntry findKey( String key ) {
		for (ProgressEntry entry : entries) {
			if (entry.getKey().equals(key))
				return entry;
		}
		return null;
	}

	@Override
	public void setIntValue( String key, int goal, int progress ) {
		// An unknown key is ignored, so progress for an achievement outside the table is dropped
		// without notice.
		ProgressEntry entry = findKey( key );
		if (entry != null) {
			// Goal and progress are stored as given, for example goal 50 and progress 12, with no
			// clamping here.
			entry.setGoal( goal );
			entry.setProgress( progress );
		}
	}

	@Override
	public void setBoolValue( String key, boolean unlocked ) {
		// Uses the same lookup as setIntValue. CloudGameClient calls this for every loaded entry,
		// incremental ones included.
		ProgressEntry entry = findKey( key );
		if (entry != null)
			entry.setUnlocked( unlocked );
	}
}
