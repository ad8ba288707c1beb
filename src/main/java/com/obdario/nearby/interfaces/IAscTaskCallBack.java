/*
 * Receives a task's stages; type carries a task number and params carries named result values. The
 * tasks shown call only doAfterAscTask.
 */
package com.obdario.nearby.interfaces;

import java.util.Map;

/**
 * 异步任务各阶段的回调
 */
public interface IAscTaskCallBack {
	void dobeforeAscTask(int type, Map<String, Object> params);

	void doInAscTask(int type, Map<String, Object> params);

	void doAfterAscTask(int type, Map<String, Object> params);

	void doWhenCancelAscTask(int type, Map<String, Object> params);
}
