/*
 * Keeps at most one live controller per Order and turns that order's committed changes into
 * Messages for a Handler. obtainFor reuses a controller while it is still reachable and otherwise
 * makes a new one. bringToForeground subscribes to the order's committed observable and pushes the
 * current state at once, and putInBackground unsubscribes.
 */
package com.torvirex.taximan;

import android.os.Handler;
import android.os.Message;

import com.torvirex.taximan.db.data.models.Order;
import com.torvirex.taximan.lib.db.Model;

import java.lang.ref.WeakReference;
import java.util.Observable;
import java.util.Observer;
import java.util.WeakHashMap;

class OrderViewController extends BaseViewController {
    /**
     * Both key and value are weak, so an entry lapses once the order or its controller is no
     * longer referenced elsewhere.
     */
    public static WeakHashMap<Order, WeakReference<OrderViewController>> storage = new WeakHashMap<>();

    private Order mOrder;
    private Observer mObserver;
    private OrderViewController() {}

    private OrderViewController(Order ord, final Handler h, final int id) {
        mOrder = ord;
        register(h, id);
        mObserver = new Observer() {
            @Override
            public void update(Observable o, Object arg) {

                // arg is {latest committed state, state before the update or null}; with no before
                // state, statusBefore stays -1.
                Model[] states = (Model[]) arg;
                Order sCommitted = (Order) states[0]; // Latest
                Integer statusBefore = -1;
                if (states[1] != null) {
                    Order sBefore = (Order) states[1];   //Before update
                    statusBefore = sBefore.getStatus();
                }
                Message m = h.obtainMessage();
                Integer status = sCommitted.getStatus();

                // Message codes: what -1 for a final status, what -2 for a change from 12 to 3,
                // otherwise obj carries the new view state; with no view state, a message with
                // default fields is still sent.
                if (sCommitted.attainedFinalStatus()) {
                    m.obj = OrderViewController.this;
                    m.arg1 = id;
                    m.what = -1;
                } else {
                    if (status == 3 && statusBefore == 12) {
                        m.obj = OrderViewController.this;
                        m.arg1 = id;
                        m.what = -2;
                    } else {
                        DashboardActivity.ViewState.OrderViewState vs = getViewState(sCommitted);
                        if (vs != null) {
                            m.obj = vs;
                            m.arg1 = id;
                        }
                    }
                }
                h.sendMessage(m);
            }
        };
    }

    /**
     * Runs under the storage lock; a reused controller keeps the handler and id it was built with,
     * so h and id of later calls apply only when a new controller is made.
     */
    public static OrderViewController obtainFor(Order o, Handler h, int id) {
        synchronized (storage) {
            OrderViewController c;
            if (storage.containsKey(o)) {
                c = storage.get(o).get();
                if (c == null) {
                    c = new OrderViewController(o, h, id);
                    storage.put(o, new WeakReference<>(c));
                }
            } else {
                c = new OrderViewController(o, h, id);
                storage.put(o, new WeakReference<>(c));
            }
            return c;
        }
    }

    @Override
    public void putInBackground() {
        mOrder.getCommittedObservable().deleteObserver(mObserver);
    }

    @Override
    public void bringToForeground() {
        mOrder.getCommittedObservable().addObserver(mObserver);
        // The null before state makes statusBefore -1, so this first push never yields what -2.
        mObserver.update(mOrder.getCommittedObservable(), new Model[] {mOrder.getCommittedState(), null});
    }

    @Override
    public DashboardActivity.ViewState getCurrentViewState() {
        return getViewState(mOrder);
    }


    /**
     * Example: status 12 on an order that isMine reports as mine, with timer_passed 1, gives
     * InitialOrder; timer_passed 3 gives null; status 4 gives Dashboard whoever owns the order.
     */
    public static DashboardActivity.ViewState.OrderViewState getViewState(Order o) {
        final Integer status = o.getStatus();
        final Integer tp = o.getInteger("timer_passed");

        if (status == 12 && Application.getInstance().isMine(o) && tp != 2 && tp != 4 && tp != 3) {
            return new DashboardActivity.ViewState.InitialOrder(o);

        } else if (status == 3 || status == 4 || status == 5) {
            return new DashboardActivity.ViewState.Dashboard(o);
        }
        return null;
    }
}
