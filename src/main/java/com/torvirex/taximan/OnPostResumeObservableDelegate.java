/*
 * Lets code subscribe to an activity's onPostResume even after it has already happened. The owning
 * activity forwards its callback to onPostResume here, which marks the observable as fired and
 * notifies the observers already registered. Observers added after that are called back at once
 * instead of being registered.
 */
package com.torvirex.taximan;

import android.app.Activity;

import java.util.Observable;
import java.util.Observer;

public class OnPostResumeObservableDelegate {

    private Activity                mActivity;
    private OnPostResumeObservable  mOnPostResumeObservable;

    public class OnPostResumeObservable extends Observable
    {
        // Records whether onPostResume has fired.
        private boolean isFired = false;

        public synchronized void trigger()
        {
            isFired = true;
            // Without setChanged, java.util.Observable's notifyObservers does nothing.
            setChanged();
            notifyObservers();
        }

        // If the event has already fired,
        // the Observer's update() will be immediately called.
        @Override
        public synchronized void addObserver(Observer o) {
            // A late observer gets one immediate update and is not kept, so it misses any later
            // trigger.
            if (isFired){
                o.update(this, null);
            } else {
                super.addObserver(o);
            }
        }
    }

    public OnPostResumeObservableDelegate(Activity activity) {
        this.mActivity                         = activity;
        this.mOnPostResumeObservable           = new OnPostResumeObservable();
    }

    public Activity getActivity() {
        return mActivity;
    }

    public OnPostResumeObservable getOnPostResumeObservable(){
        return mOnPostResumeObservable;
    }

    // Trigger the event on the observable.
    public void onPostResume() {
        mOnPostResumeObservable.trigger();
    }
}
