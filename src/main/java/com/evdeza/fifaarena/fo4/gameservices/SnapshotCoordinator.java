/*
 * Guards saved-game access with one process-wide registry of open snapshot names. An open call
 * claims the name before asking the client. A listener on the returned task gives the name back if
 * the open fails or reports a conflict. Otherwise the name stays claimed until a commit, discard
 * or conflict resolution on that snapshot completes, whether or not that call succeeds. Each claim
 * carries a completion source, so waitForClosed can hand out a task that finishes when the name is
 * released. All map access goes through synchronized methods.
 */
package com.evdeza.fifaarena.fo4.gameservices;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps track of the saved games that are open, by name, so that one is not opened twice at once,
 * and lets callers wait until a name is closed. An open that returns a conflict leaves the name
 * closed, so the conflict can be resolved by opening the chosen version. Closing a snapshot that is
 * not open fails the returned task; discarding no snapshot has nothing to close and succeeds.
 */
public class SnapshotCoordinator {
    /**
     * There is a single shared instance, so every caller checks the same set of open names.
     */
    private static final SnapshotCoordinator instance = new SnapshotCoordinator();

    // Each open name, with the task that completes when it closes.
    private final Map<String, TaskCompletionSource<Result>> openNames = new HashMap<>();

    public static SnapshotCoordinator getInstance() {
        return instance;
    }

    public synchronized Task<Result> waitForClosed(String name) {
        TaskCompletionSource<Result> closed = openNames.get(name);
        // A name that is not open yields an already-completed task, so a caller waiting on it
        // resumes at once.
        return closed == null ? Tasks.<Result>forResult(Status.RESULT_SUCCESS) : closed.getTask();
    }

    public Task<SnapshotsClient.DataOrConflict<Snapshot>> openByName(SnapshotsClient client, String name,
                                                                     boolean createIfNotFound) {
        // The name is claimed before the client call. A second open of, say, "slot1" while the
        // first is pending or still unclosed fails here and never reaches the client.
        if (!markOpen(name)) {
            return Tasks.forException(new IllegalStateException(name + " is already open"));
        }
        return closeUnlessOpened(name, client.open(name, createIfNotFound));
    }

    public Task<SnapshotsClient.DataOrConflict<Snapshot>> openByMetadata(SnapshotsClient client,
                                                                         SnapshotMetadata metadata) {
        if (!markOpen(metadata.getUniqueName())) {
            return Tasks.forException(new IllegalStateException(metadata.getUniqueName() + " is already open"));
        }
        return closeUnlessOpened(metadata.getUniqueName(), client.open(metadata));
    }

    public Task<SnapshotMetadata> commitAndClose(SnapshotsClient client, Snapshot snapshot,
                                                 SnapshotMetadataChange change) {
        if (!isOpen(snapshot)) {
            return Tasks.forException(new IllegalStateException("No open saved game to commit"));
        }
        return closeWhenDone(snapshot, client.commitAndClose(snapshot, change));
    }

    public Task<Void> discardAndClose(SnapshotsClient client, Snapshot snapshot) {
        if (snapshot == null) {
            return Tasks.forResult(null);
        }
        if (!isOpen(snapshot)) {
            return Tasks.forException(new IllegalStateException("No open saved game to discard"));
        }
        return closeWhenDone(snapshot, client.discardAndClose(snapshot));
    }

    /**
     * Resolves the conflict with the given open snapshot, which is closed by it.
     */
    public Task<SnapshotsClient.DataOrConflict<Snapshot>> resolveConflict(SnapshotsClient client, String conflictId,
                                                                          Snapshot snapshot) {
        if (!isOpen(snapshot)) {
            return Tasks.forException(new IllegalStateException("No open saved game to resolve with"));
        }
        return closeWhenDone(snapshot, client.resolveConflict(conflictId, snapshot));
    }

    private Task<SnapshotsClient.DataOrConflict<Snapshot>> closeUnlessOpened(
            final String name, Task<SnapshotsClient.DataOrConflict<Snapshot>> opening) {
        return opening.addOnCompleteListener(new OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
            @Override
            public void onComplete(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
                // Only a successful, conflict-free open keeps the claim. addOnCompleteListener
                // returns the client's own task, so callers see its result unchanged.
                if (!task.isSuccessful() || task.getResult().isConflict()) {
                    markClosed(name);
                }
            }
        });
    }

    private <T> Task<T> closeWhenDone(Snapshot snapshot, Task<T> closing) {
        // The name is read now and released in the listener whatever the outcome, so a failed
        // commit or resolve also frees the name for another open.
        final String name = snapshot.getMetadata().getUniqueName();
        return closing.addOnCompleteListener(new OnCompleteListener<T>() {
            @Override
            public void onComplete(Task<T> task) {
                markClosed(name);
            }
        });
    }

    private synchronized boolean isOpen(Snapshot snapshot) {
        // A null snapshot counts as not open, so commit and resolve return a failed task instead
        // of throwing.
        return snapshot != null && openNames.containsKey(snapshot.getMetadata().getUniqueName());
    }

    private synchronized boolean markOpen(String name) {
        if (openNames.containsKey(name)) {
            return false;
        }
        // This fresh completion source is what waitForClosed callers receive until markClosed
        // completes it.
        openNames.put(name, new TaskCompletionSource<Result>());
        return true;
    }

    private synchronized void markClosed(String name) {
        TaskCompletionSource<Result> closed = openNames.remove(name);
        // Releasing a name that is not held does nothing, so releasing twice completes the waiters
        // only once.
        if (closed != null) {
            closed.setResult(Status.RESULT_SUCCESS);
        }
    }
}
