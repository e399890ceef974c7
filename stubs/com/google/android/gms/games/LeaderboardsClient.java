/*
 * Stand-in for Play Games leaderboards. Each leaderboard keeps every player's best score; a player's
 * rank is one more than the number of players with a higher score. Time span and collection are not
 * told apart: there is one public, all-time board.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class LeaderboardsClient {
    public static final String ACTION_SHOW = "com.google.android.gms.games.SHOW_LEADERBOARD";
    public static final String EXTRA_LEADERBOARD_ID = "leaderboardId";
    /**
     * Scores live only in memory, unlike Play Games.
     */
    private static final Map<String, Map<String, Long>> boards = new HashMap<>();
    private final String playerId;

    LeaderboardsClient(String playerId) {
        this.playerId = playerId;
    }

    public void submitScore(String leaderboardId, long score) {
        synchronized (boards) {
            Map<String, Long> scores = boards.get(leaderboardId);
            if (scores == null) {
                scores = new HashMap<>();
                boards.put(leaderboardId, scores);
            }
            Long best = scores.get(playerId);
            // Higher always wins, unlike Play Games boards set to rank lower scores first.
            if (best == null || score > best) {
                scores.put(playerId, score);
            }
        }
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        return Tasks.forResult(new Intent(ACTION_SHOW).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId));
    }

    /** The player's score and rank, or data holding null when the player has no score there. */
    public Task<AnnotatedData<LeaderboardScore>> loadCurrentPlayerLeaderboardScore(String leaderboardId, int timeSpan,
                                                                                   int collection) {
        synchronized (boards) {
            Map<String, Long> scores = boards.get(leaderboardId);
            Long score = scores == null ? null : scores.get(playerId);
            if (score == null) {
                return Tasks.forResult(new AnnotatedData<LeaderboardScore>(null));
            }
            long rank = 1;
            for (long other : scores.values()) {
                if (other > score) {
                    rank++;
                }
            }
            return Tasks.forResult(new AnnotatedData<>(new LeaderboardScore(rank, score)));
        }
    }
}
