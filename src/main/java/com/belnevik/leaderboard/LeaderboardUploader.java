/*
 * Turns rank values reported by the game into leaderboard submissions through the session's
 * GameClient, choosing the leaderboard id string resource from the rank index. Indices 0, 2 and 3
 * map to fixed boards, 4 to 11 to per-track fastest laps, and 104 to 111 to reverse-track fastest
 * laps. Any other index, and any call made while signed out or without a client, is dropped.
 */
package com.belnevik.leaderboard;

import android.content.Context;

import com.belnevik.gameservices.GameSession;
import com.belnevik.gameservices.RankingListener;

import ttr.app.R;

public class LeaderboardUploader implements RankingListener {
	
	private Context context;
	private GameSession session;
	
	public LeaderboardUploader( Context context, GameSession session ) {
		log("created");
		this.context = context;
		this.session = session;
	}
	
    // Logging is disabled.
    private void log( String message ) {
    }
	
	/**
	 * Ordered by track: position n is used for rank index 4 + n.
	 */
	private static final int fastestLapIds[] = {
		R.string.leaderboard_fastest_lap__nightime_noodles,
		R.string.leaderboard_fastest_lap__rusty_nuts_workshop,
		R.string.leaderboard_fastest_lap__beach_buggies,
		R.string.leaderboard_fastest_lap__toys_r_you,
		R.string.leaderboard_fastest_lap__teppanyaki_gogo,
		R.string.leaderboard_fastest_lap__moonlight_junk_heap,
		R.string.leaderboard_fastest_lap__firefly_bbq,
		R.string.leaderboard_fastest_lap__toys_r_asleep
	};
	
	/**
	 * Same track order as fastestLapIds, used for rank index 104 + n.
	 */
	private static final int reverseFastestLapIds[] = {
		R.string.leaderboard_fastest_lap__nighttime_noodles_reverse,
		R.string.leaderboard_fastest_lap__rusty_nuts_workshop_reverse,
		R.string.leaderboard_fastest_lap__beach_buggies_reverse,
		R.string.leaderboard_fastest_lap__toys_r_you_reverse,
		R.string.leaderboard_fastest_lap__teppanyaki_gogo_reverse,
		R.string.leaderboard_fastest_lap__moonlight_junk_heap_reverse,
		R.string.leaderboard_fastest_lap__firefly_bbq_reverse,
		R.string.leaderboard_fastest_lap__toys_r_asleep_reverse
	};
	
	@Override
	public void submitRank(int rankIndex, long rank) {
		log("Ranking( " + rankIndex + ", " + rank + " )");
		
		// Checked before the switch so that no branch calls submitScore on a missing client.
		if (!session.isSignedIn() || session.getClient() == null)
			return;
		
		// Submit our high scores!
		switch (rankIndex) {
		case 0:
			log("World Rank to upload: " + rank);
			session.getClient().submitScore(context.getString(R.string.leaderboard_world_ranking), rank);
			break;
		case 2:
			log("Best single drift to upload: " + rank);
			session.getClient().submitScore(context.getString(R.string.leaderboard_highest_single_drift), rank);
			break;
		case 3:
			log("Best drift score to upload: " + rank);
			session.getClient().submitScore(context.getString(R.string.leaderboard_best_drift_mode_score_on_any_track), rank);
			break;
		default:
			// Fastest lap indexes start at 4; reverse tracks are offset by a further 100.
			int lap = rankIndex - 4;
			// A negative lap comes from index 1 or a negative index, which have no board.
			if (lap >= 0) {
				
				if (lap < fastestLapIds.length) {
					log("Fastest lap for " + lap + " to upload: " + rank);
					log("m_ttrggs " + (session == null ? "null" : "OK"));

					log("string id " + fastestLapIds[lap]);
					String str = this.context.getString(fastestLapIds[lap]);
					log("string " + (str == null ? "null" : str));
				
					session.getClient().submitScore(context.getString(fastestLapIds[lap]), rank);
				} else {
					// Example: index 106 gives lap 102, fails the first range check and selects
					// reverseFastestLapIds[2]; indices 12 to 103 fail both checks and submit
					// nothing.
					if ((lap - 100) >= 0 && (lap - 100) < reverseFastestLapIds.length) {
						log("Fastest lap for reverse " + (lap - 100) + " to upload: " + rank);
						session.getClient().submitScore(context.getString(reverseFastestLapIds[lap - 100]), rank);
					}
				}
			}
			break;
		}
	}

}
