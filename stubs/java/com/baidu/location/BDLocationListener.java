/*
 * Stand-in for the Baidu location SDK's listener (outside code).
 */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
