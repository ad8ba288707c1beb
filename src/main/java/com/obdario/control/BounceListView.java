/*
 * A ListView that lets the user drag the list down past its top edge, moving the content by half
 * the drag distance, and springs it back with a one-second slide when the finger lifts.
 * dispatchTouchEvent resets IsOverModel and passes each event to a GestureDetector. Its onScroll
 * decides whether the pull is active and moves the view, and the result is then reported to
 * ScrollOverListener. outBound, firstOut and distance carry the pull state from one move event to
 * the next. onMeasure also makes the list tall enough to hold all of its rows.
 */
package com.obdario.control;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ListView;

import com.obdario.control.CallBack.FastCallBack;

public class BounceListView extends ListView {
    /**
     * True while a pull past the top is in progress. It is set after onScroll returns true and
     * cleared when a move is not handled as a pull.
     */
    private boolean outBound = false;
    public FastCallBack ScrollOverListener;
    /**
     * 1 while the current event is being handled as a pull, otherwise 0. It is reset at the start
     * of every dispatched event.
     */
    public int IsOverModel = 0;
    private int firstOut;
    private int distance;

    public BounceListView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public BounceListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        setCacheColorHint(0);
    }
    public BounceListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        init();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        IsOverModel = 0;
        int act = event.getAction();

        if (act == MotionEvent.ACTION_UP || act == MotionEvent.ACTION_CANCEL) {
            if (outBound) {
            	outBound = false;
            }
        }

        if (!gestureDetector.onTouchEvent(event)) {
        	outBound = false;
            // The listener gets 0 when onScroll marked this event as a pull (IsOverModel 1) and 1
            // otherwise. Both branches report the same way.
            if (ScrollOverListener!=null) ScrollOverListener.callback(IsOverModel==1?0:1,this);
        }
        else {
            if (ScrollOverListener!=null) ScrollOverListener.callback(IsOverModel==1?0:1,this);
            outBound = true;
        }

        // After a pull, scrollY is negative. scrollTo snaps the view back at once, while the
        // animation starts offset by the visible rectangle's top and slides to rest over 1000 ms,
        // so the return looks gradual.
        if ((act == MotionEvent.ACTION_UP || act == MotionEvent.ACTION_CANCEL) && getScrollY() != 0) {
            Rect rect = new Rect();
            getLocalVisibleRect(rect);

            TranslateAnimation am = new TranslateAnimation(0,0,-rect.top,0);
            am.setDuration(1000);
            this.startAnimation(am);
            scrollTo(0, 0);
        }
        return super.dispatchTouchEvent(event);
    }

    GestureDetector gestureDetector = new GestureDetector(new GestureDetector.OnGestureListener() {
        public boolean onSingleTapUp(MotionEvent event) {
            return false;
        }

        public void onShowPress(MotionEvent event) {
        }

        public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY) {
            boolean isscroll = false;
            int firstItemPosition = getFirstVisiblePosition();
            int lastItemPosition = getLastVisiblePosition();
            int ItemCount = getCount();

            if (outBound && firstItemPosition != 0 && lastItemPosition != ItemCount - 1) {
                BounceListView.this.scrollTo(0, 0);
                IsOverModel = 0;
            } else {
                View firstItem = getChildAt(firstItemPosition);
                if (!outBound) {
                	// firstOut is the raw Y where the pull starts. It stays fixed while outBound
                	// holds, so distance is always measured from that point.
                	firstOut = (int) event2.getRawY();
                }
                // A pull starts only when the first row is at position 0 with its top flush and
                // the finger moves down (distanceY < 0). Once started, it continues whichever way
                // the finger moves.
                if (firstItem != null && (outBound || ((firstItemPosition == 0 && firstItem.getTop() == 0) && distanceY < 0))) {
                    IsOverModel = 1;
                    // Example: the pull began at raw Y 500 and the finger is now at 700, so
                    // distance is -200 and the list scrolls to -100, shifting the content down 100
                    // px.
                    distance = firstOut - (int) event2.getRawY();
                    BounceListView.this.scrollTo(0, distance / 2);
                    isscroll = true;
                } else {
                    IsOverModel = 0;
                }
            }
            return isscroll;
        }

        public void onLongPress(MotionEvent event) {
        }

        public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
            return false;
        }

        public boolean onDown(MotionEvent event) {
            return false;
        }
    });
    private Context context;

    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec){
        // 高度不受限制，展开显示全部条目
        int mExpandSpec = View.MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        // The size is shifted right by two because MeasureSpec keeps the mode in the top two bits.
        // AT_MOST with this bound lets the list take the full height of all its rows.
        super.onMeasure(widthMeasureSpec, mExpandSpec);
    }
}
