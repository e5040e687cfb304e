/*
 * LiveData with an undo history: each push saves the current value on a stack before publishing
 * the new one, and pop publishes the most recently saved value. The set variants publish
 * immediately on the calling thread; the post variants hand the value to the main thread for later
 * delivery. runAtomic injects this instance into a nested callback and runs it while holding a
 * lock.
 */
package com.torvirex.taximan.util;

import androidx.lifecycle.MutableLiveData;

import java.util.EmptyStackException;
import java.util.Stack;
import java.util.concurrent.locks.ReentrantLock;

public class MutableStackLiveData<T> extends MutableLiveData<T> {
    private Stack<T> mStack;
    private ReentrantLock mLock;

    public MutableStackLiveData() {
        mStack = new Stack<>();
        mLock = new ReentrantLock();
    }

    public void pushAndPost(T value) {
        // The saved value is whatever getValue returns now; if a postValue has not yet been
        // dispatched, that is still the older value.
        mStack.push(getValue());
        super.postValue(value);
    }

    public void runAtomic(Runnable runnable) {
        mLock.lock();
        runnable.setData(this);
        runnable.run();
        mLock.unlock();
    }

    public Stack<T> getStack() {
        return mStack;
    }

    public void pushAndSet(T value) {
        mStack.push(getValue());
        super.setValue(value);
    }

    /*
    Should be called on UIThread to ensure atomicity
     */
    public void pop() {
        // The size check makes pop do nothing on an empty stack instead of clearing the value.
        if (mStack.size() > 0) {
            try {
                super.setValue(mStack.pop());
            } catch (EmptyStackException e) {
                super.setValue(null);
            }
        }
    }

    /*
    Can be called on background thread.
     */
    public void popBg() {
        if (mStack.size() > 0) {
            // The stack shrinks immediately, but observers see the popped value only when the main
            // thread dispatches it.
            super.postValue(mStack.pop());
        }
    }

    /**
     * Callback type for runAtomic; setData is called just before run, so getData returns the
     * owning instance inside run.
     */
    public static abstract class Runnable<T> {
        private MutableStackLiveData<T> mData;

        public void setData(MutableStackLiveData<T> data) {
            mData = data;
        }

        public MutableStackLiveData<T> getData() {
            return mData;
        }

        public abstract void run();
    }

    public void clear() {
        mStack.clear();
    }
}
