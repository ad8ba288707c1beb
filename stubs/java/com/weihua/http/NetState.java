package com.weihua.http;

/**
 * Replacement for the voice SDK's NetState: the network checks the SDK and the app's screens ask
 * for. The app's own com.obdario.model.net.NetState does the same job; this hands on to it.
 */
public class NetState {

	/** True while a network is connected. */
	public static boolean checkNetConnection() {
		return com.obdario.model.net.NetState.CheckNetConnection();
	}

	/** The network type for a call: 0 none, 1 WIFI, 2 mobile. */
	public static int checkPhoneCallNetType() {
		return com.obdario.model.net.NetState.CheckPhoneCallNetType();
	}

	/** Records the current network type and gives it (same codes). */
	public static int netWorkChange() {
		return com.obdario.model.net.NetState.netWorkChange();
	}
}
