/*
 * Callback contract that reports a parse status together with a frame index.
 */
package com.obdario.control.gif;

public interface GifDecodeAction {
	public void parseOk(boolean parseStatus, int frameIndex);
}
