/*
 * Stand-in for the Fabric kit host, which is not rebuilt here: the executor its kits run on.
 */
package d.a.a.a;

import java.util.concurrent.ExecutorService;

public class c_2 {
    private final ExecutorService executor;

    public c_2(ExecutorService executor) {
        this.executor = executor;
    }

    public ExecutorService e() {
        return executor;
    }
}
