/*
 * Draws the image clipped to a circle centred in the view whose diameter is the shorter side.
 */
package com.obdario.chat.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：只在以控件中心为圆心、短边为直径的圆内绘制图片。
 */
public class RoundImageView extends ImageView {

	private final Path m_clipPath = new Path();

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		m_clipPath.reset();
		// E.g. a 100×80 view gives a circle at (50, 40) with radius 40.
		m_clipPath.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		// Save and restore keep the clip from affecting drawing after this view.
		canvas.save();
		canvas.clipPath(m_clipPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}
