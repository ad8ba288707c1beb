/*
 * Plain ArrayAdapter that shows each saved address string in the platform's one-line list item
 * layout.
 */
package com.obdario.more.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * 调试用: 保存过的测试服务器地址(ip:port)
 */
public class SetIpAdapter extends ArrayAdapter<String> {

	public SetIpAdapter(Context context, List<String> ipList) {
		super(context, android.R.layout.simple_list_item_1, ipList);
	}
}
