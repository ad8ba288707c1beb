/*
 * A horizontal row for a location picker: a place-name text that takes all spare width, and a ">"
 * marker at the right. The constructor builds both child views and exposes them as public fields.
 * Callers fill in mLocation and show or hide mJumper themselves.
 */
package com.obdario.view.custom;

import android.content.Context;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 地区选择的一行：左边地名，右边表示还有下一级的箭头。
 */
public class LocationItem extends LinearLayout {

	/** 地名 */
	public final TextView mLocation;
	/** 下一级箭头，没有下一级时由调用方隐藏 */
	public final TextView mJumper;

	public LocationItem(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		// Converts 14 dp to whole pixels for the current screen; at a density of 2 this gives 28
		// px on every side.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, getResources().getDisplayMetrics());
		setPadding(padding, padding, padding, padding);
		mLocation = new TextView(context);
		mLocation.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		mLocation.setTextColor(0xff333333);
		// Zero width with weight 1 lets the name take whatever width the arrow leaves, so long
		// names never push the arrow off the row.
		addView(mLocation, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		mJumper = new TextView(context);
		mJumper.setText(">");
		mJumper.setTextColor(0xff999999);
		addView(mJumper, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}
}
