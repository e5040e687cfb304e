/*
 * Plain holder that pairs a session with an order in two public mutable fields.
 */
package com.torvirex.taximan.db.data.models;

public class SessionAndOrder {
    public Session session;
    public Order order;
}
