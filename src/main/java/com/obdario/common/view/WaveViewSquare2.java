/*
 * Draws five translucent cosine waves, each filled down to the bottom edge, around a level line
 * set by progress and height. setProgress stores the level and height, then flattens the waves.
 * setAmplitude, or the refresh runnable, sets the amplitude y_zoom and calls calculatePath, which
 * moves the phase forward and rebuilds the five paths; each then calls invalidate so onDraw paints
 * them. The width comes from the default display in initializePainters, and the view reports that
 * width and the stored height as its size. Progress and height are kept across state saves through
 * SavedState.
 */
package com.obdario.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Region;
import android.media.MediaRecorder;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;

import java.util.LinkedList;

import yueliao.weiling.R;

public class WaveViewSquare2 extends View {
	private Path aboveWavePath1 = new Path();
	private Path aboveWavePath2 = new Path();
	private Path aboveWavePath3 = new Path();
	private Path aboveWavePath4 = new Path();
	private Path aboveWavePath5 = new Path();
	private Path mPath = new Path();

	private Paint aboveWavePaint1 = new Paint();
	private Paint aboveWavePaint2 = new Paint();
	private Paint aboveWavePaint3 = new Paint();
	private Paint aboveWavePaint4 = new Paint();
	private Paint aboveWavePaint5 = new Paint();
	private Paint blowWavePaint = new Paint();

	/**
	 * These alphas are out of 255 and sit over the same wave color. They fade from path 1 (the
	 * smallest amplitude) to path 5 (the largest), so overlapping areas look darker.
	 */
	private final int default_above_wave_alpha1 = 50;
	private final int default_above_wave_alpha2 = 40;
	private final int default_above_wave_alpha3 = 30;
	private final int default_above_wave_alpha4 = 20;
	private final int default_above_wave_alpha5 = 10;
	private final int default_blow_wave_alpha = 10;
	private final int default_above_wave_color = 0xff000000;
	private final int default_blow_wave_color = 0xff000000;
	private final int default_progress = 50;

	/**
	 * This is the Y of the resting line, measured from the top, computed as
	 * height*(1-progress/100). For example, progress 50 on a 200px height gives 100.
	 */
	private int waveToTop;// 应该处于的高度
	private int height = 0;
	private int width = 0;
	private int aboveWaveColor;// 上景波颜色
	private int offsetIndex = 0;
	/**
	 * This is the number of pixels per unit of the cosine argument. The loop steps i by offset
	 * 0.3, so points are 0.3*120 = 36px apart.
	 */
	private int x_zoom = 120;// 波形横向压缩系数
	private float y_zoom = 50;// 波形纵向压缩系数
	private final float offset = 0.3f;// 波形压缩的单元宽度
	/**
	 * It is computed once from the starting x_zoom, giving 36px. The loop may go up to this far
	 * past width, so the curve always reaches the right edge.
	 */
	private final float max_right = x_zoom *offset ;// 波形最右端应处的位置
	/**
	 * This phase is added to every cosine. It starts at 8, so path 1 (lag 8) begins at phase 0.
	 */
	private float waveoffset = 8.0f;// 波形曲线偏移点
	/**
	 * The phase moves by this much (in radians) on each calculatePath call. At the runnable's
	 * 100ms period, that is 1.5 rad per second.
	 */
	private float animOffset = 0.15f;
	private MediaRecorder mRecorder = null;
	private LinkedList<Float> volumeQueue = new LinkedList<Float>();

	private float progress;// 进度
	private int circle_bg;
	private Paint paint;

	private RefreshProgressRunnable mRefreshProgressRunnable;

	private int blowWaveColor;

