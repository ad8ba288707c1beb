/*
 * Reuses the guide pager for visitor pages. The context must be an Activity, or the cast in the
 * constructor throws ClassCastException.
 */
package com.obdario.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * 访客记录的分页: 与引导页同样按给定的视图分页(访客页里没有引导页的登录/注册按钮)
 */
public class VisitorPagerAdapter extends ViewPagerAdapter {

	public VisitorPagerAdapter(List<View> views, Context context) {
		super(views, (Activity) context);
	}
}
