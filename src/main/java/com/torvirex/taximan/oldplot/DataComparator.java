/*
 * Supplies ready-made orderings of Order objects, by the addedOn value and by district name, for
 * sorting. Each compare first tries the field's own compareTo. When that throws a
 * NullPointerException, it falls back to a rule that puts null fields last in ascending order and
 * first in descending order. The ascending comparators override reversed() with that descending
 * rule rather than the default inversion.
 */
package com.torvirex.taximan.oldplot;

import com.torvirex.taximan.pojo.Order;

import java.util.Comparator;

public abstract class DataComparator implements Comparator<Order> {

    public static DataComparator BY_ADDED_ON = new DataComparator() {
        @Override
        public int compare(Order o, Order t1) {
            try {
                return o.addedOn.compareTo(t1.addedOn);
            } catch (NullPointerException ex) {
                // Reached when o.addedOn is null, or when t1.addedOn is null and compareTo rejects
                // null. For example, null against a set value gives 100000, so the null one sorts
                // after; both null gives 0.
                return o.addedOn == null ? (t1.addedOn == null ? 0 : 100000) : -100000;
            }
        }

        @Override
        public Comparator<Order> reversed() {
            return new DataComparator() {
                @Override
                public int compare(Order o, Order t1) {
                    try {
                        return t1.addedOn.compareTo(o.addedOn);
                    } catch (NullPointerException e) {
                        return o.addedOn == null ? (t1.addedOn == null ? 0 : -100000) : 100000;
                    }
                }
            };
        }
    };


    /**
     * Descending by addedOn with null values first, the same behavior as BY_ADDED_ON.reversed().
     */
    public static DataComparator BY_ADDED_ON_REV = new DataComparator() {
        @Override
        public int compare(Order o, Order t1) {
            try {
                return t1.addedOn.compareTo(o.addedOn);
            } catch (NullPointerException e) {
                return o.addedOn == null ? (t1.addedOn == null ? 0 : -100000) : 100000;
            }
        }
    };


    /**
     * Ascending by districtName with nulls after named districts; its reversed() gives descending
     * order with nulls first.
     */
    public static DataComparator BY_DISTRICT_NAME = new DataComparator() {
        @Override
        public int compare(Order o, Order t1) {
            try {
                return o.districtName.compareTo(t1.districtName);
            } catch (NullPointerException e) {
                return o.districtName == null ? (t1.districtName == null ? 0 : 100000) : -100000;
            }
        }

        @Override
        public Comparator<Order> reversed() {
            return new DataComparator() {
                @Override
                public int compare(Order o, Order t1) {
                    try {
                        return t1.districtName.compareTo(o.districtName);
                    } catch (NullPointerException e) {
                        return o.districtName == null ? (t1.districtName == null ? 0 : -100000) : 100000;
                    }
                }
            };
        }
    };


}
