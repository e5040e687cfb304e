/*
 * Subclasses SyncEvent without new state, so equality still compares ids alone.
 */
package com.torvirex.lib.sync;

public class TermEvent extends SyncEvent {
}
