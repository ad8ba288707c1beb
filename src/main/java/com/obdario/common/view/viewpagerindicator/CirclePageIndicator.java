/*
 * Draws one dot per page of the attached ViewPager in a centred row, then a filled dot on top at
 * the current page plus the scroll offset, so it glides between pages. setViewPager makes this
 * view the pager's page-change listener. The pager's events update mCurrentPage and mPageOffset
 * and are then passed on to any listener given to setOnPageChangeListener.
 */
package com.obdario.common.view.viewpagerindicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import yueliao.weiling.R;

/**
 * 圆点页码指示器：每页一个圆点水平居中排列，当前页的圆点随翻页滑动。
 * 属性（R.styleable.CirclePageIndicator）：cpi_radius 半径，cpi_fillColor 当前页颜色，cpi_pageColor 其它页颜色。
 */
public class CirclePageIndicator extends View implements PageIndicator {

	private final Paint mPaintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mRadius;

	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mCurrentPage;
	private float mPageOffset;

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CirclePageIndicator);
		// The radius defaults to 3dp when the attribute is absent.
		mRadius = a.getDimension(R.styleable.CirclePageIndicator_cpi_radius, 3 * getResources().getDisplayMetrics().density);
		mPaintFill.setColor(a.getColor(R.styleable.CirclePageIndicator_cpi_fillColor, 0xffff3b63));
		mPaintPage.setColor(a.getColor(R.styleable.CirclePageIndicator_cpi_pageColor, 0xffcccccc));
		a.recycle();
	}

	@Override
	public void setViewPager(ViewPager view) {
		mViewPager = view;
		// This replaces any listener already on the pager; callers that want page events register
		// through setOnPageChangeListener instead.
		mViewPager.setOnPageChangeListener(this);
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		// Requires setViewPager first, since mViewPager is used unchecked.
		mViewPager.setCurrentItem(item);
		mCurrentPage = item;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		invalidate();
	}

	private int getPageCount() {
		return mViewPager == null || mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height is one diameter plus vertical padding plus one extra pixel; width takes whatever
		// the parent offers.
		int height = (int) (2 * mRadius + getPaddingTop() + getPaddingBottom() + 1);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getPageCount();
		if (count == 0) {
			return;
		}
		float spacing = mRadius * 3;
		// left is the centre of the first dot: with width 100, radius 4 and 3 pages, spacing is
		// 12, left is (100 - 24) / 2 = 38, and the dots sit at 38, 50 and 62.
		float left = (getWidth() - spacing * (count - 1)) / 2f;
		float cy = getPaddingTop() + mRadius;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * spacing, cy, mRadius, mPaintPage);
		}
		// Halfway from page 0 to page 1 (offset 0.5), the filled dot is drawn at 38 + 0.5 * 12 =
		// 44.
		canvas.drawCircle(left + (mCurrentPage + mPageOffset) * spacing, cy, mRadius, mPaintFill);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		mCurrentPage = position;
		mPageOffset = positionOffset;
		invalidate();
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		mCurrentPage = position;
		mPageOffset = 0;
		invalidate();
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
