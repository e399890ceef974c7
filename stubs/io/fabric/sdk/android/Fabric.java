/*
 * Stand-in for the Fabric kit host, which is not rebuilt here: the executor its kits run on.
 */
package io.fabric.sdk.android;

import java.util.concurrent.ExecutorService;

public class Fabric {
    private final ExecutorService executor;

    public Fabric(ExecutorService executor) {
        this.executor = executor;
    }

    public ExecutorService e() {
        return executor;
    }
}
