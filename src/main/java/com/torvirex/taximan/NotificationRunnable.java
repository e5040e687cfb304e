/*
 * Posts a prepared Notification when run, through a NotificationManagerCompat obtained from the
 * Application singleton.
 */
package com.torvirex.taximan;

import android.app.Notification;

import androidx.core.app.NotificationManagerCompat;

class NotificationRunnable implements java.lang.Runnable {

    final Application application;
    final Notification notification;

    NotificationRunnable(Application application, Notification notification) {
        this.application=application;
        this.notification=notification;
    }

    @Override
    public void run() {
        NotificationManagerCompat notifyMgr = NotificationManagerCompat.from(Application.getInstance());

        // Because the id is fixed at 2, each run replaces whatever notification this app last
        // posted with id 2.
        notifyMgr.notify(2, notification);
    }
}
