/*
 * Horizontal pager that splits face or menu items into pages of m_pageNums each and lets the user
 * swipe between them. Call the setters and setPageNums before DataBinds, which rebuilds every page
 * through MyViewFlowsChild. Pages are laid side by side one width apart and moved with scrollTo;
 * touch handling drags the scroll position, then snapToPage animates with the Scroller through
 * computeScroll. The indicator is told of each scroll change and of each page switch.
 */
package com.obdario.chat.view.viewflow;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.obdario.chat.entity.MediaMenuInfo;
import com.obdario.chat.view.FaceListView;
import com.obdario.chat.view.MediaMenuListView;
import com.obdario.chat.view.gif.FaceListInfo;
import com.obdario.control.CallBack.FastCallBack;
import com.obdario.model.entity.UserAlbumInfo;

import java.util.List;

/**
 * 横向分页控件：把条目按每页 m_pageNums 个分成若干页（每页一个 MyViewFlowsChild 的列表），
 * 左右滑动翻页，并把滚动位置通知给指示器。
 */
public class MyViewFlows extends ViewGroup {

	/** 条目点击回调，交给每一页 */
	public FastCallBack m_selectItemCallBack = null;
	/** 本控件的类型 */
	public MyViewFlowsType m_viewFlowsType = MyViewFlowsType.NONE;

	/**
	 * When set, must also be a View, since DataBinds casts it to request a layout.
	 */
	private MyFlowsIndicator m_indicator = null;
	private MyViewFlowsAttedInfo m_viewFlowsAttedInfo = null;
	/**
	 * With 0, DataBinds builds no pages.
	 */
	private int m_pageNums = 0;

	/**
	 * Only the first non-null list is paged, in order face, menu, album.
	 */
	private List<FaceListInfo> m_faceItems = null;
	private List<MediaMenuInfo> m_menuItems = null;
	private List<UserAlbumInfo> m_albumItems = null;

	private final Scroller m_scroller;
	private VelocityTracker m_velocityTracker;
	private final int m_touchSlop;
	private final int m_minFlingVelocity;
	private float m_downX, m_lastX;
	private boolean m_dragging = false;
	private int m_currentPage = 0;

	/**
	 * @param tabCount 所在列表控件的分组数（本控件只显示其中一组）
	 */
	public MyViewFlows(Context context, int tabCount) {
		super(context);
		m_scroller = new Scroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		m_touchSlop = configuration.getScaledTouchSlop();
		// A fling must be four times the system minimum velocity to turn a page.
		m_minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
	}

	public void setViewFlowsType(MyViewFlowsType type) {
		m_viewFlowsType = type;
	}

	public void setFlowsIndicator(CircleFlowsIndicator indicator) {
		m_indicator = indicator;
		// Gives the indicator a back-reference so it can read the page count and scroll position.
		m_indicator.setViewFlows(this);
	}

	/** 每页条目数 */
	public void setPageNums(int pageNums) {
		m_pageNums = pageNums;
	}

	public void setViewFlowsAttedInfo(MyViewFlowsAttedInfo info) {
		m_viewFlowsAttedInfo = info;
	}

	public void setItems_Face(List<FaceListInfo> items) {
		m_faceItems = items;
	}

	public void setItems_ChatMenu(List<MediaMenuInfo> items) {
		m_menuItems = items;
	}

	public void setItems_Album(List<UserAlbumInfo> items) {
		m_albumItems = items;
	}

	/** 页数 */
	public int getViewsCount() {
		return getChildCount();
	}

