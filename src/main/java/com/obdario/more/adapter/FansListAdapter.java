/*
 * Fans list adapter that adds nothing to NearbyListAdapter. The constructor hands the context,
 * user list and callback straight to it, so the rows and callback events are identical.
 */
package com.obdario.more.adapter;

import android.content.Context;

import com.obdario.common.interfaces.FastCallBack;
import com.obdario.nearby.adapter.NearbyListAdapter;
import com.obdario.nearby.entity.UserBaseInfo;

import java.util.LinkedList;

/**
 * 粉丝列表: 与附近的人列表一样的行(头像, 昵称, 语音签名播放, 回调100播放 / 101停止)
 */
public class FansListAdapter extends NearbyListAdapter {

	public FansListAdapter(Context context, LinkedList<UserBaseInfo> list, FastCallBack fastCallBack) {
		super(context, list, fastCallBack);
	}
}
