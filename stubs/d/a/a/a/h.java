/*
 * Stand-in for Fabric's kit initialization task: on the executor it is given, it runs the kit's
 * b_() check, then its work f() and hands the result to the kit's a(result).
 */
package d.a.a.a;

import d.a.a.a.a.c.l;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.Executor;

public class h<Result> {
    private final i<Result> kit;
    private final Collection<l> dependencies = new ArrayList<>();

    public h(i<Result> kit) {
        this.kit = kit;
    }

    public void a(Executor executor, Void... params) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (kit.b_()) {
                    kit.a(kit.f());
                }
            }
        });
    }

    public Collection<l> c() {
        return dependencies;
    }
}
