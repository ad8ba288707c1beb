package com.obdario.chat.view.viewflow;

import android.view.View;

/**
 * MyViewFlows 的页码指示器：绑定分页控件，接收滚动与翻页通知。
 */
public interface MyFlowsIndicator {

	/** 翻到第 position 页，view 为该页视图 */
	public void onSwitched(View view, int position);

	/** 绑定分页控件 */
	public void setViewFlows(MyViewFlows view);

	/** 分页控件滚动，参数同 View.onScrollChanged */
	public void onScrolled(int h, int v, int oldh, int oldv);
}
