/*
 * play first stops whatever is playing. It then plays a local path directly, or for an http URL
 * plays the cached copy named after the URL's last segment, or downloads it there through
 * FileDownloader with callbacks on the main thread. mListener marks the current request, so
 * download results and player events for a request that stop or a newer play replaced are ignored.
 */
package com.obdario.common.util;

import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.File;

/**
 * 播放一段语音（如语音签名）：网络地址先下载到AUDIO_PATH再播放，同一时间只播放一段。
 * 回调在主线程。
 */
public class AudioPlayUtil {

	public interface OnAudioPlayListener {
		void onStart();

		void onDownloading();

		void onPlaying();

		/** @param what 错误码（下载时为HTTP状态码或-1） */
		void onError(int what);

		void onFinish();
	}

	private static AudioPlayUtil instance;
	private MediaPlayer mPlayer;
	/** 当前播放对应的监听，stop或换播后旧的下载结果不再播放 */
	private OnAudioPlayListener mListener;

	public static synchronized AudioPlayUtil getInstance() {
		if (instance == null) {
			instance = new AudioPlayUtil();
		}
		return instance;
	}

	public void play(String url, final OnAudioPlayListener listener) {
		stop();
		mListener = listener;
		listener.onStart();
		if (url != null && url.startsWith("http")) {
			String name = url.substring(url.lastIndexOf('/') + 1);
			final String local = FileManager.AUDIO_PATH + "/" + name;
			if (new File(local).exists()) {
				playFile(local, listener);
				return;
			}
			listener.onDownloading();
			FileDownloader fd = new FileDownloader(url, new FileDownloader.DownloaderCallback() {
				@Override
				public void downloading(int progress) {
				}

				@Override
				public void downloadComplete(String filePath) {
					// The identity check drops the result if stop, a failure or a newer play
					// cleared or replaced the listener during the download.
					if (mListener == listener) {
						playFile(filePath, listener);
					}
				}

				@Override
				public void downloadFailed(int errorCode) {
					if (mListener == listener) {
						mListener = null;
						listener.onError(errorCode);
					}
				}
			}, true);
			fd.setSavePath(local);
			fd.downFile();
		} else {
			playFile(url, listener);
		}
	}

	private void playFile(String path, final OnAudioPlayListener listener) {
		final MediaPlayer mp = new MediaPlayer();
		// mPlayer is set first so that stop and the listeners' identity checks refer to this
		// player.
		mPlayer = mp;
		try {
			mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mp.setDataSource(path);
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer p) {
					if (mPlayer == mp) {
						release();
						listener.onFinish();
					}
				}
			});
			mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer p, int what, int extra) {
					if (mPlayer == mp) {
						release();
						listener.onError(what);
					}
					// Returning true marks the error as handled, so MediaPlayer does not also call
					// the completion listener.
					return true;
				}
			});
			// prepare is synchronous and blocks the calling thread. Any failure from the setup
			// above lands in the catch and is reported as -1.
			mp.prepare();
			mp.start();
			listener.onPlaying();
		} catch (Exception e) {
			release();
			listener.onError(-1);
		}
	}

	/** 停止当前播放（不回调） */
	public void stop() {
		if (mPlayer != null) {
			try {
				// stop throws IllegalStateException for a player that never prepared. It is
				// ignored because release follows anyway.
				mPlayer.stop();
			} catch (IllegalStateException e) {
			}
		}
		release();
	}

	private void release() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		// Clearing mListener here turns pending download callbacks for the old request into
		// no-ops.
		mListener = null;
	}
}
