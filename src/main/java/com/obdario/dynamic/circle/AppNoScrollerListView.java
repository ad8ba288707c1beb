/*
 * Measures to full content height, so a list nested in a feed row shows every comment without
 * scrolling.
 */
package com.obdario.dynamic.circle;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 不滚动的ListView: 在列表项中按全部内容的高度展开(动态下的评论)
 */
public class AppNoScrollerListView extends ListView {

	public AppNoScrollerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The size is shifted right by two because a measure spec keeps only 30 bits for size.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
