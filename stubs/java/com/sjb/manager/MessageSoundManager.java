/*
 * Stand-in for the sjb SDK's voice message manager (outside code). It records voice to a file with
 * Android's MediaRecorder (AMR, in the cache directory java.io.tmpdir points at) and plays files
 * back with MediaPlayer, on the speaker or the earpiece. Events reach the listener on the main
 * thread: track 1 playing, 2 played to the end, -1 failed; a record event says whether the file was
 * saved. Timer events come every 200 ms with the elapsed ms and, for recording, the level in dB,
 * for playing, the played share (0..1).
 */
package com.sjb.manager;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;

public class MessageSoundManager {

	private static final long TICK = 200;

	public iMessageSoundCallBack m_messageSoundListener;

	private final Handler handler = new Handler(Looper.getMainLooper());
	/** true plays on the speaker, false on the earpiece. */
	private boolean speaker = true;
	private MediaPlayer player;
	private MessageSoundTrack track;
	private MediaRecorder recorder;
	private MessageSoundRecord record;

	public interface iMessageSoundCallBack {
		void TrackEventActivated(MessageSoundTrack track, int event);

		void TrackTimerChange(MessageSoundTrack track, long timer, float percent);

		void RecordEventActivated(MessageSoundRecord record, boolean saved);

		void RecordTimerChange(MessageSoundRecord record, long timer, float powerDb);
	}

	/** One file being played. */
	public static class MessageSoundTrack {
		final String path;

		MessageSoundTrack(String path) {
			this.path = path;
		}

		public String getSoundPath() {
			return path;
		}
	}

	/** One recording: its file and its start time. */
	public static class MessageSoundRecord {
		final String path;
		final long start = SystemClock.elapsedRealtime();

		MessageSoundRecord(String path) {
			this.path = path;
		}

		public String getSoundPath() {
			return path;
		}
	}

	public void setPlayModel(boolean speakerOn) {
		speaker = speakerOn;
	}

	/** Stops what plays now (without an event) and plays the file. */
	public void playSoundByInternal(String path) {
		stopSoundByInternal();
		final MessageSoundTrack thisTrack = new MessageSoundTrack(path);
		final MediaPlayer mp = new MediaPlayer();
		track = thisTrack;
		player = mp;
		try {
			mp.setAudioStreamType(speaker ? AudioManager.STREAM_MUSIC : AudioManager.STREAM_VOICE_CALL);
			mp.setDataSource(path);
			mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer p) {
					if (player != mp) return;
					mp.start();
					trackEvent(thisTrack, 1);
					handler.postDelayed(playTick, TICK);
				}
			});
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer p) {
					if (player != mp) return;
					releasePlayer();
					trackEvent(thisTrack, 2);
				}
			});
			mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer p, int what, int extra) {
					if (player == mp) {
						releasePlayer();
						trackEvent(thisTrack, -1);
					}
					return true;
				}
			});
			mp.prepareAsync();
		} catch (Exception e) {
			releasePlayer();
			trackEvent(thisTrack, -1);
		}
	}

	/** Stops playing; no event is sent, the caller resets its own state. */
	public void stopSoundByInternal() {
		if (player != null) {
			try {
				player.stop();
			} catch (IllegalStateException e) {
			}
			releasePlayer();
		}
	}

	private void releasePlayer() {
		handler.removeCallbacks(playTick);
		if (player != null) {
			player.release();
			player = null;
		}
	}

	private final Runnable playTick = new Runnable() {
		@Override
		public void run() {
			if (player == null) return;
			try {
				int duration = player.getDuration();
				int pos = player.getCurrentPosition();
				if (m_messageSoundListener != null) {
					m_messageSoundListener.TrackTimerChange(track, pos, duration > 0 ? (float) pos / duration : 0f);
				}
			} catch (IllegalStateException e) {
				return;
			}
			handler.postDelayed(this, TICK);
		}
	};

	private void trackEvent(MessageSoundTrack t, int event) {
		if (m_messageSoundListener != null) {
			m_messageSoundListener.TrackEventActivated(t, event);
		}
	}

	/** Starts recording to a new file; a failure to start is reported as an unsaved record. */
	public void startRecord() {
		stopRecord();
		MessageSoundRecord thisRecord = null;
		try {
			File file = File.createTempFile("voice_", ".amr");
			thisRecord = new MessageSoundRecord(file.getAbsolutePath());
			MediaRecorder mr = new MediaRecorder();
			recorder = mr;
			record = thisRecord;
			mr.setAudioSource(MediaRecorder.AudioSource.MIC);
			mr.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mr.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mr.setOutputFile(thisRecord.path);
			mr.prepare();
			mr.start();
			handler.postDelayed(recordTick, TICK);
		} catch (Exception e) {
			releaseRecorder();
			if (m_messageSoundListener != null) {
				m_messageSoundListener.RecordEventActivated(thisRecord, false);
			}
		}
	}

	/** Stops the recording, if one runs, and reports whether its file was saved. */
	public void stopRecord() {
		if (recorder == null) return;
		MessageSoundRecord thisRecord = record;
		boolean saved = true;
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// MediaRecorder.stop throws when nothing usable was recorded.
			saved = false;
		}
		releaseRecorder();
		if (!saved) {
			new File(thisRecord.path).delete();
		}
		if (m_messageSoundListener != null) {
			m_messageSoundListener.RecordEventActivated(thisRecord, saved);
		}
	}

	private void releaseRecorder() {
		handler.removeCallbacks(recordTick);
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
		record = null;
	}

	private final Runnable recordTick = new Runnable() {
		@Override
		public void run() {
			if (recorder == null) return;
			int amplitude = recorder.getMaxAmplitude();
			float db = amplitude > 1 ? (float) (20 * Math.log10(amplitude)) : 0f;
			if (m_messageSoundListener != null) {
				m_messageSoundListener.RecordTimerChange(record, SystemClock.elapsedRealtime() - record.start, db);
			}
			handler.postDelayed(this, TICK);
		}
	};
}
