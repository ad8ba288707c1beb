package com.yqritc.scalablevideoview;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

/**
 * Stand-in for the ScalableVideoView library view (com.yqritc:android-scalablevideoview), which
 * cannot be had here. A TextureView that plays one file with Android's MediaPlayer, drawing into
 * its surface once the surface exists. Only the members the app calls.
 */
public class ScalableVideoView extends TextureView implements TextureView.SurfaceTextureListener {

	private final MediaPlayer mMediaPlayer = new MediaPlayer();

	public ScalableVideoView(Context context) {
		this(context, null);
	}

	public ScalableVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSurfaceTextureListener(this);
	}

	/** Sets the file (or URL) to play; the player is reset first. */
	public void setDataSource(String path) throws IOException {
		mMediaPlayer.reset();
		mMediaPlayer.setDataSource(path);
	}

	public void setLooping(boolean looping) {
		mMediaPlayer.setLooping(looping);
	}

	public void prepare() throws IOException {
		mMediaPlayer.prepare();
	}

	public void start() {
		mMediaPlayer.start();
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
		mMediaPlayer.setSurface(new Surface(surfaceTexture));
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		// The view is leaving the window: the player goes with its surface.
		mMediaPlayer.release();
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
	}
}
