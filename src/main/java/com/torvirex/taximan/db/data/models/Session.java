/*
 * Session model mapped to the session table, with columns for remote ID, user, vehicle, login and
 * order status, position, direction and a queue. The current order IDs come from order_id plus a
 * comma-separated queue string. They are exposed as a Flowable that emits a new ID set each time a
 * committed session yields a set different from the last one. A second Flowable maps each set to
 * Order rows from the application database. Two sessions count as equal by remote_id and version.
 */
package com.torvirex.taximan.db.data.models;

import com.torvirex.taximan.Application;
import com.torvirex.taximan.lib.db.Column;
import com.torvirex.taximan.lib.db.EntitySchema;
import com.torvirex.taximan.lib.db.Model;
import com.torvirex.taximan.lib.db.QueryCriteria;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.subscribers.DisposableSubscriber;

import java.util.LinkedHashSet;

public class Session extends Model {

    public static class Schema extends EntitySchema<Session> {
        public Schema() {
            super(Session.class);
            this.addPrimaryKeyColumn(new Column<Long>("rowid", Long.class));
            this.addColumn(new Column<Long>("remote_id", Long.class));
            this.addColumn(new Column<Long>("user_id", Long.class));
            this.addColumn(new Column<Long>("vehicle_id", Long.class));
            this.addColumn(new Column<Integer>("login_status", Integer.class));
            this.addColumn(new Column<Integer>("in_order", Integer.class));
            this.addColumn(new Column<Long>("order_id", Long.class));
            this.addColumn(new Column<Long>("version", Long.class));
            this.addColumn(new Column<String>("fcm_instance_id", String.class));
            this.addColumn(new Column<String>("last_login", String.class));
            this.addColumn(new Column<String>("logged_out", String.class));
            this.addColumn(new Column<Double>("latitude", Double.class));
            this.addColumn(new Column<Double>("longitude", Double.class));
            this.addColumn(new Column<String>("queue", String.class));
            this.addColumn(new Column<Long>("direction", Long.class));
            this.setTableName("session");
        }
    }

    public Session() {
        super();
    }

    public Session(Object... properties) throws NoSuchAttributeException {
        super(properties);
    }

    static  {
        Model.registerSchema(Session.class, new Session.Schema());
    }

    public LinkedHashSet<Long> getCurrentOrderIds() {
        // A LinkedHashSet keeps order_id first and queue entries in their listed order while
        // dropping duplicates; order_id 7 with queue "7,9" yields [7, 9].
        LinkedHashSet<Long> orderIds = new LinkedHashSet<>();
        Long orderId = getLong("order_id");
        if (orderId != null) {
            orderIds.add(orderId);
        }

        String queue = getString("queue");
        // A queue stored as the literal text "null" is treated the same as a missing one.
        if (queue != null && !queue.equals("null")) {
            String[] items = queue.split(",");

            for (String it : items) {
                // Long.valueOf throws NumberFormatException on empty or non-numeric entries, so
                // "7,,9" or "7, 9" fail; the queue must be plain comma-separated digits.
                Long oid = Long.valueOf(it);
                if (oid != null) {
                    orderIds.add(oid);
                }
            }
        }

        return orderIds;
    }

    /**
     * Built once per instance; each subscriber gets its own subscription to getCommittedFlowable,
     * and disposing downstream disposes that inner subscription through setDisposable.
     */
    protected Flowable<LinkedHashSet<Long>> mCurrentOrderIdsFlowable =
        Flowable.create(
            new FlowableOnSubscribe<LinkedHashSet<Long>>() {
                @Override
                public void subscribe(FlowableEmitter<LinkedHashSet<Long>> emitter) throws Exception {
                    emitter.setDisposable((DisposableSubscriber<?>) getCommittedFlowable().subscribeWith(
                        new DisposableSubscriber<Session>() {
                            @Override
                            public void onNext(Session session) {
                                LinkedHashSet<Long> currentIds = session.getCurrentOrderIds();

                                emitter.onNext(currentIds);

                                // After each session is handled, one more item is requested from
                                // the committed stream.
                                request(1);
                            }
                            @Override
                            public void onError(Throwable t) {
                                emitter.onError(t);
                            }
                            @Override
                            public void onComplete() {

                            }
                        }
                    ));
                }
            },
            BackpressureStrategy.BUFFER
        ).distinctUntilChanged();

    public Flowable<LinkedHashSet<Long>> getCurrentOrderIdsFlowable() {
        // distinctUntilChanged uses LinkedHashSet equality, which ignores order, so emitting [7,
        // 9] and then [9, 7] passes only the first.
        return mCurrentOrderIdsFlowable.distinctUntilChanged();
    }

    public Flowable<LinkedHashSet<Order>> getCurrentOrdersFlowable() {
        // Each ID set is resolved with one synchronous database find per ID, matched on remote_id,
        // on whichever thread runs the map.
        return getCurrentOrderIdsFlowable().map(ids -> {
            LinkedHashSet<Order> out = new LinkedHashSet<>();

            for ( Long id : ids ) {
                out.add((Order) Application.getInstance().getDatabase().find(
                    Order.class,
                    new QueryCriteria().add("remote_id", id)
                ));
            }

            return out;
        });
    }

    @Override
    public void onInstantiated() {
        super.onInstantiated();

    }

    @Override
    public boolean equals(Object o) {
        // The instanceof test also makes null and any non-Session object unequal.
        if (!(o instanceof Session)) {
            return false;
        }

        Session tgt = (Session) o;

        if (tgt == this) {
            return true;
        }

        try {
            Long remoteId = this.getLong("remote_id");
            Long tgtRemoteId = tgt.getLong("remote_id");
            Long version = this.getLong("version");
            Long tgtVersion = tgt.getLong("version");

            // Both remote_id and version must be non-null and equal; remote_id 5 with version 3
            // and remote_id 5 with version 4 are unequal, so a version change counts as a
            // different session.
            return  remoteId != null && version != null &&
                    remoteId.equals(tgtRemoteId) && version.equals(tgtVersion);
        } catch (NoSuchAttributeException e) {
            // A missing attribute is printed and the sessions are treated as unequal.
            e.printStackTrace();
        }

        return false;
    }
}
