/*
 * Stand-in for a saved game's metadata: one stored version of a saved game, by name and id, with its
 * description. freeze() gives a copy that can travel in an intent; getUniqueName() the saved game's
 * name.
 */
package com.google.android.gms.games.snapshot;

import android.os.Parcel;
import android.os.Parcelable;

public class SnapshotMetadata implements Parcelable {
    private final String name;
    private final String id;
    private final String description;

    public SnapshotMetadata(String name, String id, String description) {
        this.name = name;
        this.id = id;
        this.description = description;
    }

    public SnapshotMetadata freeze() {
        return new SnapshotMetadata(name, id, description);
    }

    public String getUniqueName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return name + " (" + id + "): " + description;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(name);
        out.writeString(id);
        out.writeString(description);
    }

    public static final Creator<SnapshotMetadata> CREATOR = new Creator<SnapshotMetadata>() {
        @Override
        public SnapshotMetadata createFromParcel(Parcel in) {
            return new SnapshotMetadata(in.readString(), in.readString(), in.readString());
        }

        @Override
        public SnapshotMetadata[] newArray(int size) {
            return new SnapshotMetadata[size];
        }
    };
}
