/*
 * Shows recharge options as a title and a price button. Tapping the button reports event 100 with
 * that row's Recharge to the callback. resetData swaps the backing list, after which the owner
 * must call notifyDataSetChanged for the rows to redraw.
 */
package com.obdario.more.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.obdario.common.interfaces.FastCallBack;
import com.obdario.more.entity.Recharge;

import java.util.List;

import yueliao.weiling.R;

/**
 * 金币充值项: 名称和价格按钮, 点价格按钮回调事件100(充值项)
 */
public class RechargeListAdapter extends BaseAdapter {

	private Context context;
	private List<Recharge> data;
	private FastCallBack callBack;

	public RechargeListAdapter(Context context, List<Recharge> data, FastCallBack callBack) {
		this.context = context;
		this.data = data;
		this.callBack = callBack;
	}

	public void resetData(List<Recharge> data) {
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Recharge getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// Rows are recycled, and inflation happens only when no view is offered for reuse.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.adapter_recharge_item, null);
		}
		final Recharge recharge = getItem(position);
		((TextView) view.findViewById(R.id.tv_recharge_title)).setText(recharge.getTitle());
		Button price = (Button) view.findViewById(R.id.btn_recharge_price);
		price.setText(recharge.getPrice_text());
		// The listener is replaced on every bind, so a recycled button always reports the Recharge
		// of its current position, captured in the final local above.
		price.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callBack.callback(100, recharge);
			}
		});
		return view;
	}
}
