/*
 * Reads the active network from ConnectivityManager and reduces it to 0, 1 or 2. The other checks
 * build on CheckPhoneCallNetType, and checkNowNetWork compares the current type with the one last
 * stored by netWorkChange to detect a switch.
 */
package com.obdario.model.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obdario.control.init.AppSetting;
import com.obdario.control.util.Function;
import com.obdario.control.util.MyToastUtil;

import yueliao.weiling.R;

/**
 * 网络状态检查。网络类型: 0 无网络, 1 WIFI, 2 移动网络
 */
public class NetState {

	/** netWorkChange()记录的网络类型 */
	private static int m_lastNetType = -1;

	/** 当前是否有网络连接 */
	public static boolean CheckNetConnection() {
		return CheckPhoneCallNetType() != 0;
	}

	/** 同上, showToast为true时没有网络会提示 */
	public static boolean CheckNetConnection(boolean showToast) {
		boolean connected = CheckNetConnection();
		if (!connected && showToast) {
			MyToastUtil.getInstance().showToastOnButtom(Function.GetResourcesString(R.string.http_network_error));
		}
		return connected;
	}

	/** 当前是否是WIFI */
	public static boolean CheckWifiNetWork() {
		return CheckPhoneCallNetType() == 1;
	}

	/** 当前网络类型(通话用) */
	public static int CheckPhoneCallNetType() {
		ConnectivityManager cm = (ConnectivityManager) AppSetting.ThisApplication.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network and a network that is not connected both count as none.
		if (info == null || !info.isConnected()) {
			return 0;
		}
		// Any connected type other than WIFI, such as mobile or ethernet, is reported as 2.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
	}

	/** 记录并返回当前网络类型 */
	public static int netWorkChange() {
		m_lastNetType = CheckPhoneCallNetType();
		return m_lastNetType;
	}

	/** 网络类型与上次记录的不同时返回true(并记录新的类型) */
	public static boolean checkNowNetWork() {
		// The old value must be read before netWorkChange overwrites it. For example, with last 1
		// and current 2, the method returns true and stores 2.
		int last = m_lastNetType;
		return netWorkChange() != last;
	}
}
