/*
 * Plays the phone's media side: the constructor registers camera 0 facing back and camera 1 facing
 * front with Robolectric. The Recorder shadow writes a small text clip holding the recorded length
 * when it stops. play then registers that length and a gray 320x240 frame with Robolectric's
 * retriever and player shadows. handleDownloads, called from AppHost's settle and waitFor, fetches
 * each new DownloadManager request over HTTP into its destination, registers clips with play, sets
 * the request's status and broadcasts completion.
 */
package com.obdario.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

/**
 * The phone's camera, video and downloads for the app run in Robolectric (the host's part of a
 * device): a back and a front camera; what MediaRecorder records is a clip of
 * the camera's picture (here one plain frame) as long as the recording ran, which the phone's media
 * framework then reads (its frame and length for MediaMetadataRetriever, its length for
 * MediaPlayer), also a copy of it fetched elsewhere; the system's DownloadManager fetches what it is
 * given over HTTP and reports it done.
 */
@SuppressWarnings("deprecation")
public class HostMedia {

	/** What a clip file begins with, before its length in ms. */
	private static final String CLIP = "host-clip ";

	/** MediaRecorder as the phone's: stopping it leaves the clip in the output file. */
	@Implements(MediaRecorder.class)
	public static class Recorder extends org.robolectric.shadows.ShadowMediaRecorder {
		/**
		 * SystemClock uptime when recording began.
		 */
		private long started;

		@Override
		@Implementation
		protected void start() {
			super.start();
			// Robolectric's SystemClock moves with the main looper's clock, so a recording's
			// length follows the time AppHost.waitFor lets pass.
			started = SystemClock.uptimeMillis();
		}

		@Override
		@Implementation
		protected void stop() {
			super.stop();
			try {
				// The clip holds one line: a 3 s recording writes the CLIP prefix followed by
				// 3000.
				FileOutputStream out = new FileOutputStream(getOutputPath());
				out.write((CLIP + (SystemClock.uptimeMillis() - started) + "\n").getBytes("UTF-8"));
				out.close();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			// Registered right away, so the app can read the clip as soon as stop returns.
			play(getOutputPath());
		}
	}

	/**
	 * Ids already handled, so each request is fetched once; add returns false for a repeat.
	 */
	private final Set<Long> downloaded = new HashSet<Long>();

	/** The device: its cameras (AppHost mounts its storage card). */
	public HostMedia() {
		Camera.CameraInfo back = new Camera.CameraInfo(), front = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		// Static shadow state, shared by the whole run.
		ShadowCamera.addCameraInfo(0, back);
		ShadowCamera.addCameraInfo(1, front);
	}

	/** Lets the media framework read a clip file: its frame and length. */
	static void play(String path) {
		long length;
		try {
			DataInputStream in = new DataInputStream(new FileInputStream(path));
			// Only the first line is read.
			String head = in.readLine();
			in.close();
			// Files that are not clips, or can't be read, are left unregistered without an error.
			if (head == null || !head.startsWith(CLIP))
				return;
			length = Long.parseLong(head.substring(CLIP.length()));
		} catch (IOException e) {
			return;
		}
		Bitmap frame = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
		frame.eraseColor(Color.DKGRAY);
		// the frame a thumbnail takes, the middle one (in µs)
		ShadowMediaMetadataRetriever.addFrame(path, length * 1000 / 2, frame);
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(length));
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
		// Length in ms for MediaPlayer, with no delay when preparing.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo((int) length, 0));
	}

	/** Fetches the downloads the app asked for; true when there were any. */
	boolean handleDownloads() {
		Context app = RuntimeEnvironment.getApplication();
		ShadowDownloadManager manager = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
		boolean any = false;
		// Ids 0 through the request count inclusive are tried; ids without a request are skipped.
		for (long id = 0; id <= manager.getRequestCount(); id++) {
			DownloadManager.Request request = manager.getRequest(id);
			if (request == null || !downloaded.add(id))
				continue;
			any = true;
			ShadowDownloadManager.ShadowRequest shadow = shadowOf(request);
			try {
				// Fetches on the calling thread, blocking until the body is read.
				HttpURLConnection conn = (HttpURLConnection) new URL(shadow.getUri().toString()).openConnection();
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				for (int b; (b = in.read()) >= 0; )
					bytes.write(b);
				in.close();
				File file = new File(shadow.getDestination().getPath());
				file.getParentFile().mkdirs();
				FileOutputStream out = new FileOutputStream(file);
				out.write(bytes.toByteArray());
				out.close();
				play(file.getPath());
				// Total and bytes-so-far are both the full size, so the download reads as
				// complete.
				shadow.setTotalSize(bytes.size());
				shadow.setBytesSoFar(bytes.size());
				shadow.setStatus(DownloadManager.STATUS_SUCCESSFUL);
			} catch (IOException e) {
				// Any IOException from the fetch or the write marks the request failed; the
				// completion broadcast is sent either way.
				shadow.setStatus(DownloadManager.STATUS_FAILED);
			}
			app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		}
		return any;
	}
}
