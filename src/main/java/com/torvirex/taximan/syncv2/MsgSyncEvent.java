/*
 * Wraps a Message row in a sync event, optionally passing instId through to the SyncEvent
 * constructor.
 */
package com.torvirex.taximan.syncv2;

import com.torvirex.lib.sync.SyncEvent;
import com.torvirex.taximan.pojo.Message;

public class MsgSyncEvent extends SyncEvent {
    private Message mRow;

    public MsgSyncEvent(Message r){
        mRow = r;
    }

    public MsgSyncEvent(Message r, long instId){
        super(instId);
        mRow = r;
    }

    public Message getRow(){
        return mRow;
    }
}
