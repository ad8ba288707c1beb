/*
 * Single callback a layout uses to pass an action id and a raw data map to its host.
 */
package com.obdario.common.interfaces;

import java.util.Map;

/**
 * 布局把用户操作交给宿主界面
 */
public interface ILayoutCallback {
	void doUIAction(int actionID, Map data);
}
