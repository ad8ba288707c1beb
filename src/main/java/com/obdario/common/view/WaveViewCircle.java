/*
 * Each frame draws a background circle, then a closed wave path clipped to that circle, then the
 * icon centered on it. It then advances the phase and schedules another frame after 80 ms while
 * the view is shown. Attributes are read by index 0 to 3 from R.styleable.WaveView, so their order
 * in that styleable matters.
 */
package com.obdario.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import yueliao.weiling.R;

/**
 * 电波球：圆内的水波涨到进度（0-100）所在的高度并左右流动，圆心画一个图标。
 * 属性同 WaveViewSquare2（R.styleable.WaveView：0 波色，1 底色，2 进度，3 图标）。
 */
public class WaveViewCircle extends View {

	private final Paint mWavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mClipPath = new Path();
	private final Path mWavePath = new Path();
	private final Drawable mIcon;
	private float mProgress;
	private float mPhase = 0;

	public WaveViewCircle(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WaveView);
		mWavePaint.setColor(a.getColor(0, 0xffff3b63));
		mBackgroundPaint.setColor(a.getColor(1, 0xffff6e3b));
		// Defaults apply when an attribute is missing; the XML progress is not clamped the way
		// setProgress clamps.
		mProgress = a.getFloat(2, 50);
		mIcon = context.getResources().getDrawable(a.getResourceId(3, R.drawable.ms_lt_call));
		// The TypedArray must be recycled after the last read and not used afterwards.
		a.recycle();
	}

	public void setProgress(int progress) {
		mProgress = Math.max(0, Math.min(100, progress));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy);
		canvas.drawCircle(cx, cy, r, mBackgroundPaint);

		// The level is measured from the top over the whole view height: progress 0 puts it at the
		// bottom and 100 at the top, so height 200 and progress 30 give level 140. This matches
		// the circle's diameter only when height is the shorter side.
		float level = getHeight() * (1f - mProgress / 100f);
		// The amplitude is a tenth of the radius, and one full sine period spans the view width.
		float amplitude = r / 10f;
		mWavePath.reset();
		// The path starts at the bottom-left, follows the wave, then closes along the bottom, so
		// the area below the wave is filled.
		mWavePath.moveTo(0, getHeight());
		for (int x = 0; x <= getWidth(); x += 4) {
			mWavePath.lineTo(x, level + (float) (amplitude * Math.sin(x * Math.PI * 2 / getWidth() + mPhase)));
		}
		mWavePath.lineTo(getWidth(), getHeight());
		mWavePath.close();
		mClipPath.reset();
		mClipPath.addCircle(cx, cy, r, Path.Direction.CW);
		// save and restore keep the circle clip to the wave only, so the icon is drawn unclipped.
		canvas.save();
		canvas.clipPath(mClipPath);
		canvas.drawPath(mWavePath, mWavePaint);
		canvas.restore();

		int half = (int) (r / 2);
		// The icon is a square with side equal to the radius, centered on the circle; r = 100
		// gives 100x100 starting at cx - 50.
		mIcon.setBounds((int) cx - half, (int) cy - half, (int) cx + half, (int) cy + half);
		mIcon.draw(canvas);

		mPhase += 0.2f;
		if (isShown()) {
			postInvalidateDelayed(80);
		}
	}
}
