/*
 * Stand-in for the short video recorder of the sz.itguy library (a device: outside code that
 * can't be had). It records the preview's camera with Android's MediaRecorder into an MP4 under
 * the given folder of external storage. The library's video filters (crop and turn of the front
 * camera) are kept, not applied.
 */
package sz.itguy.wxlikevideo.recorder;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.SystemClock;

import java.io.File;

import sz.itguy.wxlikevideo.views.CameraPreviewView;

@SuppressWarnings("deprecation")
public class WXLikeVideoRecorder {

	private final File mDir;
	private int mWidth = 320, mHeight = 240;
	private long mMaxRecordTime;
	private CameraPreviewView mPreviewView;
	private MediaRecorder mRecorder;
	private String mFilePath;
	private long mStartTime, mStopTime;
	private String mFilters;

	/** @param dir folder relative to external storage */
	public WXLikeVideoRecorder(Context context, String dir) {
		mDir = new File(Environment.getExternalStorageDirectory(), dir);
	}

	/** A filter text naming the part of the frame kept (w:h:x:y) and the turn. */
	public static String generateFilters(int outputWidth, int outputHeight, int y, int x, String rotation) {
		return "crop=" + outputWidth + ":" + outputHeight + ":" + x + ":" + y + ",transpose=" + rotation;
	}

	public void setOutputSize(int width, int height) {
		mWidth = width;
		mHeight = height;
	}

	public void setMaxRecordTime(long millis) {
		mMaxRecordTime = millis;
	}

	public void setCameraPreviewView(CameraPreviewView previewView) {
		mPreviewView = previewView;
	}

	public void setFilters(String filters) {
		mFilters = filters;
	}

	public boolean isRecording() {
		return mRecorder != null;
	}

	/** false when the camera can't be recorded */
	public boolean startRecording() {
		Camera camera = mPreviewView == null ? null : mPreviewView.getCamera();
		if (camera == null) {
			return false;
		}
		mDir.mkdirs();
		mFilePath = new File(mDir, System.currentTimeMillis() + ".mp4").getAbsolutePath();
		MediaRecorder recorder = new MediaRecorder();
		try {
			camera.unlock();
			recorder.setCamera(camera);
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			recorder.setVideoSize(mWidth, mHeight);
			recorder.setMaxDuration((int) mMaxRecordTime);
			recorder.setOutputFile(mFilePath);
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			recorder.release();
			camera.lock();
			return false;
		}
		mRecorder = recorder;
		mStartTime = SystemClock.uptimeMillis();
		return true;
	}

	public void stopRecording() {
		if (mRecorder == null) {
			return;
		}
		mStopTime = SystemClock.uptimeMillis();
		try {
			mRecorder.stop();
		} catch (RuntimeException e) {
			// stopped before any frame: the file holds nothing
		}
		mRecorder.release();
		mRecorder = null;
		if (mPreviewView != null && mPreviewView.getCamera() != null) {
			mPreviewView.getCamera().lock();
		}
	}

	public String getFilePath() {
		return mFilePath;
	}

	public long getStartTime() {
		return mStartTime;
	}

	public long getStopTime() {
		return mStopTime;
	}
}
