/*
 * Passes the context and user id to DBV36 unchanged and nests a Lock singleton that is created on
 * the first getInstance call. That method is synchronized, so concurrent first calls get the same
 * instance.
 */
package com.torvirex.taximan;

import android.content.Context;

public class DB extends DBV36 {

    public DB(Context context, int userId) {
        super(context, userId);
    }
    public static class Lock extends ext.Lock {
        private static Lock sInstance;
        private Lock() {
        }
        public static synchronized Lock getInstance() {
            if(sInstance == null)
                sInstance = new Lock();
            return(sInstance);
        }
    }
}
