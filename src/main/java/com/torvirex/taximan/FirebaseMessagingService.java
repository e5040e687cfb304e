/*
 * Handles Firebase Cloud Messaging pushes, but only for a logged-in user and when the app's
 * notification method is GFB. A data message is handed to the executor from getSTPExecutor. There,
 * fcmHB is called and the message's MessageId selects the action: resync, message sync, storing a
 * cancelled order with its driver session, a plot data update, or a debug exception. Notification
 * payloads are only logged.
 */
package com.torvirex.taximan;

import android.util.Log;

import com.torvirex.taximan.db.data.models.Order;
import com.torvirex.taximan.db.data.models.Session;
import com.torvirex.taximan.lib.db.Database;
import com.torvirex.taximan.lib.db.modelrepr.json.Reader;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {

    private static final String TAG = FirebaseMessagingService.class.getSimpleName();
    /**
     * Called when a new token is generated for this application instance.
     */
    @Override
    public void onNewToken(String s) {
    }

    /**
     * synchronized covers only these checks and the hand-off. The payload work runs later on the
     * executor thread, outside this lock.
     */
    @Override
    public synchronized void onMessageReceived(final RemoteMessage remoteMessage) {
        if (Application.getInstance().getNotificationMethod() != Application.NotificationMethod.GFB) {
            // We ain't supposed to be here
            Log.d(TAG, "We ain't supposed to be here!!!???") ;
            return;
        }

        if (!Application.getInstance().isLoggedIn()) {
            Log.d(TAG, "Code below this line accesses the database, which requires that the user is logged in");
            return;
        }

        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            // Runs off the messaging callback thread. Exceptions inside are caught and printed, so
            // none reach the executor.
            Application.getInstance().getSTPExecutor().execute(new java.lang.Runnable(){
                @Override
                public void run() {
                    try {
                        Log.d(TAG, "Message data payload: " + remoteMessage.getData());
                        Map<String, String> msgPayload = remoteMessage.getData();
                        String msgId = msgPayload.get("MessageId");
                        // fcmHB is called for every data message, including one without a
                        // MessageId.
                        Application.getInstance().fcmHB();
                        if (null == msgId) {
                            return;
                        }

                        if (msgId.equals("DistributeOrder")) {
                            Application.getInstance().resync();
                        } else if (msgId.equals("MessageSync")) {
                            new MessageSyncWSAsyncTask(FirebaseMessagingService.this, 10).execute();
                        } else if (msgId.equals("CancelOrder")) {
                            Application app = Application.getInstance();
                            app.getDatabase();
                            Database db = Application.getInstance().getDatabase();
                            try {
                                // Prefixing "" turns a missing value into the text null, which
                                // JSONObject rejects with JSONException. A message lacking Order
                                // or DriverSession is therefore skipped before the transaction
                                // starts.
                                final JSONObject orderJSON = new JSONObject("" + msgPayload.get("Order"));
                                final JSONObject sessionJSON =  new JSONObject("" + msgPayload.get("DriverSession"));
                                JSONObject nextOrderJSON = null;
                                try {
                                    // NextOrder is optional: any parse failure leaves
                                    // nextOrderJSON null.
                                    nextOrderJSON = new JSONObject("" + msgPayload.get("NextOrder"));
                                } catch (Throwable t) {
                                    // no problem
                                }
                                // All saves share one transaction. finalizeTransaction in the
                                // finally block runs whether or not commit was reached.
                                db.beginTransaction();
                                try {
                                    Reader r = new Reader(db);
                                    final Order order = (Order) r.readModel(orderJSON);
                                    final Session session = (Session) r.readModel(sessionJSON);
                                    order.save();
                                    if (nextOrderJSON != null) {
                                        final Order nextOrder = (Order) r.readModel(nextOrderJSON);
                                        // A null result from readModel skips the next order's
                                        // save.
                                        if (nextOrder != null) {
                                            nextOrder.save();
                                        }
                                    }
                                    session.save();
                                    db.commit();
                                } catch (Database.Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    db.finalizeTransaction();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } else if (msgId.equals("DataUpdate")) {
                            // A missing Dataset makes equals throw NullPointerException, which the
                            // outer catch prints. Only the value plot triggers the update.
                            if (msgPayload.get("Dataset").equals("plot")) {
                                Application.getInstance().sendLocationAndSyncUpdate();
                            }
                        } else if (msgId.equals("DebugThrowRuntimeException")) {
                            // The outer catch of Exception also catches this, so it is only
                            // printed on the executor thread.
                            throw new RuntimeException("Debug runtime Exception thrown from FCM");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            // Notification bodies are only logged; nothing is stored or shown.
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

    }
}
