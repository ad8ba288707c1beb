/*
 * Stand-in for the camera preview view of the sz.itguy video recorder library (a device: outside
 * code that can't be had): a SurfaceView inside a FrameLayout that shows the given camera's
 * preview and tells its listeners when the preview starts or fails.
 */
package sz.itguy.wxlikevideo.views;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class CameraPreviewView extends FrameLayout implements SurfaceHolder.Callback {

	public interface PreviewEventListener {
		void onPrePreviewStart();

		void onPreviewStarted();

		void onPreviewFailed();

		void onAutoFocusComplete(boolean success);
	}

	private final SurfaceView mSurfaceView;
	private final List<PreviewEventListener> mListeners = new ArrayList<PreviewEventListener>();
	private Camera mCamera;
	private boolean mSurfaceReady;

	public CameraPreviewView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mSurfaceView = new SurfaceView(context);
		mSurfaceView.getHolder().addCallback(this);
		addView(mSurfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void addPreviewEventListener(PreviewEventListener listener) {
		mListeners.add(listener);
	}

	/** Shows this camera's preview (at once, or when the surface is ready). */
	public void setCamera(Camera camera, int cameraId) {
		mCamera = camera;
		if (mSurfaceReady) {
			startPreview();
		}
	}

	public Camera getCamera() {
		return mCamera;
	}

	public View getRealCameraPreviewView() {
		return mSurfaceView;
	}

	private void startPreview() {
		if (mCamera == null) {
			return;
		}
		for (PreviewEventListener l : mListeners) {
			l.onPrePreviewStart();
		}
		try {
			mCamera.setPreviewDisplay(mSurfaceView.getHolder());
			mCamera.startPreview();
			for (PreviewEventListener l : mListeners) {
				l.onPreviewStarted();
			}
		} catch (IOException | RuntimeException e) {
			for (PreviewEventListener l : mListeners) {
				l.onPreviewFailed();
			}
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mSurfaceReady = true;
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mSurfaceReady = false;
	}
}
