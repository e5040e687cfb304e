/*
 * A thread that prepares its own Looper and Handler, so messages sent through getHandler are
 * handled in order on this thread. push and pop send messages with what set to 1 and 2 and an
 * empty Bundle. getHandler returns null until run has created the Handler, so the thread must be
 * started first.
 */
package com.torvirex.taximan.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class SerialThread<T> extends Thread {
    private Handler mHandler;
    private Looper mLooper;

    public Handler getHandler() {
        return mHandler;
    }

    public void push(T item) {
        Message msg = new Message();
        msg.what = 1;
        msg.setData(new Bundle());
        getHandler().sendMessage(msg);
    }

    public T pop() {
        Message msg = new Message();
        msg.what = 2;
        Bundle b = new Bundle();
        msg.setData(b);
        getHandler().sendMessage(msg);
        return null;
    }

    public void run() {
        Looper.prepare();
        mLooper = Looper.myLooper();

        // handler for the thread
        mHandler = new Handler(Looper.myLooper()) {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:

                    case 2:
                }
            }
        };

        // loop blocks until this thread's Looper quits; the lines below run only after that.
        Looper.loop();


        SerialThread s = new SerialThread();
        s.start();
    }

}
