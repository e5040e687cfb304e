/*
 * ArrayDeque whose head is the visible view. push hides the old head before showing the new one,
 * and pop hides the removed head and shows the next. When pop empties the deque, or clear runs, a
 * Dashboard state is posted to the shared LiveData.
 */
package com.torvirex.taximan;

import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import java.util.ArrayDeque;

/**
 * Only push, pop, addLast and clear are overridden. Other ArrayDeque methods, such as poll or
 * removeFirst, change the deque without foreground or background calls or LiveData updates.
 */
class ViewDeque extends ArrayDeque<ViewController> {
    static final int ADDLAST = -2;
    static final int POP = -1;
    static final int PUSH = 1;
    static final int CLEAR = 0x0F_42_40; // 1_000_000
    private MutableLiveData<DashboardActivity.ViewState.OrderViewState> mLd;

    private ViewDeque() {}

    public ViewDeque(MutableLiveData<DashboardActivity.ViewState.OrderViewState> ld) {
        mLd = ld;
    }

    @Override
    public void push(ViewController vc) {
        Log.d("ViewDeque", "push " + vc.getClass().getSimpleName());
        ViewController v = super.peek();
        if(v != null) {
            v.putInBackground();
        }
        super.push(vc);
        vc.bringToForeground();
    }

    @Override
    public ViewController pop() {
        // Throws NoSuchElementException on an empty deque, before any logging or callbacks.
        ViewController vc = super.pop();
        Log.d("ViewDeque", "pop " + vc.getClass().getSimpleName());
        vc.putInBackground();
        ViewController curr = peek();
        if(curr != null) {
            curr.bringToForeground();
        }
        if(this.size() == 0) {
            // postValue delivers on the main thread, so pop may run off the main thread.
            mLd.postValue(new DashboardActivity.ViewState.Dashboard(null));
        }
        return vc;
    }

    @Override
    public void addLast(ViewController vc) {
        super.addLast(vc);
        // Only when the deque was empty does the added view become the head and get shown.
        if(peek() == vc) {
            vc.bringToForeground();
        }
    }

    @Override
    public void clear() {
        super.clear();
        mLd.postValue(new DashboardActivity.ViewState.Dashboard(null));
    }
}
