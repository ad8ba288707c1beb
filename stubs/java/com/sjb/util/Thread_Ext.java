package com.sjb.util;

/**
 * Stand-in for the voice SDK's thread helper (com.sjb.util.Thread_Ext), which cannot be had here.
 * A Thread whose run loop checks ThreadKeepRunning; stopEx() clears the flag and interrupts the
 * thread so a sleep or wait in the loop returns at once.
 */
public class Thread_Ext extends Thread {

	/** The run loop keeps going while this is true. */
	public volatile boolean ThreadKeepRunning = false;

	public void stopEx() {
		ThreadKeepRunning = false;
		interrupt();
	}
}
