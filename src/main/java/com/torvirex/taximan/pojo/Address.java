/*
 * Plain data holder for an address: server id, coordinates and text.
 */
package com.torvirex.taximan.pojo;

public class Address {
    public Long remoteId;
    public String addedOn;
    public Float latitude;
    public Float longitude;
    public String text;
}
