/*
 * Reuses DailyTaskAdapter rows but wraps the caller's callback to renumber the reward event. For
 * example, callback(100, task) arrives as callback(101, task), and any other type passes through
 * unchanged.
 */
package com.obdario.more.adapter;

import android.content.Context;

import com.obdario.common.interfaces.FastCallBack;
import com.obdario.more.entity.Task;

import java.util.List;

/**
 * 新手任务列表: 与每日任务一样的行, 领取奖励时回调事件101(每日任务为100)
 */
public class NewbieTaskAdapter extends DailyTaskAdapter {

	public NewbieTaskAdapter(Context context, List<Task> data, final FastCallBack fastCallBack) {
		super(context, data, new FastCallBack() {
			@Override
			public void callback(int type, Object obj) {
				fastCallBack.callback(type == 100 ? 101 : type, obj);
			}
		});
	}
}
