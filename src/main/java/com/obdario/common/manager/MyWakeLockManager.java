/*
 * One shared instance pairs a proximity screen-off wake lock with a proximity sensor listener.
 * Acquire turns both on, release turns both off, and readings in between go to the single
 * DistanceListener as near or far. The lock is created once and is not reference counted, so
 * repeated acquires need only one release. mSensorOn stops the listener from being registered
 * twice.
 */
package com.obdario.common.manager;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.PowerManager;

import com.obdario.control.init.AppSetting;

/**
 * 距离感应：播放语音时靠近耳朵关屏，并通知监听者靠近/离开（用于切换听筒和扬声器）
 */
public class MyWakeLockManager implements SensorEventListener {

	/** 距离变化监听 */
	public interface DistanceListener {
		void onNear();

		void onFar();
	}

	private static MyWakeLockManager instance;
	private PowerManager.WakeLock mWakeLock;
	private DistanceListener mListener;
	/**
	 * Taken from registerListener's result, so a failed registration is tried again on the next
	 * acquire.
	 */
	private boolean mSensorOn = false;

	public static synchronized MyWakeLockManager getInstance() {
		if (instance == null) {
			instance = new MyWakeLockManager();
		}
		return instance;
	}

	public void setDistanceListener(DistanceListener listener) {
		mListener = listener;
	}

	/** 开始距离感应 */
	public void acquireProximityWakeLock() {
		Context ctx = AppSetting.ThisApplication;
		if (mWakeLock == null) {
			PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "yueliao:proximity");
			mWakeLock.setReferenceCounted(false);
		}
		mWakeLock.acquire();
		if (!mSensorOn) {
			SensorManager sm = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
			Sensor sensor = sm.getDefaultSensor(Sensor.TYPE_PROXIMITY);
			if (sensor != null) {
				mSensorOn = sm.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
			}
		}
	}

	/** 结束距离感应 */
	public void releaseProximityWakeLock() {
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
		}
		if (mSensorOn) {
			((SensorManager) AppSetting.ThisApplication.getSystemService(Context.SENSOR_SERVICE)).unregisterListener(this);
			mSensorOn = false;
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Readings are dropped when no listener is set. The wake lock still turns the screen off
		// and on by itself.
		if (mListener == null) {
			return;
		}
		// Many proximity sensors report only 0 or their maximum, so any value below the maximum
		// counts as near. With a 5 cm maximum, 0 is near and 5 is far.
		if (event.values[0] < event.sensor.getMaximumRange()) {
			mListener.onNear();
		} else {
			mListener.onFar();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
