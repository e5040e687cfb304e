/*
 * Plain data holder for a message: row id, server id, sender, send time and text.
 */
package com.torvirex.taximan.pojo;

public class Message {
    public long rowId;
    public Long remoteId;
    public Long addedBy;
    public String sentOn;
    public String text;
}
