/*
 * A mutable single-value holder whose contents can be read and replaced through a shared
 * reference.
 */
package com.torvirex.util;

public class Wrapper<T> {
    private T mState;

    public Wrapper(T initialState) {
        mState = initialState;
    }

    public void set(T state) {
        mState = state;
    }

    public T get() {
        return mState;
    }
}
