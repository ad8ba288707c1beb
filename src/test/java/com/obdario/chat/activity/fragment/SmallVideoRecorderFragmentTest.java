/*
 * Drives the short-video recorder fragment with simulated presses on its start button and checks
 * what reaches the Host activity. The hold helper presses, advances the main looper's clock,
 * optionally slides upward, then releases. Before the fragment starts, the test fakes one back
 * camera and mounted storage. A press under two seconds shows a toast, a press slid up 150 pixels
 * is dropped, and only a full three-second press delivers a file path and removes the fragment.
 */
package com.obdario.chat.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import yueliao.weiling.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@SuppressWarnings("deprecation")
public class SmallVideoRecorderFragmentTest {

	/** The chat screen's part: it receives the recorded file. */
	public static class Host extends FragmentActivity implements SmallVideoRecorderFragment.OnRecordCompleteListener {
		/**
		 * Stays null until onRecordComplete runs, which the cancelled-press check relies on.
		 */
		String recorded;

		@Override
		public void onRecordComplete(String filePath) {
			recorded = filePath;
		}
	}

	private static void touch(View v, int action, float y) {
		// Every event hits x=10 and only y varies, so a slide is purely a change in y.
		MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, y, 0);
		v.dispatchTouchEvent(event);
		event.recycle();
	}

	/** Holds the button for this long, moving up by lift pixels before letting go. */
	private static void hold(View button, long millis, float lift) {
		touch(button, MotionEvent.ACTION_DOWN, 200);
		// Advances simulated time instead of sleeping, so any timer the fragment posts fires after
		// this many milliseconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		touch(button, MotionEvent.ACTION_MOVE, 200 - lift);
		touch(button, MotionEvent.ACTION_UP, 200 - lift);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aHeldRecordingOfTwoSecondsOrMoreIsHandedOnTooShortOrCancelledOnesAreNot() {
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		// Registers a back-facing camera at index 0 so the fragment has a camera to open.
		ShadowCamera.addCameraInfo(0, back);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		SmallVideoRecorderFragment fragment = SmallVideoRecorderFragment.newInstance();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		View button = fragment.getView().findViewById(R.id.button_start);

		// 1500 ms is under the two-second minimum, so only the too-short toast follows.
		hold(button, 1500, 0);
		assertEquals(host.getString(R.string.record_time_too_short), ShadowToast.getTextOfLatestToast());
		// The press is long enough but ends 150 pixels higher, so no file is handed on and the
		// fragment stays.
		hold(button, 3000, 150);
		assertNull(host.recorded);
		assertTrue(fragment.isAdded());

		hold(button, 3000, 0);
		assertNotNull(host.recorded);
		assertTrue(host.recorded.endsWith(".mp4"));
		assertTrue(!fragment.isAdded());
	}
}
