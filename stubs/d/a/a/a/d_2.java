/*
 * Stand-in for the context Fabric gives a kit: a wrapper of the app's context, named for the kit.
 */
package d.a.a.a;

import android.content.Context;
import android.content.ContextWrapper;

class d_2 extends ContextWrapper {

    d_2(Context base, String name, String path) {
        super(base);
    }
}
