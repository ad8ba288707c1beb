/*
 * Stand-in for the Baidu location SDK's client (outside code). start() hands on to Android's
 * LocationManager: the newest last known location of its providers goes to the listeners on the
 * main thread (Double.MIN_VALUE coordinates when there is none), so a run sets the place through
 * the host's location.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocationClientOption option = new LocationClientOption();
	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			BDLocation location = lastKnown();
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(location);
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		handler.removeCallbacks(report);
		handler.post(report);
	}

	public void stop() {
		handler.removeCallbacks(report);
	}

	private BDLocation lastKnown() {
		Location best = null;
		try {
			LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			for (String provider : manager.getProviders(false)) {
				Location l = manager.getLastKnownLocation(provider);
				if (l != null && (best == null || l.getTime() > best.getTime())) {
					best = l;
				}
			}
		} catch (SecurityException e) {
		}
		return best == null ? new BDLocation(Double.MIN_VALUE, Double.MIN_VALUE)
				: new BDLocation(best.getLatitude(), best.getLongitude());
	}
}
