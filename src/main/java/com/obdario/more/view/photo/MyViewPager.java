/*
 * Pages through full-size images. Only touch interception differs from ViewPager, and both
 * constructors pass straight through, so the pager can be built in code or inflated from layout
 * XML.
 */
package com.obdario.more.view.photo;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 看大图用的ViewPager。双指缩放PhotoView时ViewPager会抛出IllegalArgumentException
 * (pointerIndex out of range), 这里忽略这一次拦截
 */
public class MyViewPager extends ViewPager {

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Returning false leaves the gesture with the child page, so the pinch carries on in
            // the image instead of failing.
            return false;
        }
    }
}
