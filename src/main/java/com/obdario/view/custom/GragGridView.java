/*
 * Adds drag-to-reorder to a grid, but only when the handle id is set and the adapter is a
 * UserPhotoGridViewAdapter with m_IUpdataChange set. A press inside an item's handle records its
 * position. Moving past the touch slop hides the item and draws a snapshot that follows the
 * finger. Lifting the finger moves the entry to the position under it. The touch methods share
 * this down and drag state, and drop resets it.
 */
package com.obdario.view.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;

import com.obdario.model.entity.DragUserAlbumInfo;
import com.obdario.view.adapter.UserPhotoGridViewAdapter;

import java.util.List;

/**
 * 可拖动排序的相册网格: 按住项目里的拖动区(setDragImageId)移动手指, 项目跟随手指,
 * 松开后移到手指下的位置。只在适配器为UserPhotoGridViewAdapter且设置了m_IUpdataChange时可拖动,
 * 放下后调用 m_IUpdataChange.callback(1, 顺序变化的第一个位置)
 */
public class GragGridView extends GridView {

	private int m_DragImageId = 0;
	/**
	 * How far the finger must travel from the press before a drag starts, so taps and small
	 * jitters still reach the items.
	 */
	private final int m_TouchSlop;

	// 按下时的项目和位置
	private int m_DownPosition = INVALID_POSITION;
	private float m_DownX, m_DownY;

	// 正在拖动的项目及其图像
	private View m_DragView;
	private Bitmap m_DragBitmap;
	private float m_DragOffsetX, m_DragOffsetY;
	private float m_TouchX, m_TouchY;

	public GragGridView(Context context) {
		this(context, null);
	}

	public GragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_TouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * 项目布局里拖动区的id
	 */
	public void setDragImageId(int viewId) {
		m_DragImageId = viewId;
	}

	private UserPhotoGridViewAdapter dragAdapter() {
		if (m_DragImageId != 0 && getAdapter() instanceof UserPhotoGridViewAdapter) {
			UserPhotoGridViewAdapter adapter = (UserPhotoGridViewAdapter) getAdapter();
			if (adapter.m_IUpdataChange != null) {
				return adapter;
			}
		}
		return null;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// Reset on every press, so a press outside any handle cannot start a drag left over
			// from an earlier one.
			m_DownPosition = INVALID_POSITION;
			if (dragAdapter() != null) {
				int position = pointToPosition((int) ev.getX(), (int) ev.getY());
				View item = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
				View handle = item == null ? null : item.findViewById(m_DragImageId);
				if (handle != null && hitView(handle, item, ev)) {
					m_DownPosition = position;
					m_DownX = ev.getX();
					m_DownY = ev.getY();
				}
			}
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && m_DownPosition != INVALID_POSITION && m_DragView == null
				&& Math.hypot(ev.getX() - m_DownX, ev.getY() - m_DownY) > m_TouchSlop) {
			startDrag(ev);
			// Returning true takes the rest of the gesture from the child that got the press, so
			// later events come to onTouchEvent.
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (m_DragView == null) {
			// When no child took the press, later events skip onInterceptTouchEvent and come
			// straight here, so the slop check is repeated.
			if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && m_DownPosition != INVALID_POSITION
					&& Math.hypot(ev.getX() - m_DownX, ev.getY() - m_DownY) > m_TouchSlop) {
				startDrag(ev);
				return true;
			}
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			m_TouchX = ev.getX();
			m_TouchY = ev.getY();
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			// Lifting outside every item gives INVALID_POSITION, which drop handles like a cancel.
			drop(pointToPosition((int) ev.getX(), (int) ev.getY()));
			break;
		case MotionEvent.ACTION_CANCEL:
			drop(INVALID_POSITION);
			break;
		default:
			break;
		}
		return true;
	}

	private boolean hitView(View handle, View item, MotionEvent ev) {
		Rect rect = new Rect();
		handle.getHitRect(rect);
		// 拖动区的位置相对于其父视图, 换算到网格
		for (View v = (View) handle.getParent(); v != item && v != null; v = (View) v.getParent()) {
			rect.offset(v.getLeft(), v.getTop());
		}
		rect.offset(item.getLeft(), item.getTop());
		return rect.contains((int) ev.getX(), (int) ev.getY());
	}

	private void startDrag(MotionEvent ev) {
		m_DragView = getChildAt(m_DownPosition - getFirstVisiblePosition());
		if (m_DragView == null || m_DragView.getWidth() <= 0 || m_DragView.getHeight() <= 0) {
			m_DragView = null;
			m_DownPosition = INVALID_POSITION;
			return;
		}
		m_DragBitmap = Bitmap.createBitmap(m_DragView.getWidth(), m_DragView.getHeight(), Bitmap.Config.ARGB_8888);
		m_DragView.draw(new Canvas(m_DragBitmap));
		// Keeps the finger on the same point of the snapshot. A press at (130, 70) on an item at
		// (100, 40) gives offsets (30, 30), so a finger at (250, 200) draws the image at (220,
		// 170).
		m_DragOffsetX = m_DownX - m_DragView.getLeft();
		m_DragOffsetY = m_DownY - m_DragView.getTop();
		m_TouchX = ev.getX();
		m_TouchY = ev.getY();
		m_DragView.setVisibility(View.INVISIBLE);
		// Stops scrolling parents from taking the gesture while dragging.
		getParent().requestDisallowInterceptTouchEvent(true);
		// 网格自己不再处理这次触摸(不再触发单击、长按或滚动)
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
		invalidate();
	}

	/**
	 * 放下: 把拖动的项目移到to处, 通知适配器刷新并回调
	 */
	private void drop(int to) {
		int from = m_DownPosition;
		// State is cleared before any early return, so a cancelled or unmoved drag still shows the
		// item again.
		m_DragView.setVisibility(View.VISIBLE);
		m_DragView = null;
		m_DragBitmap = null;
		m_DownPosition = INVALID_POSITION;
		invalidate();
		UserPhotoGridViewAdapter adapter = dragAdapter();
		if (adapter == null || to == INVALID_POSITION || to == from) {
			return;
		}
		List<DragUserAlbumInfo> list = adapter.getAlbumInfoList();
		// With [A, B, C, D, E, F], from 1 and to 4, removing B gives [A, C, D, E, F] and inserting
		// at 4 gives [A, C, D, E, B, F]. Entries before min(from, to) keep their place, and that
		// index is what the callback receives.
		list.add(to, list.remove(from));
		adapter.notifyDataSetChanged();
		adapter.m_IUpdataChange.callback(1, Math.min(from, to));
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (m_DragBitmap != null) {
			canvas.drawBitmap(m_DragBitmap, m_TouchX - m_DragOffsetX, m_TouchY - m_DragOffsetY, null);
		}
	}
}
