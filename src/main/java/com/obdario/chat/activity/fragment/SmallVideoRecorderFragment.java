/*
 * Records a short video while a button is held, using a camera opened in onCreate, a
 * CameraPreviewView and a WXLikeVideoRecorder. Touch down starts recording and the progress bar,
 * and dragging far enough upward marks the take as cancelled. Release stops recording, then either
 * deletes the file or hands its path to the host activity through OnRecordCompleteListener. The
 * fragment removes itself after a delivered recording, after a failed camera open and on every
 * pause. Front-camera recordings get a crop filter string built just before each preview starts.
 */
package com.obdario.chat.activity.fragment;

import android.app.Activity;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.obdario.common.util.CommonUtils;
import com.obdario.common.util.FileManager;
import com.obdario.common.util.SmartBarUtils;
import com.obdario.common.view.SystemVersionUtil;
import com.obdario.control.tools.AppLogs;
import com.obdario.view.BaseFragment;

import java.lang.ref.WeakReference;

import sz.itguy.utils.FileUtil;
import sz.itguy.wxlikevideo.camera.CameraHelper;
import sz.itguy.wxlikevideo.recorder.WXLikeVideoRecorder;
import sz.itguy.wxlikevideo.views.CameraPreviewView;
import sz.itguy.wxlikevideo.views.RecordProgressBar;

import yueliao.weiling.R;

