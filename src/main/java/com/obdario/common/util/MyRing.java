/*
 * Plays one raw audio resource at a time through a single static MediaPlayer; both methods are
 * synchronized so a start and a stop cannot interleave.
 */
package com.obdario.common.util;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * 铃声：播放一个raw资源（可循环），同一时间只有一个
 */
public class MyRing {

	private static MediaPlayer mPlayer;

	public static synchronized void mediaStart(Context context, int rawId, boolean loop) {
		// Releases any previous player first, so a new ring replaces the old one.
		stop(context);
		// create returns null when the resource cannot be prepared; then nothing plays and mPlayer
		// stays null.
		mPlayer = MediaPlayer.create(context, rawId);
		if (mPlayer != null) {
			mPlayer.setLooping(loop);
			mPlayer.start();
		}
	}

	public static synchronized void stop(Context context) {
		if (mPlayer != null) {
			try {
				mPlayer.stop();
			} catch (IllegalStateException e) {
			}
			mPlayer.release();
			mPlayer = null;
		}
	}
}
