/*
 * Each onDraw builds a sine polyline across the width, advances the phase and schedules the next
 * frame 60 ms later while the view is shown. Animation therefore starts as soon as the view draws
 * and stops once it is hidden.
 */
package com.obdario.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 语音消息播放时的波形：一条沿水平方向流动的正弦线，显示期间持续重绘。
 */
public class DrawWaverView extends View {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mPath = new Path();
	private float mPhase = 0;

	public DrawWaverView(Context context) {
		this(context, null);
	}

	public DrawWaverView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(2);
		mPaint.setColor(Color.WHITE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float mid = getHeight() / 2f;
		mPath.reset();
		mPath.moveTo(0, mid);
		// Points are 4 px apart. The wavelength is 2π·12, about 75 px, and the amplitude is 60% of
		// half the height; for a height of 40, mid is 20 and y swings from 8 to 32.
		for (int x = 0; x <= getWidth(); x += 4) {
			mPath.lineTo(x, mid + (float) (mid * 0.6 * Math.sin(x / 12.0 + mPhase)));
		}
		canvas.drawPath(mPath, mPaint);
		// A phase step of 0.3 shifts the wave by 0.3·12 = 3.6 px per frame.
		mPhase += 0.3f;
		if (isShown()) {
			postInvalidateDelayed(60);
		}
	}
}
