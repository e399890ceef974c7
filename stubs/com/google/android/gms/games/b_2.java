/*
 * Stand-in for the data a Play Games call loads: a() gives it.
 */
package com.google.android.gms.games;

public class b_2<T> {
    private final T data;

    b_2(T data) {
        this.data = data;
    }

    public T a() {
        return data;
    }
}
