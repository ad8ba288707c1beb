/*
 * Draws a light grey ring and, on top, a coloured arc from 12 o'clock clockwise whose sweep is the
 * progress out of 100. Thickness and radius follow the view's shorter side, so the ring scales
 * with the view.
 */
package com.obdario.chat.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度条：灰色圆环上从 12 点钟方向顺时针画出进度（0-100）。
 */
public class RoundProgressBar extends View {

	public static final int MAX = 100;

	private int m_progress = 0;
	private final Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF m_oval = new RectF();

	public RoundProgressBar(Context context) {
		super(context);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 设置进度，可在非 UI 线程调用 */
	public void setProgress(int progress) {
		// Clamps into 0..100, e.g. 150 becomes 100 and -5 becomes 0.
		m_progress = Math.max(0, Math.min(MAX, progress));
		// postInvalidate rather than invalidate is what allows calls off the UI thread.
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A twelfth of the shorter side, never under 2 pixels.
		float stroke = Math.max(2f, Math.min(getWidth(), getHeight()) / 12f);
		// Pulling the radius in by the stroke keeps the ring inside the view, e.g. 120 pixels
		// gives stroke 10 and radius 50.
		float radius = Math.min(getWidth(), getHeight()) / 2f - stroke;
		m_oval.set(getWidth() / 2f - radius, getHeight() / 2f - radius, getWidth() / 2f + radius, getHeight() / 2f + radius);
		m_paint.setStyle(Paint.Style.STROKE);
		m_paint.setStrokeWidth(stroke);
		m_paint.setColor(Color.LTGRAY);
		canvas.drawOval(m_oval, m_paint);
		m_paint.setColor(0xffff3b63);
		// -90 degrees is 12 o'clock; a progress of 25 sweeps 90 degrees.
		canvas.drawArc(m_oval, -90, 360f * m_progress / MAX, false, m_paint);
	}
}
