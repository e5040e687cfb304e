/*
 * Empty placeholder class with no fields or behavior.
 */
package com.torvirex.taximan;

public class TODO {
}
