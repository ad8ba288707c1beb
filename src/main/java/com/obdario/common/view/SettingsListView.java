/*
 * Turns the list's own top and bottom padding into blank header and footer views, so that space
 * scrolls with the items instead of staying fixed. The constructor reads a boolean attribute that
 * shows or hides a thin stroke line below the top space. It builds the header and footer from the
 * padding, then clears the vertical padding, dividers, selector and cache color hint.
 */
package com.obdario.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import yueliao.weiling.R;

/**
 * 带有一条横线分割Header的ListView，上下内边距由Header、Footer代替。<br/>
 * 可以在xml控件获取时指定Top Header 是否显示横线。
 */
public class SettingsListView extends ListView {
	
	private View mTopDividerView;
	private View mTopLineView;
	private View mBottomDividerView;
	
	public SettingsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray typedArray = context.getResources().obtainAttributes(attrs,
				R.styleable.SettingsListView);
		// This is index 0 of the SettingsListView styleable. When the attribute is absent, the
		// stroke line is shown.
		boolean hasTopDivider = typedArray.getBoolean(0, true);
		
		// The padding must be read before setPadding below zeroes it. For a top padding of 12px,
		// the top header becomes 12px tall.
		int paddingTop = getPaddingTop();
		int paddingBottom = getPaddingBottom();
		// top divider
		mTopDividerView = new View(context);
		mTopDividerView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, paddingTop));
		// top line
		mTopLineView = new View(context);
		mTopLineView.setBackgroundColor(context.getResources().getColor(R.color.common_rectangle_bar_stroke_color));
		mTopLineView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 
				context.getResources().getDimensionPixelOffset(R.dimen.common_rectangle_bar_stroke_width)));
		mTopLineView.setVisibility(hasTopDivider ? VISIBLE : GONE);
		
		addHeaderView(mTopDividerView);
		addHeaderView(mTopLineView);
		
		// bottom divider
		mBottomDividerView = new View(context);
		mBottomDividerView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, paddingBottom));
		addFooterView(mBottomDividerView);
		
		// Vertical padding goes to 0 because the header and footer now supply it, while left and
		// right padding are kept.
		setPadding(getPaddingLeft(), 0, getPaddingRight(), 0);
		setFooterDividersEnabled(false);
		setHeaderDividersEnabled(false);
		setDivider(null);
		setSelector(android.R.color.transparent);
		setCacheColorHint(context.getResources().getColor(android.R.color.transparent));
		typedArray.recycle();
	}

}
