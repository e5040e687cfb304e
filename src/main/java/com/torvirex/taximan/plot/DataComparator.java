/*
 * Compares Orders by their addedOn or districtName string. The null-tolerant comparators first
 * call String.compareTo. If that throws NullPointerException, they rank the orders by which side's
 * field is null, so nulls sort last and reversed() moves them first.
 */
package com.torvirex.taximan.plot;

import com.torvirex.taximan.pojo.Order;

import java.util.Comparator;

public abstract class DataComparator implements Comparator<Order> {
	public static DataComparator BY_ADDED_ON = new DataComparator() {
		@Override
		public int compare(Order lhs, Order rhs) {
			try {
				return lhs.addedOn.compareTo(rhs.addedOn);
			} catch (NullPointerException ex) {
				// Reached when either field is null. A null lhs against rhs "a" gives 1 - 0 = 1,
				// so lhs sorts after; two nulls give 0.
				return (lhs.addedOn == null ? 1 : 0) - (rhs.addedOn == null ? 1 : 0);
			}
		}

		@Override
		public Comparator<Order> reversed() {
			return new DataComparator() {
				@Override
				public int compare(Order lhs, Order rhs) {
					try {
						return rhs.addedOn.compareTo(lhs.addedOn);
					} catch (NullPointerException ex) {
						// Mirrors the ascending case: a null lhs against a non-null rhs gives 0 -
						// 1 = -1, so nulls come first.
						return (rhs.addedOn == null ? 1 : 0) - (lhs.addedOn == null ? 1 : 0);
					}
				}
			};
		}
	};
	
	public static DataComparator BY_ADDED_ON_REV = new DataComparator() {
		@Override
		public int compare(Order lhs, Order rhs) throws NullPointerException {
			// This comparator has no catch, so a null addedOn on either side throws
			// NullPointerException.
			return rhs.addedOn.compareTo(lhs.addedOn);
		}
	};
	
	public static DataComparator BY_DISTRICT_NAME = new DataComparator() {
		@Override
		public int compare(Order lhs, Order rhs) {
			try {
				return lhs.districtName.compareTo(rhs.districtName);
			} catch (NullPointerException ex) {
				return (lhs.districtName == null ? 1 : 0) - (rhs.districtName == null ? 1 : 0);
			}
		}

		@Override
		public Comparator<Order> reversed() {
			return new DataComparator() {
				@Override
				public int compare(Order lhs, Order rhs) {
					try {
						return rhs.districtName.compareTo(lhs.districtName);
					} catch (NullPointerException ex) {
						return (rhs.districtName == null ? 1 : 0) - (lhs.districtName == null ? 1 : 0);
					}					
				}
			};
		}
	};
}
