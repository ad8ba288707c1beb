/*
 * Adds snap-to-center behavior to a chat ListView. When scrolling stops, the child that holds
 * foldView2 and covers the list's middle line is smoothly scrolled so that its center meets that
 * line. init installs one scroll listener that wraps an optional caller listener and forwards
 * every event to it after its own work. The listener keeps the adapter's scrolling flag current
 * and redraws each foldView2 on every scroll step. It keeps at most one pending centering task,
 * which is cancelled through its stop flag when scrolling resumes or a newer task is scheduled.
 */
package com.obdario.chat.effect;

import android.util.Log;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.obdario.chat.activity.NewChatActivity;
import com.obdario.chat.adapter.NewChatListAdapter;

import yueliao.weiling.R;

public class EffectHelper {
	
	/**
	 * The adapter must not be null, since both callbacks write its scrolling field. This replaces
	 * any scroll listener already set on the list, so a caller that still wants scroll events
	 * passes its own as onScrollListener.
	 */
	public void init(final ListView list, final OnScrollListener onScrollListener, final NewChatListAdapter newChatListAdapter) {
		
		this.newChatListAdapter = newChatListAdapter;
		list.setOnScrollListener(new OnScrollListener() {

			// Holds the pending centering task, or null. It lives in the anonymous listener, so
			// each init call has its own slot.
			private ScrollToMiddleRunnable lastScrollToMiddleRunnable = null;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Cleared on every state change, including touch-scroll and fling; onScroll sets
				// it again while the list keeps moving.
				newChatListAdapter.scrolling = false;
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					
					Log.d("chatfx", "监听到list滚动停下来");
					// Read again on each stop, so NewChatActivity.middleListHeight must hold the
					// middle line in list coordinates before the first idle event.
					int listMiddleHeight = NewChatActivity.middleListHeight;
					for (int i = 0; i < list.getChildCount(); i++) {
						// Assumes every visible child is a LinearLayout; any other root view would
						// throw ClassCastException here.
						LinearLayout LL1 = (LinearLayout) list.getChildAt(i);
						if (LL1.findViewById(R.id.foldView2) == null) {
							//如果view中不存在那个view则跳过
							continue;
						}
						if (LL1.getTop() <= listMiddleHeight&&listMiddleHeight<= LL1.getBottom()) {
							//list中间位置落在此view的top与bottom之间
							int itemMiddleHeight = LL1.getTop() + (LL1.getBottom() - LL1.getTop())/2;		
							// The item is already centered, so no task is posted and the loop goes
							// on to later children.
							if (listMiddleHeight == (LL1.getBottom() - LL1.getHeight()/2)) {
								//判断此item是否滚动到正中间
								continue;
							}
							Log.d("chatfx", "定位到中间");
							if (lastScrollToMiddleRunnable != null) {
								lastScrollToMiddleRunnable.stop = true;
								ScrollToMiddleRunnable.interrupted();
								lastScrollToMiddleRunnable = null;
							}

							ScrollToMiddleRunnable smr = new ScrollToMiddleRunnable(list, itemMiddleHeight, listMiddleHeight);
							// The 200 ms delay gives onScroll time to cancel the task if the list
							// starts moving again. postDelayed runs it on the UI thread as a
							// Runnable, not as a separate thread.
							list.postDelayed(smr, 200);
							lastScrollToMiddleRunnable = smr;
							break;
						}
					}
				}
				if (onScrollListener != null) {
					onScrollListener.onScrollStateChanged(view, scrollState);
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				newChatListAdapter.scrolling = true;
				if (lastScrollToMiddleRunnable != null) {
					lastScrollToMiddleRunnable.stop = true;
					ScrollToMiddleRunnable.interrupted();
					lastScrollToMiddleRunnable = null;
				}
				// Redraws every visible foldView2 on each scroll step so its drawing follows the
				// new position.
				for (int i = 0; i < list.getChildCount(); i++) {
					if (list.getChildAt(i).findViewById(R.id.foldView2) != null ) {
						list.getChildAt(i).findViewById(R.id.foldView2).invalidate();
					}
				}

				if (onScrollListener != null) {
					onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
			}
			class ScrollToMiddleRunnable extends Thread {
				
				private ListView listview;
				private int itemMiddleHeight;
				private int listMiddleHeight;
				
				public boolean stop = false;
				
				public ScrollToMiddleRunnable(ListView listview, int itemMiddleHeight, int listMiddleHeight) {
					this.listview = listview;
					this.itemMiddleHeight = itemMiddleHeight;
					this.listMiddleHeight = listMiddleHeight;
				}

				@Override
				public void run() {
					// A cancelled task stays queued but does nothing when it runs.
					if (!stop ) {
						Log.d("chatfx", "执行滚动到最中间");
						listview.smoothScrollBy(itemMiddleHeight - listMiddleHeight, 300);
						// Clears the listener's slot, since this task has finished.
						lastScrollToMiddleRunnable = null;
					}
				}
				
			}
		});
		
	}
	
	private NewChatListAdapter newChatListAdapter;
}
