/*
 * Stand-in for a player's leaderboard score: b() the rank, e() the raw score.
 */
package com.google.android.gms.games.a;

public class e_2 {
    private final long rank;
    private final long rawScore;

    public e_2(long rank, long rawScore) {
        this.rank = rank;
        this.rawScore = rawScore;
    }

    public long b() {
        return rank;
    }

    public long e() {
        return rawScore;
    }
}
