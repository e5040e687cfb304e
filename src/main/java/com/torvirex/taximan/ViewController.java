/*
 * Interface that lets ViewDeque bring a view to the foreground when it reaches the top and hide it
 * when it is covered.
 */
package com.torvirex.taximan;

import android.os.Handler;

interface ViewController {
    void register(Handler h, int msg);
    DashboardActivity.ViewState getCurrentViewState();
    int getId();
    void bringToForeground();
    void putInBackground();
}
