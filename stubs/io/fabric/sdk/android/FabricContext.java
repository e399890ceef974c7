/*
 * Stand-in for the context Fabric gives a kit: a wrapper of the app's context, named for the kit.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.content.ContextWrapper;

class FabricContext extends ContextWrapper {

    FabricContext(Context base, String name, String path) {
        super(base);
    }
}
