/*
 * Stand-in for the Play Games client, whose pop-ups the stand-in does not show: where and how they
 * would show is taken and not used.
 */
package com.google.android.gms.games;

import android.view.View;

public class GamesClient {

    GamesClient() {
    }

    /**
     * Ignored: this stub shows no pop-ups, unlike Play Games.
     */
    public void setViewForPopups(View view) {
    }

    public void setGravityForPopups(int gravity) {
    }
}
