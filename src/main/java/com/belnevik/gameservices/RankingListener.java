package com.belnevik.gameservices;

/**
 * Receives rank and score values from the game so they can be
 * submitted to an online leaderboard.
 */
public interface RankingListener {
	
	/**
	 * Submit a rank value.
	 * @param rankIndex index identifying which ranking the value belongs to
	 * @param rank a Long value to represent a score or ranking value
	 */
	void submitRank( int rankIndex, long rank );

}
