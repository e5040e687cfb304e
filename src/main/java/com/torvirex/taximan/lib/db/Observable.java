package com.torvirex.taximan.lib.db;

/**
 * java.util.Observable with setChanged/clearChanged opened to the other lib.db classes.
 */
public class Observable extends java.util.Observable {
	@Override
	public void setChanged() {
		super.setChanged();
	}

	@Override
	public void clearChanged() {
		super.clearChanged();
	}
}
