/*
 * Radar-style view that in STATE_SCAN draws concentric circles read from resource arrays and a
 * bitmap rotating about the centre area. In STATE_SCAN each onDraw ends by invalidating itself, so
 * the view redraws continuously and the sweep advances one degree per frame. STATE_MATCHED draws
 * nothing beyond the base View. Resources are loaded once in init and reused every frame, and
 * setState switches modes and requests a redraw.
 */
package com.obdario.match.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import yueliao.weiling.R;

/**
 * Description:雷达view
 */
public class RadarView extends View {
	/**
	 * 扫描匹配状态
	 */
	public static final int STATE_SCAN = 0;
    /**
	 * 查看匹配状态
	 */
	public static final int STATE_MATCHED = 1;

	private int mState = STATE_SCAN;// view状态

	private Paint mPaint;
	/**
	 * KEY，圆圈颜色
	 * VALUE，圆圈的半径
	 */
	private LinkedHashMap<Integer,Integer> mRadarCircleConfigMap;

	private List<Integer> mMatchedCircleColorList;
	private Matrix mMatrix = new Matrix();
	/**
	 * Post-incremented each frame; the %360 keeps the angle within 0..359 while the counter itself
	 * keeps growing.
	 */
	private int mDegrees = 0;
	private Bitmap mScanBitmap;

    public RadarView(Context context) {
        this(context,null);
    }

    public RadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init(){
		mRadarCircleConfigMap = new LinkedHashMap<Integer,Integer>();

		Resources resources = getResources();

		TypedArray mRadarCircleColorArray = resources.obtainTypedArray(R.array.radar_circle_color_array);

		TypedArray mRadarCircleRadiusArray = resources.obtainTypedArray(R.array.radar_circle_radius_array);

		// 构造圆圈色color以及半径size的配置Map
		for(int i = 0; i < mRadarCircleColorArray.length(); i++){
			// The loop is bounded by the color array; an index missing from the radius array
			// yields radius 0.
			mRadarCircleConfigMap.put(mRadarCircleColorArray.getColor(i, Color.WHITE),mRadarCircleRadiusArray.getDimensionPixelSize(i, 0));
		}

		mRadarCircleColorArray.recycle();
		mRadarCircleRadiusArray.recycle();

		mMatchedCircleColorList = new ArrayList<Integer>();

		TypedArray mMatchedCircleColorArray = resources.obtainTypedArray(R.array.matched_circle_color_array);

		for(int i = 0; i < mMatchedCircleColorArray.length(); i++){
			mMatchedCircleColorList.add(mMatchedCircleColorArray.getColor(i, Color.WHITE));
		}

		mMatchedCircleColorArray.recycle();

		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.STROKE);

		mPaint.setStrokeWidth(resources.getDimensionPixelSize(R.dimen.radar_circle_stroke_width));

		// The cast requires the drawable to be a bitmap resource, otherwise this throws when the
		// view is built.
		mScanBitmap =((BitmapDrawable)resources.getDrawable(R.drawable.ms_sp_scan)).getBitmap();
	}

	/**
	 * Setting STATE_SCAN again restarts the loop because onDraw invalidates itself once more.
	 */
	public void setState(int state) {
		mState = state;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		float x0 = getWidth() / 2F;

		float y0 = getHeight() / 2F;

		switch (mState) {
		case STATE_SCAN:
			// Reset each frame, since the shared paint's style may have been changed elsewhere.
			mPaint.setStyle(Paint.Style.STROKE);

			for(Map.Entry<Integer, Integer> entry : mRadarCircleConfigMap.entrySet()){
				mPaint.setColor(entry.getKey());

				canvas.drawCircle(x0, y0, entry.getValue(), mPaint);
			}
			// Pivots around the bitmap's top-right corner.
			mMatrix.setRotate((mDegrees++)%360, mScanBitmap.getWidth(), 0);

			// Moves that corner to mid-height and shifts it left by the width difference. It lands
			// on the centre when the bitmap is half the view's width: 600 and 300 give a shift of
			// 0 and corner x 300.
			mMatrix.postTranslate(-Math.abs(getWidth()/2-mScanBitmap.getWidth()), getHeight()/2);
			canvas.drawBitmap(mScanBitmap, mMatrix, null);

			// 持续重绘以转动扫描图
			invalidate();
			break;
		case STATE_MATCHED:

			break;
		}
	}

}
