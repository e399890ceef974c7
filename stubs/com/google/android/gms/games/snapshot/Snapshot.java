/*
 * Stand-in for an open saved game: its metadata, its contents, and the version of the saved
 * game it was opened at.
 */
package com.google.android.gms.games.snapshot;

public class Snapshot {
    private final SnapshotMetadata metadata;
    private final SnapshotContents contents;
    private final int openedVersion;

    public Snapshot(SnapshotMetadata metadata, byte[] bytes, int openedVersion) {
        this.metadata = metadata;
        this.contents = new SnapshotContents(bytes);
        this.openedVersion = openedVersion;
    }

    public SnapshotMetadata getMetadata() {
        return metadata;
    }

    public SnapshotContents getSnapshotContents() {
        return contents;
    }

    public int getOpenedVersion() {
        return openedVersion;
    }
}
