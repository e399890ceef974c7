/*
 * Base for a unit that receives its parameters by injection and is ordered against other instances
 * by its DependsOn annotation. injectParameters must run before getContext, getFabric or
 * getIdManager return anything but null. It wraps the supplied Context in a FabricContext built
 * from b() and getPath(). Subclasses supply doInBackground and may override the pre- and
 * post-execution hooks. The ordering in a() places an instance after any other instance it lists
 * as a dependency, so sorting puts declared dependencies first.
 */
package io.fabric.sdk.android;

import android.content.Context;

import io.fabric.sdk.android.services.common.IdManager;
import io.fabric.sdk.android.services.concurrency.DependsOn;
import io.fabric.sdk.android.services.concurrency.Task;

import java.io.File;
import java.util.Collection;

public abstract class Kit<Result> implements Comparable<Kit> {
    Fabric e;
    Context g;
    InitializationCallback<Result> h;
    IdManager i_3;
    /**
     * Each instance creates its own task, with itself as owner.
     */
    InitializationTask<Result> f = new InitializationTask<>(this);

    /**
     * The annotation is read once from the runtime class, so the concrete subclass's annotation
     * counts. The value is null when the annotation is absent.
     */
    final DependsOn j_2 = getClass().getAnnotation(DependsOn.class);


    @Override
    public int compareTo(Kit another) {
        // Ordering is delegated entirely to a(), so sorted collections follow the dependency rules
        // there.
        return a(another);
    }

    void injectParameters(Context context, Fabric fabric, InitializationCallback<Result> task, IdManager idManager) {
        this.e = fabric;
        this.g = new FabricContext(context, b(), getPath());
        this.h = task;
        this.i_3 = idManager;
    }

    final void p() {
        f.a(e.e(), new Void[]{(Void) null});
    }

    protected IdManager getIdManager() {
        return this.i_3;
    }

    public Context getContext() {
        return g;
    }

    public Fabric getFabric() {
        return e;
    }

    public String getPath() {
        // The path is ".Fabric", then the platform separator, then the value of b().
        return ".Fabric" + File.separator + b();
    }

    // Sorts after the other instance when it depends on it; annotated instances sort after unannotated ones.
    public int a(Kit another) {
        if (b(another))
            return 1;
        if (another.b(this))
            return -1;
        // When neither instance depends on the other, only the presence of an annotation breaks
        // the tie. Two unrelated annotated instances compare as equal.
        if (u() && !another.u())
            return 1;
        if (!u() && another.u())
            return -1;

        return 0;
    }

    // True when the annotation lists a type that the other instance is assignable to.
    boolean b(Kit other) {
        if (u()) {
            for (Class<?> searchedType : j_2.a()) {
                if (searchedType.isAssignableFrom(other.getClass()))
                    return true;
            }
        }
        return false;
    }

    boolean u() {
        return j_2!=null;
    }

    protected Collection<Task> getDependencies() {
        return f.c();
    }

    public abstract String getVersion();

    protected void onPostExecute(Result result) {

    }

    public abstract String b();

    protected void onCancelled(Result result) {

    }

    protected boolean onPreExecute() {
        return true;
    }

    protected abstract Result doInBackground();
}
