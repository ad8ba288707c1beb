/*
 * Lightweight callback taking an integer type and any object.
 */
package com.obdario.control.CallBack;

/**
 * 快速回调
 */
public interface FastCallBack {
	void callback(int type, Object obj);
}
