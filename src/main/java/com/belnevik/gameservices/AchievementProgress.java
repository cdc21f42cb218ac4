/*
 * Abstract in-memory store of achievement state, held as a list of ProgressEntry records that
 * subclasses keep in sync through setIntValue and setBoolValue. Every lookup by id goes through a
 * linear search on the numeric Achievement value. The getters fall back to defaults (null name,
 * kBoolean type, zero goal and progress, locked) when no entry matches. Nothing here creates the
 * entries list, so a subclass must assign it before any lookup runs.
 */
package com.belnevik.gameservices;

import java.util.List;

public abstract class AchievementProgress {

    /**
     * Non-static inner class, so entries need an enclosing AchievementProgress; a new entry starts
     * as a locked boolean achievement with goal and progress at zero.
     */
    public class ProgressEntry
    {
    	Achievement achievement;
    	EntryType type;
    	String 	key;
    	int 	progress;
    	int 	goal;
    	boolean unlocked;

    	public ProgressEntry( Achievement achievement, String key) { 
    		this.achievement = achievement;
    		this.key = key;
    		this.type = EntryType.kBoolean;
    		unlocked = false;
    	}
    	
    	/**
    	 * The id is the achievement's numeric value, not its ordinal: value 20 is unused, so ids
    	 * equal ordinal plus one up to kAchievementFullyUpgradeCar and ordinal plus two after it.
    	 */
    	public int	getId() { return achievement.getValue(); }
    	public void setGoal(int g) { goal = g;  } 
    	public void setType(EntryType type) { this.type = type; } 
    	public void setUnlocked(boolean unlocked) { this.unlocked = unlocked; }
    	public String getKey() { return key; }
    	public void setProgress(int p) { this.progress = p; }
    	public boolean isUnlocked() { return unlocked; }
    	public EntryType getType() { return type; }
    	public int 	getGoal() { return goal; } 
    	public int getProgress() { return progress; }
    	public Achievement getAchievement() { return achievement; }
    }

    public enum EntryType {
    	kBoolean,
    	kIncremental
    }

    public enum Achievement {

    	kAchievementChampRaceWinAny(1),
    	kAchievementOnlineRaceJoin(2),
        kAchievementOnlineRaceWin(3),
        
        kAchievementChamp1Complete(4),
        kAchievementChamp2Complete(5),
        kAchievementChamp3Complete(6),
        kAchievementChamp4Complete(7),
        kAchievementChamp1Perfect(8),
        kAchievementChamp2Perfect(9),
        kAchievementChamp3Perfect(10),
        kAchievementChamp4Perfect(11),
        
        kAchievementChampAllPerfect(12),
        
        // Misc
        kAchievementHitMine50(13),
        kAchievementHitMissile50(14),
        kAchievementHitEmpMulti(15),
        kAchievementWinByCarLength(16),
        kAchievementWatchCredits(17),
        kAchievementWinAllTracks(18),
        kAchievementFullyUpgradeCar(19),
        kAchievementUpgradeWheels(21),
        kAchievementWinEliminator10(22),
        kAchievementWinCombat10(23),
        kAchievementWinTimeTrial10(24),
        kAchievementWinHotLap30(25),
        kAchievementWinPure10(26),
        kAchievementJumpFinish(27),
        kAchievementFallOff10(28),
        
        kAchievementSpecialWinAny(29),
        kAchievementSpecialWinAll(30),
        kAchievementDrift300k(31),
        kAchievementCount(32);

        private int value;
    	private Achievement(int value) {
            this.value = value;
        }
        
        /**
         * Cached once because values() returns a new array on every call.
         */
        private static Achievement[] ALL_VALUES = Achievement.values(); 
        
        // Unknown values fall back to the first achievement.
        public static Achievement fromValue(int val) {
        	int i;
        	// The sentinel check runs only after a mismatch, so kAchievementCount (32) itself is
        	// still found; a value of 20 passes every entry, reaches kAchievementCount and returns
        	// kAchievementChampRaceWinAny.
        	for (i = 0; (ALL_VALUES[i].value != val); ++i) {
        		if (ALL_VALUES[i] == Achievement.kAchievementCount) {
        			return ALL_VALUES[0];
        		}
        		
        	}
        	return ALL_VALUES[i];
        }

        public int getValue() { return this.value; }

    }
    
	protected List<ProgressEntry> entries;

	public abstract void setIntValue( String key, int goal, int progress );
	public abstract void setBoolValue( String key, boolean unlocked );

	/**
	 * Returns the first entry whose id matches, or null; later entries with the same id are never
	 * reached.
	 */
	private ProgressEntry findEntry( int id ) {
		ProgressEntry result = null;
		for( ProgressEntry entry : entries ) {
			if( entry.getId() == id ) {
				result = entry;
				break;
			}
		}
		return result;
	}
	
	/**
	 * Sets bit id for each unlocked entry, e.g. unlocked ids 1 and 3 give binary 1010, which is
	 * 10.
	 */
	public long getUnlockedMask() {
		
		long mask = 0;
		for (ProgressEntry entry : entries) {
			mask |= entry.isUnlocked() ? (1L << entry.getId()) : 0;
		}
		
		return mask;
		
	}
	
	public String getEntryName( int id ) {
		ProgressEntry entry = findEntry( id );
		String result = null;
		if( entry != null ) {
			result = entry.getKey();
		}
		return result;
	}
	
	public void addProgress( int id, int progress ) {
		ProgressEntry entry = findEntry( id );
		if( entry != null ) {
			// Progress just accumulates with no cap at the goal and no automatic unlock; an
			// unknown id is silently ignored.
			entry.setProgress( entry.getProgress() + progress );
		}
	}
	
	public EntryType getEntryType( int id ) {
		ProgressEntry entry = findEntry( id );
		EntryType result = EntryType.kBoolean;
		if( entry != null ) {
			result = entry.getType();
		}
		return result;
	}
	
	public boolean isUnlocked( int id ) {
		ProgressEntry entry = findEntry( id );
		boolean result = false;
		if( entry != null ) {
			result = entry.isUnlocked();
		}
		return result;
	}
	
	public int getGoal( int id ) {
		ProgressEntry entry = findEntry( id );
		int result = 0;
		if( entry != null ) {
			result = entry.getGoal();
		}
		return result;
	}
	
	public int getProgress( int id ) {
		ProgressEntry entry = findEntry( id );
		int result = 0;
		if( entry != null ) {
			result = entry.getProgress();
		}
		return result;
	}
	
	/**
	 * Returns true only when an existing entry was unlocked. Otherwise it still adds an unlocked
	 * placeholder keyed "bogus"; an id outside the enum maps to kAchievementChampRaceWinAny, so
	 * that placeholder counts as id 1 in getUnlockedMask.
	 */
	public boolean unlock( int id ) {
		ProgressEntry entry = findEntry( id );
		boolean result = true;
		if( entry != null ) {
			entry.setUnlocked( true );
		} else {
			entry = new ProgressEntry( Achievement.fromValue(id), "bogus" );
			entry.setUnlocked( true );
			entries.add( entry );
			result = false;
		}
		return result;
	}
}
