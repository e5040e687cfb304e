/*
 * One shared event, created on the first getInstance call, so its timestamp is the time of that
 * call.
 */
package com.torvirex.taximan.sync;

public class TermEvent extends SyncEvent {
	private static TermEvent sInstance;
	
	private TermEvent() {}
	
	public static TermEvent getInstance() {
		if (sInstance == null) {
			sInstance = new TermEvent();
		}
		return sInstance;
	}
}
