/*
 * Stand-in for the camera helper of the sz.itguy video recorder library (a device: outside code
 * that can't be had): finds and opens cameras through android.hardware.Camera. -1 means no such
 * camera.
 */
package sz.itguy.wxlikevideo.camera;

import android.hardware.Camera;

@SuppressWarnings("deprecation")
public class CameraHelper {

	public static int getDefaultCameraID() {
		return find(Camera.CameraInfo.CAMERA_FACING_BACK);
	}

	public static int getFrontCameraID() {
		return find(Camera.CameraInfo.CAMERA_FACING_FRONT);
	}

	/** The opened camera, or null when it can't be opened. */
	public static Camera getCameraInstance(int cameraId) {
		try {
			return Camera.open(cameraId);
		} catch (RuntimeException e) {
			return null;
		}
	}

	public static boolean isCameraFacingBack(int cameraId) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		return info.facing == Camera.CameraInfo.CAMERA_FACING_BACK;
	}

	private static int find(int facing) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == facing) {
				return i;
			}
		}
		return -1;
	}
}
