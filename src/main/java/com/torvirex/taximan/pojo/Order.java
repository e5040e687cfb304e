/*
 * Holds one order's server id, creation time, district, version, status, two addresses, ownership
 * flag and phone number. clone copies these fields one by one.
 */
package com.torvirex.taximan.pojo;

public class Order {
    public Long remoteId;
    public String addedOn;
    public String districtName;
    public Long version;
    public Integer status;
    public Address startAddress;
    public Address endAddress;

    public Boolean isMine;
    public String phoneNumber;

    /**
     * Поверхностная копия: адреса не копируются, а разделяются с исходным объектом.
     */
    @Override
    public Order clone() {
        // Builds the copy with new rather than Object.clone, so Order does not need to implement
        // Cloneable.
        Order o = new Order();
        o.remoteId = remoteId;
        o.addedOn = addedOn;
        o.districtName = districtName;
        o.version = version;
        o.status = status;
        o.startAddress = startAddress;
        o.endAddress = endAddress;
        o.isMine = isMine;
        o.phoneNumber = phoneNumber;
        return o;
    }
}
