/*
 * Checks PullToRefreshListView against its mode, using simulated touch drags, with the listener
 * recording "down" or "up" for each refresh it is asked for. Pulling from the end ignores a
 * downward drag, while pulling from the start refreshes on it and shows the refreshing label.
 * DISABLED ignores both directions, and BOTH also refreshes on an upward drag. Completing a
 * refresh with the static suc set to 1 leaves the failed label in the header.
 */
package com.obdario.common.view.pulltorefresh.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import yueliao.weiling.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PullToRefreshListViewTest {

    /**
     * Records listener calls in the order they arrive, compared later as a list.
     */
    private final List<String> refreshes = new ArrayList<String>();

    /**
     * Presses, makes ten evenly spaced moves, then releases 200 ms after the press; from 50 to
     * 400, each move adds 35 pixels.
     */
    private static void drag(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, fromY + (toY - fromY) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 50, toY, 0));
        // Gives release animations a second of simulated time to finish.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    @Test
    public void pullsOnlyTheWaysItsModeAllowsAndShowsTheLoadResult() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.ptr_list);
        PullToRefreshListView ptr = (PullToRefreshListView) activity.findViewById(R.id.pull_refresh_list);
        ptr.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[]{"a", "b", "c"}));
        ptr.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshes.add("down");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshes.add("up");
            }
        });
        // Lets layout settle before the first drag.
        shadowOf(Looper.getMainLooper()).idle();

        ptr.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        drag(ptr, 50, 400);
        // A downward drag does nothing while only pulling from the end is allowed.
        assertEquals(0, refreshes.size());
        assertFalse(ptr.isRefreshing());

        ptr.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        drag(ptr, 50, 400);
        assertEquals(Arrays.asList("down"), refreshes);
        // The view stays refreshing until onRefreshComplete is called.
        assertTrue(ptr.isRefreshing());
        // Child 0 holds the header with the status text.
        TextView header = (TextView) ptr.getChildAt(0).findViewById(R.id.ptr_text);
        assertEquals(activity.getString(R.string.ptr_refreshing_label), header.getText().toString());

        // suc is static, so this value stays set for any later use of the class; with 1,
        // completion shows the failed label.
        PullToRefreshListView.suc = 1;
        ptr.onRefreshComplete();
        assertFalse(ptr.isRefreshing());
        assertEquals(activity.getString(R.string.ptr_refresh_failed), header.getText().toString());

        ptr.setMode(PullToRefreshBase.Mode.DISABLED);
        drag(ptr, 50, 400);
        // An upward drag is ignored as well while the mode is disabled.
        drag(ptr, 400, 50);
        assertEquals(1, refreshes.size());

        ptr.setMode(PullToRefreshBase.Mode.BOTH);
        // The earlier refresh has already been completed, so this upward drag starts a new one.
        drag(ptr, 400, 50);
        assertEquals(Arrays.asList("down", "up"), refreshes);
    }
}
