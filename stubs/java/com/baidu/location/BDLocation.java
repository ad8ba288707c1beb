/*
 * Stand-in for the Baidu location SDK's fix (outside code). Without a fix the SDK reports
 * Double.MIN_VALUE (4.9E-324) for both coordinates, as this does.
 */
package com.baidu.location;

public class BDLocation {
	private final double latitude;
	private final double longitude;

	BDLocation(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
