/*
 * Draws the text twice per frame through TextView's own onDraw: first as an outline in the stroke
 * color, with a width of one eighth of the text size, then filled in the real text color on top.
 * Calling setTextColor while drawing would request another redraw, so the overridden invalidate
 * drops those requests while the flag is set.
 */
package com.obdario.common.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 描边文字：先用描边色画一遍加粗的文字轮廓，再按文字颜色正常绘制。
 */
public class StrokeTextView extends TextView {

	/**
	 * The default 0 is fully transparent, so without setStrokColor the outline pass draws nothing
	 * visible.
	 */
	private int mStrokeColor = 0;
	private boolean mDrawingStroke = false;

	public StrokeTextView(Context context) {
		super(context);
	}

	public StrokeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setStrokColor(int color) {
		mStrokeColor = color;
		invalidate();
	}

	@Override
	protected void onDraw(android.graphics.Canvas canvas) {
		int textColor = getCurrentTextColor();
		Paint paint = getPaint();
		// 描边这一遍改了文字颜色，重设颜色引起的重绘请求在这一遍中忽略
		mDrawingStroke = true;
		paint.setStyle(Paint.Style.STROKE);
		// For example, 32 px text gives a 4 px stroke, half of it outside the glyph edges.
		paint.setStrokeWidth(getTextSize() / 8);
		setTextColor(mStrokeColor);
		super.onDraw(canvas);
		// Fill style and the color saved at the start are restored before the second pass.
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(0);
		setTextColor(textColor);
		// The flag is cleared only after both color changes, so neither change schedules a new
		// frame; otherwise every draw would trigger another one.
		mDrawingStroke = false;
		super.onDraw(canvas);
	}

	@Override
	public void invalidate() {
		if (!mDrawingStroke) {
			super.invalidate();
		}
	}
}
