/*
 * Wraps a content view between a header and a footer loading layout in a vertical LinearLayout.
 * Both layouts are hidden past the edges with negative padding and revealed by scrolling the
 * container itself. Touches go through startDragIfPulled, from onInterceptTouchEvent or from
 * onTouchEvent when the content did not take the gesture, then through pullEvent while dragging.
 * On release the view either starts a refresh and notifies OnRefreshListener2, or scrolls back to
 * 0. mState and mCurrentMode are shared by all of these, and REFRESHING blocks new drags until
 * onRefreshComplete is called.
 */
package com.obdario.common.view.pulltorefresh.library;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import yueliao.weiling.R;

/**
 * 下拉刷新/上拉加载的容器：头部 LoadingLayout、可刷新的内容控件、底部 LoadingLayout 竖排，
 * 头部和底部平时藏在边界外。内容已到顶（或到底）时继续拉动，按 Mode 允许的方向拉出头部
 * （或底部）；拉过头部高度后松开即进入刷新状态并通知 OnRefreshListener2，调用方加载完成后
 * 调 onRefreshComplete 收起。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** 拉动距离与手指移动距离之比的倒数 */
	private static final float FRICTION = 2.0f;

	public enum Mode {
		/** 不能拉动 */
		DISABLED,
		/** 只能从顶部下拉（刷新） */
		PULL_FROM_START,
		/** 只能从底部上拉（加载更多） */
		PULL_FROM_END,
		/** 两个方向都可以 */
		BOTH;

		/**
		 * BOTH counts for both directions; DISABLED shows neither layout, and startDragIfPulled
		 * also rejects every drag for it.
		 */
		boolean showHeaderLoadingLayout() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean showFooterLoadingLayout() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	/** 刷新回调：下拉刷新和上拉加载分开通知 */
	public interface OnRefreshListener2<V extends View> {
		public void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		public void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** 列表最后一项出现在屏幕上 */
	public interface OnLastItemVisibleListener {
		public void onLastItemVisible();
	}

	/**
	 * RESET means nothing is pulled; PULL_TO_REFRESH and RELEASE_TO_REFRESH mean dragging below,
	 * or at or beyond, the layout height; REFRESHING holds the layout open until
	 * onRefreshComplete.
	 */
	private enum State {
		RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
	}

	private final T mRefreshableView;
	private final LoadingLayout mHeaderLayout;
	private final LoadingLayout mFooterLayout;
	/**
	 * Pixel height of both loading layouts; it is both the hidden offset and the pull distance
	 * needed to trigger a refresh.
	 */
	private final int mLoadingLayoutHeight;
	private final int mTouchSlop;

	private Mode mMode = Mode.PULL_FROM_START;
	/** 正在拉动或刷新的方向：PULL_FROM_START 或 PULL_FROM_END */
	private Mode mCurrentMode = Mode.PULL_FROM_START;
	private State mState = State.RESET;
	private OnRefreshListener2<T> mOnRefreshListener2;

	/**
	 * Y where the current pull starts and the latest finger Y, in view coordinates; pullEvent
	 * derives the scroll from their difference.
	 */
	private float mInitialY, mLastY;
	private boolean mIsBeingDragged = false;
	private ValueAnimator mScrollAnimator;

	/**
	 * Lets callers set the label once for both layouts, whichever direction is later pulled.
	 */
	private final ILoadingLayoutProxy mLoadingLayoutProxy = new ILoadingLayoutProxy() {
		@Override
		public void setLastUpdatedLabel(CharSequence label) {
			mHeaderLayout.setLastUpdatedLabel(label);
			mFooterLayout.setLastUpdatedLabel(label);
		}
	};

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mLoadingLayoutHeight = getResources().getDimensionPixelSize(R.dimen.ptr_loading_layout_height);

		mHeaderLayout = new LoadingLayout(context, R.string.ptr_pull_label);
		mFooterLayout = new LoadingLayout(context, R.string.ptr_pull_up_label);
		mRefreshableView = createRefreshableView(context, attrs);
		// Header and footer get a fixed height while the content gets height 0 with weight 1, so
		// it fills whatever space is left between them.
		addView(mHeaderLayout, new LayoutParams(LayoutParams.MATCH_PARENT, mLoadingLayoutHeight));
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(mFooterLayout, new LayoutParams(LayoutParams.MATCH_PARENT, mLoadingLayoutHeight));
		// Must run after both layouts exist, since it sets their visibility and the padding that
		// hides them.
		updateUIForMode();
	}

	/** 建立被包在里面的内容控件 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 内容是否已到顶，可以开始下拉 */
	protected abstract boolean isReadyForPullStart();

	/** 内容是否已到底，可以开始上拉 */
	protected abstract boolean isReadyForPullEnd();

	/** 刷新结果，交给 LoadingLayout.showResult 显示 */
	protected int getRefreshResult() {
		return 0;
	}

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
	}

	public void setMode(Mode mode) {
		mMode = mode;
		updateUIForMode();
	}

	/** 本控件不画拉动方向的指示箭头，这一设置不起作用 */
	public void setShowIndicator(boolean showIndicator) {
	}

	public ILoadingLayoutProxy getLoadingLayoutProxy() {
		return mLoadingLayoutProxy;
	}

	public boolean isRefreshing() {
		return mState == State.REFRESHING;
	}

	/**
	 * 由代码进入刷新状态（不通知 OnRefreshListener2，调用方自己去加载）。只允许上拉时显示底部，
	 * 否则显示头部；doScroll 为 true 时把它滚出来。已在刷新时不做任何事。
	 */
	public void setRefreshing(boolean doScroll) {
		if (isRefreshing()) {
			return;
		}
		// BOTH and DISABLED fall back to the header; only PULL_FROM_END opens the footer.
		mCurrentMode = mMode == Mode.PULL_FROM_END ? Mode.PULL_FROM_END : Mode.PULL_FROM_START;
		mState = State.REFRESHING;
		getCurrentLoadingLayout().refreshing();
		if (doScroll) {
			// A negative scroll reveals the header and a positive one the footer, by exactly the
			// layout height so it rests fully open.
			smoothScrollTo(mCurrentMode == Mode.PULL_FROM_START ? -mLoadingLayoutHeight : mLoadingLayoutHeight, null);
		}
	}

	/** 加载完成：显示刷新结果并收起头部/底部 */
	public void onRefreshComplete() {
		if (!isRefreshing()) {
			return;
		}
		// State is reset before the collapse animation, so setRefreshing or a new drag can start a
		// refresh while the layouts are still closing.
		mState = State.RESET;
		getCurrentLoadingLayout().showResult(getRefreshResult());
		smoothScrollTo(0, new Runnable() {
			@Override
			public void run() {
				// 收起期间又进入了刷新时保留刷新中的提示
				if (!isRefreshing()) {
					mHeaderLayout.reset();
					mFooterLayout.reset();
				}
			}
		});
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return startDragIfPulled(ev);
	}

	/** 内容已到顶（或到底）且手指朝 Mode 允许的方向移过了滑动阈值时，开始拉动 */
	private boolean startDragIfPulled(MotionEvent ev) {
		if (mMode == Mode.DISABLED || isRefreshing()) {
			return false;
		}
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// mLastY is not moved again until a drag starts, so each move's dy is the total
				// distance from the down point, not from the previous event.
				mInitialY = mLastY = ev.getY();
				mIsBeingDragged = false;
				break;
			case MotionEvent.ACTION_MOVE:
				float dy = ev.getY() - mLastY;
				if (!mIsBeingDragged && Math.abs(dy) > mTouchSlop) {
					if (dy > 0 && mMode.showHeaderLoadingLayout() && isReadyForPullStart()) {
						mCurrentMode = Mode.PULL_FROM_START;
						mIsBeingDragged = true;
					} else if (dy < 0 && mMode.showFooterLoadingLayout() && isReadyForPullEnd()) {
						mCurrentMode = Mode.PULL_FROM_END;
						mIsBeingDragged = true;
					}
					if (mIsBeingDragged) {
						// Restarting from the current position makes the pull begin at zero
						// instead of jumping by the slop distance already travelled.
						mInitialY = mLastY = ev.getY();
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mIsBeingDragged = false;
				break;
		}
		// Returning true takes the gesture away from the content view, so the remaining events go
		// to onTouchEvent.
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mIsBeingDragged) {
			// 内容控件没有接下这次触摸（如列表为空）时，触摸事件直接到这里
			return startDragIfPulled(ev) || ev.getAction() == MotionEvent.ACTION_DOWN;
		}
		switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				mLastY = ev.getY();
				pullEvent();
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mIsBeingDragged = false;
				// Only a pull that reached the layout height starts a refresh; a shorter one falls
				// through and springs back to 0.
				if (mState == State.RELEASE_TO_REFRESH) {
					mState = State.REFRESHING;
					getCurrentLoadingLayout().refreshing();
					smoothScrollTo(mCurrentMode == Mode.PULL_FROM_START ? -mLoadingLayoutHeight : mLoadingLayoutHeight, null);
					if (mOnRefreshListener2 != null) {
						if (mCurrentMode == Mode.PULL_FROM_START) {
							mOnRefreshListener2.onPullDownToRefresh(this);
						} else {
							mOnRefreshListener2.onPullUpToRefresh(this);
						}
					}
				} else {
					mState = State.RESET;
					smoothScrollTo(0, null);
				}
				return true;
		}
		return true;
	}

	/** 按手指移动距离滚出头部/底部，并切换“拉动刷新”/“松开刷新”的提示 */
	private void pullEvent() {
		int scroll;
		if (mCurrentMode == Mode.PULL_FROM_START) {
			// Start pulls clamp to zero or below and end pulls to zero or above, so dragging back
			// past the start point cannot reveal the opposite layout; for example, a 300px
			// downward pull gives min(-300, 0) / 2 = -150.
			scroll = Math.round(Math.min(mInitialY - mLastY, 0) / FRICTION);
		} else {
			scroll = Math.round(Math.max(mInitialY - mLastY, 0) / FRICTION);
		}
		scrollTo(0, scroll);
		// With a 120px layout, a 240px pull gives scroll -120 and switches to release-to-refresh;
		// the layout methods are called only when the state changes, not on every move.
		if (Math.abs(scroll) >= mLoadingLayoutHeight) {
			if (mState != State.RELEASE_TO_REFRESH) {
				mState = State.RELEASE_TO_REFRESH;
				getCurrentLoadingLayout().releaseToRefresh();
			}
		} else if (mState != State.PULL_TO_REFRESH) {
			mState = State.PULL_TO_REFRESH;
			getCurrentLoadingLayout().pullToRefresh();
		}
	}

	private LoadingLayout getCurrentLoadingLayout() {
		return mCurrentMode == Mode.PULL_FROM_END ? mFooterLayout : mHeaderLayout;
	}

	/** 只显示 Mode 允许的头部/底部，用负的内边距把它们藏到边界外 */
	private void updateUIForMode() {
		mHeaderLayout.setVisibility(mMode.showHeaderLoadingLayout() ? VISIBLE : GONE);
		mFooterLayout.setVisibility(mMode.showFooterLoadingLayout() ? VISIBLE : GONE);
		// A shown layout gets padding equal to minus its height, which pushes it just outside the
		// edge; a hidden one is GONE and needs no offset.
		setPadding(0, mMode.showHeaderLoadingLayout() ? -mLoadingLayoutHeight : 0,
				0, mMode.showFooterLoadingLayout() ? -mLoadingLayoutHeight : 0);
	}

	private void smoothScrollTo(int y, final Runnable onEnd) {
		if (mScrollAnimator != null) {
			// Cancelling still delivers onAnimationEnd to the earlier animator's listener, so a
			// pending onEnd from onRefreshComplete runs when a newer scroll replaces it; that is
			// why that runnable rechecks isRefreshing.
			mScrollAnimator.cancel();
		}
		mScrollAnimator = ValueAnimator.ofInt(getScrollY(), y);
		mScrollAnimator.setDuration(250);
		mScrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				scrollTo(0, (Integer) animation.getAnimatedValue());
			}
		});
		if (onEnd != null) {
			mScrollAnimator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					onEnd.run();
				}
			});
		}
		mScrollAnimator.start();
	}

	/** 头部/底部共有的设置 */
	public interface ILoadingLayoutProxy {
		/** “最后更新”一行的文字 */
		public void setLastUpdatedLabel(CharSequence label);
	}
}
