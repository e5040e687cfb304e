/*
 * Declares an empty public class in the dbv2 package, with no state or behavior.
 */
package com.torvirex.taximan.lib.dbv2;

public class Schema {
}
