package com.evdeza.fifaarena.fo4.gameservices;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.android.gms.games.snapshot.SnapshotMetadata;

import java.util.ArrayList;

/**
 * Lists the saved games in "snapshotmetaList". A pick returns RESULT_OK with the picked one as
 * "snapshotmeta", and the "conflictId" and "retrycount" this screen was given.
 */
public class SelectSnapshotActivity extends ListActivity {
    /**
     * List positions index this list, so onListItemClick can look items up by position.
     */
    private ArrayList<SnapshotMetadata> snapshots;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        snapshots = getIntent().getParcelableArrayListExtra("snapshotmetaList");
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, snapshots));
    }

    @Override
    protected void onListItemClick(ListView list, View item, int position, long id) {
        // conflictId and retrycount are passed back unchanged, so the caller can go on resolving
        // without its own state. retrycount is 0 when it was not given.
        Intent result = new Intent()
                .putExtra("snapshotmeta", snapshots.get(position))
                .putExtra("conflictId", getIntent().getStringExtra("conflictId"))
                .putExtra("retrycount", getIntent().getIntExtra("retrycount", 0));
        setResult(RESULT_OK, result);
        finish();
    }
}
