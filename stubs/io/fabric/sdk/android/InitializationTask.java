/*
 * Stand-in for Fabric's kit initialization task: on the executor it is given, it runs the kit's
 * onPreExecute() check, then its work doInBackground() and hands the result to the kit's
 * onPostExecute(result).
 */
package io.fabric.sdk.android;

import io.fabric.sdk.android.services.concurrency.Task;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.Executor;

public class InitializationTask<Result> {
    private final Kit<Result> kit;
    private final Collection<Task> dependencies = new ArrayList<>();

    public InitializationTask(Kit<Result> kit) {
        this.kit = kit;
    }

    public void a(Executor executor, Void... params) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (kit.onPreExecute()) {
                    kit.onPostExecute(kit.doInBackground());
                }
            }
        });
    }

    public Collection<Task> c() {
        return dependencies;
    }
}