	/**
	 * 按已设置的条目重建所有页并回到第一页。表情条目由 FaceListView 显示，菜单条目由
	 * MediaMenuListView 显示；MyViewFlowsChild 不为某类型建列表时（如相册）不产生页。
	 */
	public void DataBinds(MyViewFlowsType type) {
		// Stops any animation and returns to page 0 so the old position cannot point past the new
		// pages.
		removeAllViews();
		m_scroller.forceFinished(true);
		scrollTo(0, 0);
		m_currentPage = 0;
		int count = m_faceItems != null ? m_faceItems.size()
				: m_menuItems != null ? m_menuItems.size()
				: m_albumItems != null ? m_albumItems.size() : 0;
		// E.g. 20 items with 8 per page make pages 0-8, 8-16 and 16-20.
		for (int start = 0; m_pageNums > 0 && start < count; start += m_pageNums) {
			int end = Math.min(start + m_pageNums, count);
			MyViewFlowsChild child = new MyViewFlowsChild(getContext());
			// Every page shares the same display info and click callback.
			child.m_flowAttedInfo = m_viewFlowsAttedInfo;
			child.setOnItemClickListener(m_selectItemCallBack);
			child.init(type);
			View page = child.getView();
			if (page instanceof FaceListView && m_faceItems != null) {
				((FaceListView) page).DataBinds(m_faceItems.subList(start, end), type);
			} else if (page instanceof MediaMenuListView && m_menuItems != null) {
				((MediaMenuListView) page).DataBinds(m_menuItems.subList(start, end));
			} else {
				// A page view matching neither known list ends paging, so such a type yields no
				// pages.
				break;
			}
			addView(page);
		}
		// Rebinding makes the indicator pick up the new page count.
		if (m_indicator != null) {
			m_indicator.setViewFlows(this);
			((View) m_indicator).requestLayout();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Every page gets exactly the pager's width.
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(childWidthSpec, heightMeasureSpec);
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		// Without an exact height the pager is as tall as its tallest page.
		int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
				? MeasureSpec.getSize(heightMeasureSpec) : maxHeight;
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Page i occupies x from i × width to (i + 1) × width.
			child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
		}
		// Keeps the current page in view after any relayout.
		scrollTo(m_currentPage * width, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				m_downX = m_lastX = ev.getX();
				// A touch during a snap animation is taken over at once.
				m_dragging = !m_scroller.isFinished();
				break;
			case MotionEvent.ACTION_MOVE:
				// Only horizontal movement past the slop steals the gesture from the pages.
				if (Math.abs(ev.getX() - m_downX) > m_touchSlop) {
					m_dragging = true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				m_dragging = false;
				break;
		}
		return m_dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Obtained lazily and recycled on release.
		if (m_velocityTracker == null) {
			m_velocityTracker = VelocityTracker.obtain();
		}
		m_velocityTracker.addMovement(ev);
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				m_scroller.forceFinished(true);
				m_downX = m_lastX = ev.getX();
				break;
			case MotionEvent.ACTION_MOVE:
				// Keeps the drag within the pages, e.g. 3 pages 480 wide allow 0 to 960.
				int maxScroll = Math.max(0, (getChildCount() - 1) * getWidth());
				// Moving the finger left increases the scroll offset.
				int x = getScrollX() + (int) (m_lastX - ev.getX());
				scrollTo(Math.max(0, Math.min(maxScroll, x)), 0);
				m_lastX = ev.getX();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				m_velocityTracker.computeCurrentVelocity(1000);
				float velocity = m_velocityTracker.getXVelocity();
				// Nearest page by centre, e.g. width 480 and scroll 700 give (700 + 240) / 480 =
				// 1.
				int page = getWidth() > 0 ? (getScrollX() + getWidth() / 2) / getWidth() : 0;
				// A positive velocity means the finger moved right, so back a page; a strong left
				// fling goes forward and snapToPage clamps it.
				if (velocity > m_minFlingVelocity && m_currentPage > 0) {
					page = m_currentPage - 1;
				} else if (velocity < -m_minFlingVelocity) {
					page = m_currentPage + 1;
				}
				snapToPage(page);
				m_velocityTracker.recycle();
				m_velocityTracker = null;
				m_dragging = false;
				break;
		}
		return true;
	}

	/** 滚动到第 page 页（超出范围时取最近的页），换页时通知指示器 */
	private void snapToPage(int page) {
		// Clamps into the existing pages; with no pages the result is 0.
		page = Math.max(0, Math.min(page, getChildCount() - 1));
		int dx = page * getWidth() - getScrollX();
		// Duration is 2 ms per pixel, capped at 400 ms, e.g. 100 pixels takes 200 ms.
		m_scroller.startScroll(getScrollX(), 0, dx, 0, Math.min(Math.abs(dx) * 2, 400));
		invalidate();
		// The indicator hears a switch only when the page index changes.
		if (page != m_currentPage && page >= 0) {
			m_currentPage = page;
			if (m_indicator != null) {
				m_indicator.onSwitched(getChildAt(page), page);
			}
		}
	}

	@Override
	public void computeScroll() {
		// Advances the snap animation one step per frame until the Scroller finishes.
		if (m_scroller.computeScrollOffset()) {
			scrollTo(m_scroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (m_indicator != null) {
			// Fired for drags and animation alike, so the indicator can follow continuously.
			m_indicator.onScrolled(l, t, oldl, oldt);
		}
	}
}