	public WaveViewSquare2(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WaveViewSquare2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.WaveView, defStyle, 0);
		aboveWaveColor = a.getColor(0,
				default_above_wave_color);
		blowWaveColor = a.getColor(1,
				default_blow_wave_color);
		// The default is 50, meaning a half-full level.
		progress = a.getFloat(2, default_progress);
		circle_bg = a.getResourceId(3, R.drawable.ms_lt_call);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.argb(0x7f, 0xff, 0xff, 0xff));
		paint.setTextSize(22);
		// Before layout, getHeight() returns 0, so height and waveToTop stay 0 until setProgress
		// gets a real height.
		height = getHeight();
		setProgress(height, progress);
		// This must run after the colors are read, because it copies aboveWaveColor into the five
		// paints. It also sets width, which onMeasure and calculatePath use.
		initializePainters(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The paths are painted in order 1 to 5, each with its own alpha from initializePainters.
		canvas.drawPath(this.aboveWavePath1, this.aboveWavePaint1);
		canvas.drawPath(this.aboveWavePath2, this.aboveWavePaint2);
		canvas.drawPath(this.aboveWavePath3, this.aboveWavePaint3);
		canvas.drawPath(this.aboveWavePath4, this.aboveWavePaint4);
		canvas.drawPath(this.aboveWavePath5, this.aboveWavePaint5);
		// 保存画布
		canvas.save();
		canvas.restore();

		canvas.save();
		mPath.reset();
		canvas.clipPath(mPath, Region.Op.INTERSECT);

		 canvas.clipPath(mPath, Region.Op.INTERSECT);

		 canvas.drawPath(this.aboveWavePath1, this.aboveWavePaint1);
		 canvas.drawPath(this.aboveWavePath2, this.aboveWavePaint2);
		 canvas.drawPath(this.aboveWavePath3, this.aboveWavePaint3);
		 canvas.drawPath(this.aboveWavePath4, this.aboveWavePaint4);
		 canvas.drawPath(this.aboveWavePath5, this.aboveWavePaint5);

		 canvas.restore();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
		this.setMeasuredDimension(width, height);
	}

	/**
	 * measures width and height and return the result of measurement if it is
	 * called in onMeasure else the result have no sense
	 * 
	 * @param measureSpec
	 * @param isWidth
	 * @return measured width and height
	 */
	private int measure(int measureSpec, boolean isWidth) {
		// With EXACTLY, the spec size is used. Otherwise the result is the suggested minimum plus
		// padding; under AT_MOST, width takes the larger of that and the size, and height takes
		// the smaller. For example, AT_MOST 300 with minimum 0 and padding 10 gives width 300 and
		// height 10.
		int result;
		int mode = MeasureSpec.getMode(measureSpec);
		int size = MeasureSpec.getSize(measureSpec);
		int padding = isWidth ? getPaddingLeft() + getPaddingRight()
				: getPaddingTop() + getPaddingBottom();
		if (mode == MeasureSpec.EXACTLY) {
			result = size;
		} else {
			result = isWidth ? getSuggestedMinimumWidth()
					: getSuggestedMinimumHeight();
			result += padding;
			if (mode == MeasureSpec.AT_MOST) {
				if (isWidth) {
					result = Math.max(result, size);
				} else {
					result = Math.min(result, size);
				}
			}
		}
		return result;
	}

	private void initializePainters(Context context) {
		aboveWavePaint1.setColor(aboveWaveColor);
		aboveWavePaint1.setAlpha(default_above_wave_alpha1);
		aboveWavePaint1.setStyle(Paint.Style.FILL);
		aboveWavePaint1.setAntiAlias(true);
		
		aboveWavePaint2.setColor(aboveWaveColor);
		aboveWavePaint2.setAlpha(default_above_wave_alpha2);
		aboveWavePaint2.setStyle(Paint.Style.FILL);
		aboveWavePaint2.setAntiAlias(true);
		
		aboveWavePaint3.setColor(aboveWaveColor);
		aboveWavePaint3.setAlpha(default_above_wave_alpha3);
		aboveWavePaint3.setStyle(Paint.Style.FILL);
		aboveWavePaint3.setAntiAlias(true);
		
		aboveWavePaint4.setColor(aboveWaveColor);
		aboveWavePaint4.setAlpha(default_above_wave_alpha4);
		aboveWavePaint4.setStyle(Paint.Style.FILL);
		aboveWavePaint4.setAntiAlias(true);
		
		aboveWavePaint5.setColor(aboveWaveColor);
		aboveWavePaint5.setAlpha(default_above_wave_alpha5);
		aboveWavePaint5.setStyle(Paint.Style.FILL);
		aboveWavePaint5.setAntiAlias(true);
		
		
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// The width is fixed to the display width, not the width the parent gives the view.
		width = wm.getDefaultDisplay().getWidth();
	}

	/**
	 * Each path is rebuilt from scratch. It starts at the bottom-left corner and traces y =
	 * A*cos(waveoffset + i - k) + waveToTop, where A is y_zoom*n/5 for path n and k is 8, 6, 4, 2,
	 * 0. It then drops to the bottom-right corner, so FILL paints the area under the curve. With
	 * y_zoom 50, path 1 swings 10px and path 5 swings 50px.
	 */
	private void calculatePath() {
		this.aboveWavePath1.reset();
		this.aboveWavePath2.reset();
		this.aboveWavePath3.reset();
		this.aboveWavePath4.reset();
		this.aboveWavePath5.reset();
		// The phase moves before tracing, so each rebuild shifts every wave by animOffset.
		getWaveOffset();
		// 将Path移动到左下角起点
		this.aboveWavePath1.moveTo(0, height);
		this.aboveWavePath2.moveTo(0, height);
		this.aboveWavePath3.moveTo(0, height);
		this.aboveWavePath4.moveTo(0, height);
		this.aboveWavePath5.moveTo(0, height);
		// 右边多画出max_right，防止波形曲线出现空白
		for (float i = 0; (i) * x_zoom <= width + max_right; i = i + offset) {
			// y=Acos(x+b)+h ， 五条波形振幅依次递增、相位依次错开
			this.aboveWavePath1.lineTo((i) * x_zoom,
					(float) (y_zoom / 5 * 1 * Math.cos(waveoffset + i - 8.0f))
							+ waveToTop);
			this.aboveWavePath2.lineTo((i) * x_zoom,
					(float) (y_zoom / 5 * 2 * Math.cos(waveoffset + i - 6.0f))
							+ waveToTop);
			this.aboveWavePath3.lineTo((i) * x_zoom,
					(float) (y_zoom / 5 * 3 * Math.cos(waveoffset + i - 4.0f))
							+ waveToTop);
			this.aboveWavePath4.lineTo((i) * x_zoom,
					(float) (y_zoom / 5 * 4 * Math.cos(waveoffset + i - 2.0f))
							+ waveToTop);
			this.aboveWavePath5.lineTo((i) * x_zoom,
					(float) (y_zoom * Math.cos(waveoffset + i)) + waveToTop);
		}
		// When filled, the path closes from here along the bottom edge back to (0, height).
		this.aboveWavePath1.lineTo(width, height);
		this.aboveWavePath2.lineTo(width, height);
		this.aboveWavePath3.lineTo(width, height);
		this.aboveWavePath4.lineTo(width, height);
		this.aboveWavePath5.lineTo(width, height);
	}

	//    =====================通用方法=====================
	
	public void setProgress(float height, float progress) {
		// Stores progress capped at 100 and sets waveToTop from the height passed in. It sets the
		// amplitude to 0 and requests a redraw but does not rebuild the paths, so the current
		// shapes stay until the next calculatePath.
		this.progress = progress > 100 ? 100 : progress;
		waveToTop = (int) (height * (1f - (progress) / 100f));
		this.height = (int) height;
		y_zoom = 0;
		invalidate();
	}
	
	/**
	 * The level is computed from the stored height, so a nonzero height must already be set by
	 * setProgress or restore. The paths are then rebuilt, which also moves the phase one step.
	 */
	public void setAmplitude(float ampl) {
		y_zoom = ampl;
		waveToTop = (int) (height * (1f - (progress) / 100f));
		calculatePath();
		invalidate();
	}

	/**
	 * 当View依附在窗口中时，该方法被调用。
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	/**
	 * Called when the view is no longer attached to its parent window
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// 在View不用的时候，应该消除回调函数
		removeCallbacks(mRefreshProgressRunnable);
	}

	private void getWaveOffset() {// 控制波形平移
		if ((waveoffset) > (Float.MAX_VALUE)) {
			waveoffset = 0;
		} else {
			// The phase keeps growing without wrapping at 2π, because Math.cos accepts any angle.
			waveoffset += animOffset;
		}
	}

	@Override
	public Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		SavedState ss = new SavedState(superState);
		ss.progress = progress;
		ss.height = height;
		return ss;
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		// The cast works only for state made by onSaveInstanceState above.
		SavedState ss = (SavedState) state;
		super.onRestoreInstanceState(ss.getSuperState());
		setProgress(ss.height, ss.progress);
	}
	
	/**
	 * Each run sets a random amplitude from 0 up to 50px, rebuilds and redraws the paths, and
	 * schedules itself again 100ms later. That gives about ten frames a second until
	 * onDetachedFromWindow removes the callback.
	 */
	private class RefreshProgressRunnable implements Runnable {

        @Override
        public void run() {
            synchronized (WaveViewSquare2.this) {
            	waveToTop = (int) (height * (1f - (progress) / 100f));
            	y_zoom = (float) ( Math.random() * 50);
            	calculatePath();
            	invalidate();
                postDelayed(this, 100);
            }
        }
    }

	/**
	 * The Parcel constructor must read the fields in the order writeToParcel writes them: float
	 * progress, then int height.
	 */
	private static class SavedState extends BaseSavedState {
		float progress;
		int height;

		SavedState(Parcelable superState) {
			super(superState);
		}

		private SavedState(Parcel in) {
			super(in);
			progress = in.readFloat();
			height = in.readInt();
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeFloat(progress);
			out.writeInt(height);
		}

		/**
		 * Parcelable needs this creator so the framework can rebuild SavedState from a parcel.
		 */
		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
			@Override
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			@Override
			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};
	}
}
