/*
 * Draws a full-width rounded background bar, then a rounded bar from the left edge whose width is
 * the progress share of 100. That bar is filled with a left-to-right gradient spanning only the
 * filled part. Until set_COLORS gives colors, only the background is drawn.
 */
package com.obdario.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆角条形进度（0-100）：底色条上画出按进度比例的渐变色条。
 */
public class SpringProgressView extends View {

	private static final int MAX_COUNT = 100;

	/**
	 * The array is stored, not copied, and read on every draw.
	 */
	private int[] mColors = null;
	private int mBackgroundColor = 0xffcccccc;
	private int mCurrentCount = 0;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();

	public SpringProgressView(Context context) {
		super(context);
	}

	public SpringProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 进度条的渐变色（至少两种）与底色 */
	public void set_COLORS(int[] colors, int backgroundColor) {
		mColors = colors;
		mBackgroundColor = backgroundColor;
		invalidate();
	}

	/** 当前进度，超出 0-100 时取边界值 */
	public void setCurrentCount(int count) {
		mCurrentCount = Math.max(0, Math.min(MAX_COUNT, count));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A corner radius of half the height gives semicircular ends.
		float round = getHeight() / 2f;
		// The gradient shader from the last frame must be cleared, or the background would be
		// painted with it.
		mPaint.setShader(null);
		mPaint.setColor(mBackgroundColor);
		mRect.set(0, 0, getWidth(), getHeight());
		canvas.drawRoundRect(mRect, round, round, mPaint);
		if (mCurrentCount > 0 && mColors != null) {
			// Float division keeps fractions: width 300 and count 37 give right = 111.0. Because
			// the gradient ends at right, the last color always sits at the bar's current end.
			float right = getWidth() * mCurrentCount / (float) MAX_COUNT;
			mPaint.setShader(new LinearGradient(0, 0, right, 0, mColors, null, Shader.TileMode.CLAMP));
			mRect.set(0, 0, right, getHeight());
			canvas.drawRoundRect(mRect, round, round, mPaint);
		}
	}
}
