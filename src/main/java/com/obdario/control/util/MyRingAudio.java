/*
 * Singleton that owns at most one MediaPlayer. Every play first stops and releases the current
 * one, and the completion listener replays until the remaining count is used up, then releases.
 */
package com.obdario.control.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.obdario.control.init.AppSetting;

/**
 * 提示音：按编号播放raw资源"ms_sound_编号"（如35为ms_sound_35），同一时间只有一个；另可查询耳机。
 * 没有该资源的编号不发声。
 */
public class MyRingAudio {

	private static MyRingAudio instance;
	private MediaPlayer mPlayer;
	/** 还要播放的次数 */
	private int mTimesLeft;

	public static synchronized MyRingAudio instance() {
		if (instance == null) {
			instance = new MyRingAudio();
		}
		return instance;
	}

	public AudioManager getAudioManager() {
		return (AudioManager) AppSetting.ThisApplication.getSystemService(Context.AUDIO_SERVICE);
	}

	/** 是否插着有线耳机 */
	public boolean checkHeadset() {
		return getAudioManager().isWiredHeadsetOn();
	}

	public void imMessagePlay(int sound) {
		imMessagePlay(sound, 1);
	}

	/** 播放提示音times次，先停止正在播放的 */
	public synchronized void imMessagePlay(int sound, int times) {
		imMessagePlayStop();
		Context ctx = AppSetting.ThisApplication;
		// getIdentifier returns 0 when no raw resource has that name.
		int resId = ctx.getResources().getIdentifier("ms_sound_" + sound, "raw", ctx.getPackageName());
		if (resId == 0) {
			return;
		}
		final MediaPlayer mp = MediaPlayer.create(ctx, resId);
		if (mp == null) {
			return;
		}
		mPlayer = mp;
		// The first start counts as one play; e.g. times 3 sets 2, replays on two completions and
		// stops on the third.
		mTimesLeft = times - 1;
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer p) {
				synchronized (MyRingAudio.this) {
					// A player that has already been replaced or stopped is ignored, so a late
					// callback cannot restart or release the current one.
					if (mPlayer != mp) {
						return;
					}
					if (mTimesLeft-- > 0) {
						mp.start();
					} else {
						imMessagePlayStop();
					}
				}
			}
		});
		mp.start();
	}

	public synchronized void imMessagePlayStop() {
		if (mPlayer != null) {
			try {
				// stop throws in some player states; the exception is swallowed so release still
				// runs.
				mPlayer.stop();
			} catch (IllegalStateException e) {
			}
			mPlayer.release();
			mPlayer = null;
		}
	}
}
