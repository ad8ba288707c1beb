/*
 * Both overloads do nothing by default; the type argument lets one callback tell events apart.
 */
package com.obdario.common.interfaces;

/**
 * 快速回调: 实现者只覆盖用到的那一种
 */
public abstract class FastCallBack {
	public void callback(int type, Object obj) {
	}

	public void callback(int type, Object obj, Object obj2, Object obj3) {
	}
}
