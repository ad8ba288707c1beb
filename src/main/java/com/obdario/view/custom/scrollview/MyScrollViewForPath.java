/*
 * Lets a pull-down on this scroll view stretch a background view under a header, then springs it
 * back on release. On touch down, dispatchTouchEvent records the background's bounds and builds a
 * TouchTool. While dragging with the list at the top, the background's height and the main view's
 * top margin follow the finger. On release a Scroller animates the background's bottom back to the
 * recorded height, and computeScroll applies each frame. onScrollChanged decides whether
 * stretching is allowed, and setParams must run before any touch because every touch reads the
 * three views.
 */
package com.obdario.view.custom.scrollview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.obdario.common.view.XScrollView;
import com.obdario.control.tools.AppLogs;

public class MyScrollViewForPath extends XScrollView {
    private static final String TAG = "MyScrollViewForPath";

    /**
     * Drives the spring-back started on release; while it is unfinished, touches skip the stretch
     * logic entirely.
     */
    private Scroller mScroller;
    private Context mContext;
    View headView, bgView, mainView;
    int left;
    int top;
    int iv1W;
    float currentX, currentY;
    float startX, startY;
    int rootW, rootH;
    int bgViewH;
    TouchTool tool;
    FrameLayout.LayoutParams ll_params;
    /**
     * True once a release starts the spring-back and false after a drag passes the stretch checks;
     * computeScroll resets the background height only while it is true.
     */
    boolean scrollerType;
    /**
     * lastY is refreshed at the end of every dispatched event, so during a move it holds the
     * previous event's Y.
     */
    float lastY = 0, curY = 0;
    /**
     * Serves both as the extra stretch in pixels allowed below the header's bottom and as the
     * spring-back duration in milliseconds.
     */
    static final int len = 200;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            LayoutParams iv1_params = new LayoutParams(LayoutParams.MATCH_PARENT, bgViewH);
            bgView.setLayoutParams(iv1_params);
        }
    };


    public MyScrollViewForPath(Context context) {
        super(context);
        mContext = context;
        mScroller = new Scroller(mContext);
    }

    public MyScrollViewForPath(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mScroller = new Scroller(mContext);
    }

    public MyScrollViewForPath(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        mScroller = new Scroller(mContext);
    }

    public void setScrollChangeCallback(ScrollChangeCallback scrollChangeCallback) {
        mCallback = scrollChangeCallback;
    }

    public void setParams(View headview, View bgView, View mainView) {
        headView = headview;
        this.bgView = bgView;
        this.mainView = mainView;
        // Keeps the main view's original layout params, which computeScroll reapplies on every
        // animation frame.
        ll_params = (FrameLayout.LayoutParams) mainView.getLayoutParams();
    }

    boolean canImageScale = true;                   // 图片是否可缩放，默认可以，当列表发生滚动时才不可缩放

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        AppLogs.PrintLog("111" + mScroller.isFinished());
        // While the spring-back runs, the event goes to the superclass's onTouchEvent and its
        // result is returned, so no stretch or callback happens and children are not dispatched
        // to.
        if (!mScroller.isFinished()) {
            AppLogs.PrintLog("222" + super.onTouchEvent(ev));
            return super.onTouchEvent(ev);
        }
        if (canImageScale) {    // 没有列表list发生滚动时可以缩放
            // When the list is scrolled away from the top these coordinates keep their last
            // values, so the measured drag distance stops changing.
            currentX = ev.getX();
            currentY = ev.getY();
        }
        int loca = headView.getTop();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                left = bgView.getLeft();
                top = bgView.getBottom();
                rootW = this.getWidth();
                rootH = this.getHeight();
                bgViewH = bgView.getHeight();
                startX = currentX;
                startY = currentY;
                // Rebuilt on each press from the background's left and bottom at that moment; move
                // events measure the drag from startY.
                tool = new TouchTool(bgView.getLeft(), bgView.getBottom(), bgView.getLeft(), bgView.getBottom()
                        + len);
                break;
            case MotionEvent.ACTION_MOVE:
                // Per-event delta, positive when the finger moves down: a lastY of 300 and a new Y
                // of 312 give np = 12.
                int np = (int) (ev.getY() - lastY);
                if (mCallback != null) {
                    mCallback.onMove(np);
                }
                // Stretching only happens while the header is shown, not pushed above the top, and
                // the list rests at scroll position zero.
                if (headView.isShown() && headView.getTop() >= 0 && canImageScale) {
                    if (tool != null) {
                        int t = tool.getScrollY(currentY - startY);
                        // The new height is used only between the press-time bottom and len pixels
                        // below the header's bottom; with both at 400, t from 400 to 600 is
                        // applied, and any other value leaves the views as they are.
                        if (t >= top && t <= headView.getBottom() + len) {
                            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, t);
                            bgView.setLayoutParams(params);
                            int marginTop = tool.getMarginTop(currentY - startY);
                            // This local shadows the field, so the params saved in setParams stay
                            // untouched and are what computeScroll restores.
                            FrameLayout.LayoutParams ll_params = new FrameLayout.LayoutParams(
                                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                            ll_params.gravity = 0;
                            ll_params.topMargin = marginTop;
                            mainView.setLayoutParams(ll_params);
                        }
                    }
                    scrollerType = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                // A fixed -140 is reported on every release, whatever the drag distance.
                if (mCallback != null) {
                    mCallback.onMove(-140);
                }
                scrollerType = true;
                // Animates the bottom edge from its current value back to the height recorded on
                // press: a bottom of 550 with bgViewH 400 gives dy = -150 over 200 ms, and the x
                // delta brings the left edge to 0.
                mScroller.startScroll(bgView.getLeft(), bgView.getBottom(), 0 - bgView.getLeft(), bgViewH
                        - bgView.getBottom(), len);
                invalidate();
                break;
        }
        lastY = ev.getY();
        return super.dispatchTouchEvent(ev);
    }

    public void computeScroll() {
        super.computeScroll();
        // True while the Scroller has frames left; invalidate requests the next call, so frames
        // continue until computeScrollOffset returns false.
        if (mScroller.computeScrollOffset()) {
            mScroller.getCurrX();
            int y = mScroller.getCurrY();
            // Lays the background out directly at the animated bottom; this position holds only
            // until the next layout pass.
            bgView.layout(0, 0, rootW, y);
            mainView.setLayoutParams(ll_params);
            if (!mScroller.isFinished()) {
                if (scrollerType) {
                    // Sets the height back to the press-time value so later layout passes keep the
                    // background at its resting size.
                    LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, bgViewH);
                    bgView.setLayoutParams(params);
                }
            }
            invalidate();
        }
    }

    ScrollChangeCallback mCallback;

    public interface ScrollChangeCallback {

        /**
         * 滚动发生变化
         *
         * @param l       最新的X轴
         * @param t       最新的Y轴
         * @param oldl    原始X轴
         * @param oldt    原始Y轴
         */
        void onScrollChange(int l, int t, int oldl, int oldt);


        /**
         * 以像素为单位移动的长度
         *
         * @param pixels  向上滑为负数，向下滑动为正数
         */
        void onMove(int pixels);

        void onScrollUp();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        AppLogs.PrintLog(4, TAG, "t: " + t + " --- oldt: " + oldt);

        // Scaling is allowed only when both the new and previous vertical offsets are zero, that
        // is, the list rests at the very top.
        if (t == 0 && oldt == 0) {
            canImageScale = true;
        } else {
            canImageScale = false;
        }

        if (mCallback != null) {
            mCallback.onScrollChange(l, t, oldl, oldt);
        }

    }


}
