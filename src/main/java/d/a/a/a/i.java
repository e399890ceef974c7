package d.a.a.a;

import android.content.Context;

import d.a.a.a.a.b.r;

import java.io.File;
import java.util.Collection;

public abstract class i<Result> implements Comparable<i> {
    c_2 e;
    Context g;
    f<Result> h;
    r i_3;
    h<Result> f = new h<>(this);

    final d.a.a.a.a.c.d_2 j_2 = getClass().getAnnotation(d.a.a.a.a.c.d_2.class);


    @Override
    public int compareTo(i another) {
        return a(another);
    }

    void a(Context context, c_2 fabric, f<Result> task, r idManager) {
        this.e = fabric;
        this.g = new d_2(context, b(), t());
        this.h = task;
        this.i_3 = idManager;
    }

    final void p() {
        f.a(e.e(), new Void[]{(Void) null});
    }

    protected r q() {
        return this.i_3;
    }

    public Context r() {
        return g;
    }

    public c_2 s() {
        return e;
    }

    public String t() {
        return ".Fabric" + File.separator + b();
    }

    // Sorts after the other instance when it depends on it; annotated instances sort after unannotated ones.
    public int a(i another) {
        if (b(another))
            return 1;
        if (another.b(this))
            return -1;
        if (u() && !another.u())
            return 1;
        if (!u() && another.u())
            return -1;

        return 0;
    }

    // True when the annotation lists a type that the other instance is assignable to.
    boolean b(i other) {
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

    protected Collection<d.a.a.a.a.c.l> v() {
        return f.c();
    }

    public abstract String a();

    protected void a(Result result) {

    }

    public abstract String b();

    protected void b(Result result) {

    }

    protected boolean b_() {
        return true;
    }

    protected abstract Result f();
}