@SuppressWarnings("deprecation")
public class SmallVideoRecorderFragment extends BaseFragment implements View.OnTouchListener, View.OnClickListener,
        CameraPreviewView.PreviewEventListener {
    private static final String TAG = "SmallVideoRecorderFragment";
    private static final int OUTPUT_WIDTH = 320;
    private static final int OUTPUT_HEIGHT = 240;
    /**
     * Vertical distance in pixels from the touch-down point. Dragging more than 100 pixels upward
     * (deltaY below -100) switches to cancel mode.
     */
    private static final int CANCEL_RECORD_OFFSET = -100;
    private static final long ZOOM_TIP_TEXT_SHOW_TIME_LENGTH = 3000;

    /** 视频的最小长度 */
    private static final long MIN_VIDEO_LENGTH = 2000; // 2 秒
    private static final long MAX_VIDEO_LENGTH = 6000; // 6 秒

    /**
     * Reset to false on ACTION_DOWN. If it is true when recording stops, the file is deleted
     * instead of delivered.
     */
    private boolean isCancelRecord = true;
    private float mDownY;
    private WXLikeVideoRecorder mRecorder;
    private CameraPreviewView mCameraPreviewView;
    private View mStartButton;
    private View mToggleCameraButton;

    private View mCancelTipTextView;
    private View mReleaseToCancelTipTextView;
    private RecordProgressBar mRecordProgressBar;

    private Camera mCamera;
    private int mBackCameraId;
    private int mFrontCameraId;
    private int mCameraId;

    public static SmallVideoRecorderFragment newInstance() {
        SmallVideoRecorderFragment fragment = new SmallVideoRecorderFragment();
        return fragment;
    }

    public interface OnRecordCompleteListener {
        public void onRecordComplete(String filePath);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBackCameraId = CameraHelper.getDefaultCameraID();
        mFrontCameraId = CameraHelper.getFrontCameraID();
        // Prefers the back camera and falls back to the front one. If neither exists or opening
        // fails, a toast is shown and the fragment removes itself. mRecorder then stays null,
        // which onCreateView and onPause check for.
        mCameraId = mBackCameraId == -1 ? mFrontCameraId : mBackCameraId;
        if (mCameraId == -1 || (mCamera = CameraHelper.getCameraInstance(mCameraId)) == null) {
            showShortToast(R.string.open_camera_failed);
            finish();
        } else {
            mRecorder = new WXLikeVideoRecorder(getActivity(), FileManager.SMALL_VIDEO_RELATIVE_DIR);
            mRecorder.setOutputSize(OUTPUT_WIDTH, OUTPUT_HEIGHT);
            // Integer arithmetic gives 6000 * 3 / 2 = 9000 ms. The progress bar below is set to
            // the same 9 seconds.
            mRecorder.setMaxRecordTime(MAX_VIDEO_LENGTH * 3 / 2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mCamera == null) {
            // Without a camera the recording UI is never built, so the view fields stay null.
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        View contentView = inflater.inflate(R.layout.fragment_small_video_recorder, container, false);
        mCancelTipTextView = contentView.findViewById(R.id.cancelTipTextView);
        mReleaseToCancelTipTextView = contentView.findViewById(R.id.releaseToCancelTipTextView);
        mRecordProgressBar = (RecordProgressBar) contentView.findViewById(R.id.recordProgressBar);
        mRecordProgressBar.setRunningTime((int) (MAX_VIDEO_LENGTH * 3 / 2 / 1000));

        mCameraPreviewView = (CameraPreviewView) contentView.findViewById(R.id.camera_preview);
        mCameraPreviewView.addPreviewEventListener(this);
        mCameraPreviewView.setCamera(mCamera, mCameraId);
        mRecorder.setCameraPreviewView(mCameraPreviewView);
        // Hides the zoom tip after 3 seconds. The runnable is static and holds the view weakly, so
        // the pending post keeps neither the view nor the fragment alive.
        new Handler().postDelayed(new ZoomTipViewDismissRunnable(contentView.findViewById(R.id.zoomTipTextView)),
                ZOOM_TIP_TEXT_SHOW_TIME_LENGTH);

        mStartButton = contentView.findViewById(R.id.button_start);
        mStartButton.setOnTouchListener(this);
        mToggleCameraButton = contentView.findViewById(R.id.toggleCameraButton);
        mToggleCameraButton.setOnClickListener(this);
        // Switching needs both cameras, so the toggle is hidden otherwise.
        mToggleCameraButton.setVisibility(mBackCameraId != -1 && mFrontCameraId != -1 ? View.VISIBLE : View.GONE);
        return contentView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        AppLogs.PrintLog(TAG, "onTouch action: " + action);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                isCancelRecord = false;
                mDownY = event.getY();
                startRecord();
                mRecordProgressBar.start();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                stopRecord();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = event.getY() - mDownY;
                // Cancel mode is entered once, when the threshold is crossed. Moving back within
                // it resumes the bar and restores the cancel tip on every move event.
                if (deltaY < CANCEL_RECORD_OFFSET) {
                    if (!isCancelRecord) {
                        isCancelRecord = true;
                        mCancelTipTextView.setVisibility(View.GONE);
                        mReleaseToCancelTipTextView.setVisibility(View.VISIBLE);
                        mRecordProgressBar.cancel();
                    }
                } else {
                    isCancelRecord = false;
                    mCancelTipTextView.setVisibility(View.VISIBLE);
                    mReleaseToCancelTipTextView.setVisibility(View.GONE);
                    mRecordProgressBar.resumeRunning();
                }
                break;
            default:
                break;
        }
        // Consuming every event keeps MOVE and UP events coming to this button after DOWN.
        return true;
    }

    @Override
    public void onClick(View v) {
        // The current camera is released before the other one is opened. If opening fails, mCamera
        // stays null and mCameraId keeps the old id.
        releaseCamera();
        // From the back camera this picks the front one; from any other camera it picks the back
        // one.
        int newCameraId = mCameraId == mBackCameraId ? mFrontCameraId : mBackCameraId;
        Camera camera = CameraHelper.getCameraInstance(newCameraId);
        if (camera == null) {
            showShortToast(R.string.open_camera_failed);
        } else {
            mCameraId = newCameraId;
            mCamera = camera;
            mCameraPreviewView.setCamera(mCamera, mCameraId);
        }
    }

    private void startRecord() {
        if (mRecorder.isRecording()) {
            showShortToast(R.string.recording_now);
        } else if (!sz.itguy.utils.FileUtil.isSDCardMounted()) {
            showShortToast(R.string.sdcard_unavailable);
        } else {
            if (!mRecorder.startRecording()) {
                showShortToast(R.string.record_failed);
            }
        }
    }

    private void stopRecord() {
        mRecordProgressBar.stop();
        mCancelTipTextView.setVisibility(View.GONE);
        mReleaseToCancelTipTextView.setVisibility(View.GONE);
        mRecorder.stopRecording();
        String videoPath = mRecorder.getFilePath();
        // When getFilePath returns null, nothing is deleted or delivered and the fragment stays
        // open.
        if (videoPath != null) {
            if (isCancelRecord) {
                FileUtil.deleteFile(videoPath);
            } else {
                // The duration comes from the recorder's own timestamps. Below MIN_VIDEO_LENGTH,
                // for example at 1500 ms, the file is deleted and the fragment stays open for
                // another try.
                long pastTime = mRecorder.getStopTime() - mRecorder.getStartTime();
                AppLogs.PrintLog(TAG, "pastTime = " + pastTime);
                if (pastTime < MIN_VIDEO_LENGTH) { // 视频的时间太短，不能发送
                    showShortToast(R.string.record_time_too_short);
                    FileUtil.deleteFile(videoPath);
                } else {
                    Activity activity = getActivity();
                    if (activity == null) {
                        // With no activity there is nobody to receive the path, so the file is
                        // removed.
                        FileUtil.deleteFile(videoPath);
                    } else if (activity instanceof OnRecordCompleteListener) {
                        ((OnRecordCompleteListener) activity).onRecordComplete(videoPath);
                    }
                    finish();
                }
            }
        }
    }
    
    public void finish() {
        // commitAllowingStateLoss lets the removal go through even after the activity has saved
        // its state, as when called from onPause.
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mRecorder != null) {
            // A recording still running at pause time counts as abandoned, so its partial file is
            // deleted.
            boolean isCancel = mRecorder.isRecording();
            mRecorder.stopRecording();
            if (isCancel) {
                FileUtil.deleteFile(mRecorder.getFilePath());
            }
        }
        releaseCamera();
        finish();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mStartButton != null) {
            mStartButton.setOnTouchListener(null);
        }
        if (mToggleCameraButton != null) {
            mToggleCameraButton.setOnClickListener(null);
        }
    }

    private void releaseCamera() {
        if (mCamera != null) {
            // The preview callback is cleared before stopping and releasing. Setting mCamera to
            // null makes later calls do nothing, as when onPause follows a failed camera switch.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    static class ZoomTipViewDismissRunnable implements Runnable {
        private WeakReference<View> mViewWeakReference;

        public ZoomTipViewDismissRunnable(View targetView) {
            mViewWeakReference = new WeakReference<View>(targetView);
        }

        @Override
        public void run() {
            final View targetView = mViewWeakReference.get();
            if (targetView != null) {
                // INVISIBLE keeps the tip's layout space, so the surrounding views do not shift.
                targetView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onPreviewStarted() {

    }

    @Override
    public void onPreviewFailed() {
    }

    @Override
    public void onPrePreviewStart() {
        String filters = null;
        // Only non-back cameras get a filter string; for the back camera, null is set on the
        // recorder.
        if (!CameraHelper.isCameraFacingBack(mCameraId)) {
            android.hardware.Camera.Parameters params = mCamera.getParameters();
            Camera.Size previewSize = params.getPreviewSize();
            // Output is cropped to a 3:4 frame taken from the preview height; for example, a
            // 640x480 preview gives 360x480.
            int outputWidth = (int) (previewSize.height * 0.75f);
            int outputHeight = previewSize.height;
            int[] location = new int[2];
            ((View) mStartButton.getParent()).getLocationOnScreen(location);
            Point point = new Point();
            getActivity().getWindowManager().getDefaultDisplay().getSize(point);
            // The display height gets the navigation bar height added, except when the
            // SmartBarUtils check returns true.
            int height = point.y + (SmartBarUtils.isMeizu() ? 0 : CommonUtils.getNavigationBarHeight(getActivity()));
            // scale converts on-screen pixels of the preview view's height into preview-frame
            // pixels along the preview width.
            float scale = (float) previewSize.width / mCameraPreviewView.getRealCameraPreviewView().getHeight();
            int previewViewBottom;
            if (SystemVersionUtil.hasJellyBeanMR2()) {
                // Distance from the top of the start button's container to the screen bottom, in
                // frame pixels. For example, scale 0.5, height 1920 and a container top of 1400
                // give 260.
                previewViewBottom = (int) (scale * (height - location[1]));
            } else {
                int[] locationOnScreen = new int[2];
                mCameraPreviewView.getRealCameraPreviewView().getLocationOnScreen(locationOnScreen);
                // Below JELLY_BEAN_MR2, the distance is measured to the preview view's own bottom
                // on screen instead of to the screen bottom.
                previewViewBottom = locationOnScreen[1] + mCameraPreviewView.getRealCameraPreviewView().getHeight();
                previewViewBottom = (int) (scale * (previewViewBottom - location[1]));
            }
            int outputPaddingRight = 0;
            String rotation = "7";
            filters = WXLikeVideoRecorder.generateFilters(outputWidth, outputHeight, previewViewBottom,
                    outputPaddingRight, rotation);
        }
        mRecorder.setFilters(filters);
    }

    @Override
    public void onAutoFocusComplete(boolean success) {
    }

}
