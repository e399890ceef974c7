/*
 * Stand-in for Play Games achievements: unlock(id) unlocks one for the player; getAchievementsIntent() gives the intent of the
 * achievements screen, which lists the ids the player has unlocked.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

/**
 * Unlocks live only in process memory per player id, whereas Play Games stores them server-side;
 * they vanish when the process ends.
 */
public class AchievementsClient {
    public static final String ACTION_SHOW = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";
    public static final String EXTRA_UNLOCKED = "unlocked";
    private static final Map<String, TreeSet<String>> unlocked = new HashMap<>();
    private final String playerId;

    AchievementsClient(String playerId) {
        this.playerId = playerId;
    }

    public Task<Intent> getAchievementsIntent() {
        synchronized (unlocked) {
            return Tasks.forResult(new Intent(ACTION_SHOW)
                    .putStringArrayListExtra(EXTRA_UNLOCKED, new ArrayList<>(playerUnlocked())));
        }
    }

    public void unlock(String achievementId) {
        synchronized (unlocked) {
            playerUnlocked().add(achievementId);
        }
    }

    private TreeSet<String> playerUnlocked() {
        TreeSet<String> ids = unlocked.get(playerId);
        if (ids == null) {
            ids = new TreeSet<>();
            unlocked.put(playerId, ids);
        }
        return ids;
    }
}
