package com.torvirex.taximan.sync;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

public class SyncQueue extends LinkedBlockingQueue<MsgSyncEvent> {
    private static SyncQueue sInstance;

    // События, которые уже взяты из очереди, но ещё не разрешены
    private Set<MsgSyncEvent> mUnresolvedItems = new HashSet<MsgSyncEvent>();

    // Все поставленные в очередь и ещё не разрешённые события, для отсева дублей
    private Set<MsgSyncEvent> mSet = new HashSet<MsgSyncEvent>();

    private Object mUnresolvedItemsMonitor = new Object();

    private SyncQueue() {}

    public static synchronized SyncQueue getInstance() {
        if (sInstance == null) {
            sInstance = new SyncQueue();
        }
        return sInstance;
    }

    /**
     * Возвращает само множество, а не его неизменяемую копию.
     */
    public Set<MsgSyncEvent> getUnresolvedItems() {
        return mUnresolvedItems;
    }

    public void resolve(SyncEvent ev) {
        synchronized (this) {
            mUnresolvedItems.remove(ev);
            mSet.remove(ev);
        }

        //Мы просто разрешаем потоку, который ждал нерешенных, продолжить работу
        synchronized (mUnresolvedItemsMonitor) {
            mUnresolvedItemsMonitor.notifyAll();
        }
    }

    @Override
    public void put(MsgSyncEvent ev) throws InterruptedException {

        synchronized (this) {
            if (mSet.contains(ev)) return;

            mSet.add(ev);
        }

        super.put(ev);
    }

    @Override
    public MsgSyncEvent take() throws InterruptedException {
        MsgSyncEvent evt = super.take();

        // Ждём, пока все ранее взятые события не будут разрешены
        synchronized (mUnresolvedItemsMonitor) {
            while (mUnresolvedItems.size() > 0) {
                mUnresolvedItemsMonitor.wait();
            }
        }
        synchronized (this) {
            mUnresolvedItems.add(evt);
            return evt;
        }
    }

    public void reinsertUnresolved() throws InterruptedException {

        synchronized (this) {
            Set<MsgSyncEvent> unresolvedMessages = getUnresolvedItems();
            Iterator<MsgSyncEvent> iterator = unresolvedMessages.iterator();
            while (iterator.hasNext()) {
                MsgSyncEvent ev = iterator.next();
                iterator.remove();
                mSet.remove(ev);
                put(ev);
            }
        }
        synchronized (mUnresolvedItemsMonitor) {
            mUnresolvedItemsMonitor.notifyAll();
        }
    }
}
