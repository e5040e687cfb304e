/*
 * Keeps an ordered list of unread SyncEvents and reports its size to observers after each clear,
 * add or remove made through the overridden methods. addFirst and addLast skip an event that is
 * already present by id equality, and observers then hear nothing. clear and remove always notify,
 * passing the new size as an Integer.
 */
package com.torvirex.lib.sync;

import java.util.LinkedList;
import java.util.Observable;

public class UnreadMessagesQueue extends LinkedList<SyncEvent> {
    private OnResizedObservable mOnResizedObservable = new OnResizedObservable();

    public Observable onResized() {
        return mOnResizedObservable;
    }

    @Override
    public void clear() {
        synchronized (this) {
            super.clear();
            mOnResizedObservable.setChanged();
            mOnResizedObservable.notifyObservers(size());
            mOnResizedObservable.clearChanged();
        }
    }

    @Override
    public void addFirst(SyncEvent evt) {
        synchronized (this) {
            if (indexOf(evt) <= -1) {
                super.addFirst(evt);
                mOnResizedObservable.setChanged();
                mOnResizedObservable.notifyObservers(size());
                mOnResizedObservable.clearChanged();
            }
        }
    }

    @Override
    public void addLast(SyncEvent evt) {
        synchronized (this) {
            if (indexOf(evt) <= -1) {
                super.addLast(evt);
                mOnResizedObservable.setChanged();
                mOnResizedObservable.notifyObservers(size());
                mOnResizedObservable.clearChanged();
            }
        }
    }

    /**
     * Notifies even when evt was absent. A caller holding evt in a reference of type Object
     * reaches LinkedList.remove(Object) instead, which sends no notification.
     */
    public void remove(SyncEvent evt) {
        synchronized (this) {
            super.remove(evt);
            mOnResizedObservable.setChanged();
            mOnResizedObservable.notifyObservers(size());
            mOnResizedObservable.clearChanged();
        }
    }

    /**
     * Makes setChanged and clearChanged callable from the enclosing list, because notifyObservers
     * does nothing unless the changed flag was set first.
     */
    protected class OnResizedObservable extends Observable {

        @Override
        public void setChanged() {
            super.setChanged();
        }

        @Override
        public void clearChanged() {
            super.clearChanged();
        }
    }
}
