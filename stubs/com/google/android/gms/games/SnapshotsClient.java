/*
 * Stand-in for Play Games saved games (a game's server, not rebuilt here). Saved games are kept in
 * memory per player and name, each with a version and every stored version's bytes. An open snapshot
 * remembers the version it was opened at: a commit on an up-to-date one stores a new version; a commit
 * on a stale one leaves a conflict, which every open by name returns until resolveConflict stores the
 * data chosen. Opening by metadata gives that stored version's data to write over the latest.
 */
package com.google.android.gms.games;

import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Saved games live only in static maps in this process, keyed by player id and name, not in the
 * player's Drive app folder where Play Games keeps them, so they are lost when the process ends.
 * Each commit or resolve stores a fresh byte array under a new random id, and none is ever
 * removed.
 */
public class SnapshotsClient {
    private static final Map<String, SavedGame> savedGames = new HashMap<>();
    private static final Map<String, byte[]> storedBytes = new HashMap<>();
    private final String playerId;

    SnapshotsClient(String playerId) {
        this.playerId = playerId;
    }

    private static class SavedGame {
        SnapshotMetadata latest;
        int version;
        SnapshotMetadata conflicting;
        String conflictId;
    }

    public static class DataOrConflict<T> {
        private final T data;
        private final SnapshotConflict conflict;

        DataOrConflict(T data, SnapshotConflict conflict) {
            this.data = data;
            this.conflict = conflict;
        }

        public boolean isConflict() {
            return conflict != null;
        }

        public T getData() {
            return data;
        }

        public SnapshotConflict getConflict() {
            return conflict;
        }
    }

    public static class SnapshotConflict {
        private final Snapshot snapshot;
        private final Snapshot conflictingSnapshot;
        private final String conflictId;

        SnapshotConflict(Snapshot snapshot, Snapshot conflictingSnapshot, String conflictId) {
            this.snapshot = snapshot;
            this.conflictingSnapshot = conflictingSnapshot;
            this.conflictId = conflictId;
        }

        public Snapshot getSnapshot() {
            return snapshot;
        }

        public Snapshot getConflictingSnapshot() {
            return conflictingSnapshot;
        }

        public String getConflictId() {
            return conflictId;
        }
    }

    public Task<DataOrConflict<Snapshot>> open(String name, boolean createIfNotFound) {
        synchronized (savedGames) {
            SavedGame saved = savedGames.get(key(name));
            if (saved == null) {
                if (!createIfNotFound) {
                    return Tasks.forException(new FileNotFoundException("No saved game " + name));
                }
                saved = new SavedGame();
                saved.latest = store(name, "", new byte[0]);
                savedGames.put(key(name), saved);
            }
            Snapshot latest = open(saved.latest, saved);
            if (saved.conflictId != null) {
                return Tasks.forResult(new DataOrConflict<Snapshot>(null,
                        new SnapshotConflict(latest, open(saved.conflicting, saved), saved.conflictId)));
            }
            return Tasks.forResult(new DataOrConflict<>(latest, null));
        }
    }

    public Task<DataOrConflict<Snapshot>> open(SnapshotMetadata metadata) {
        synchronized (savedGames) {
            SavedGame saved = savedGames.get(key(metadata.getUniqueName()));
            if (saved == null || !storedBytes.containsKey(metadata.getId())) {
                return Tasks.forException(new FileNotFoundException("No saved game " + metadata));
            }
            return Tasks.forResult(new DataOrConflict<>(open(metadata, saved), null));
        }
    }

    public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange change) {
        synchronized (savedGames) {
            SavedGame saved = savedGames.get(key(snapshot.getMetadata().getUniqueName()));
            SnapshotMetadata stored = store(snapshot.getMetadata().getUniqueName(), change.getDescription(), snapshot.getSnapshotContents().readFully());
            if (snapshot.getOpenedVersion() == saved.version) {
                saved.latest = stored;
                saved.version++;
            } else {
                saved.conflicting = stored;
                saved.conflictId = UUID.randomUUID().toString();
            }
            return Tasks.forResult(stored);
        }
    }

    public Task<Void> discardAndClose(Snapshot snapshot) {
        return Tasks.forResult(null);
    }

    public Task<DataOrConflict<Snapshot>> resolveConflict(String conflictId, Snapshot snapshot) {
        synchronized (savedGames) {
            SavedGame saved = savedGames.get(key(snapshot.getMetadata().getUniqueName()));
            if (!conflictId.equals(saved.conflictId)) {
                return Tasks.forException(new IllegalStateException("No conflict " + conflictId));
            }
            saved.latest = store(snapshot.getMetadata().getUniqueName(), snapshot.getMetadata().getDescription(), snapshot.getSnapshotContents().readFully());
            saved.version++;
            saved.conflicting = null;
            saved.conflictId = null;
            return Tasks.forResult(new DataOrConflict<>(open(saved.latest, saved), null));
        }
    }

    private String key(String name) {
        return playerId + "/" + name;
    }

    private static SnapshotMetadata store(String name, String description, byte[] bytes) {
        SnapshotMetadata metadata = new SnapshotMetadata(name, UUID.randomUUID().toString(), description);
        storedBytes.put(metadata.getId(), bytes);
        return metadata;
    }

    private static Snapshot open(SnapshotMetadata metadata, SavedGame saved) {
        return new Snapshot(metadata, storedBytes.get(metadata.getId()), saved.version);
    }
}
