/*
 * Keeps the handler and id a controller gets when it is registered; the id stays Integer.MIN_VALUE
 * until register or setId is called.
 */
package com.torvirex.taximan;

import android.os.Handler;

abstract class BaseViewController implements ViewController {
    private int mId = Integer.MIN_VALUE;

    public void setId(int id) {
        mId = id;
    }

    public int getId() {
        return(mId);
    }
    
    public Handler getHandler() {
        return(mHandler);
    }
    
	private Handler mHandler;

    @Override
    public void register(Handler h, int id) {
        mHandler = h;
        setId(id);
    }
}
