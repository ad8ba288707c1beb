/*
 * Stand-in for the voice SDK's constants holder (com.weihua, outside code). WeihuaInterface.init
 * fills it: the application, the account name used in the SIP user agent and the pjsua instance.
 */
package com.weihua.contants;

import android.content.Context;

import com.calmevik.weihua.sua.Pjsua;

public class Constants {
	public static Context application;
	public static Pjsua m_pjSipHelper;
	public static String account = "";
	public static boolean openPjFileDebug = false;

	public static Context getApplication() {
		return application;
	}

	public static Pjsua getM_pjSipHelper() {
		return m_pjSipHelper;
	}
}
