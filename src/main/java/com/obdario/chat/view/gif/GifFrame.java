/*
 * Holds one decoded image with its delay and a link to the next frame, which is null until set.
 */
package com.obdario.chat.view.gif;

import android.graphics.Bitmap;

public class GifFrame {
	public int delay;
	public Bitmap image;
	public GifFrame nextFrame = null;

	public GifFrame(Bitmap im, int del) {
		image = im;
		delay = del;
	}
}
