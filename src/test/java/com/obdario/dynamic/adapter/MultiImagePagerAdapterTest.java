/*
 * Puts a one-page MyViewPager over MultiImagePagerAdapter into a live Activity, lays it out at
 * 480×800 and gives the page's PhotoView a bitmap. It then sends a down and up pair at the centre
 * of the view and runs the main looper forward by one second. The FastCallBack on the adapter
 * records what it receives, which must be code 4 and position 0.
 */
package com.obdario.dynamic.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.obdario.common.interfaces.FastCallBack;
import com.obdario.model.entity.DragUserAlbumInfo;
import com.obdario.more.view.photo.MyViewPager;
import com.obdario.more.view.photo.PhotoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;

import yueliao.weiling.R;

/**
 * A tap on a picture of the pager is reported to the screen (code 4 when picking, with the
 * picture's position), which then hides or shows its bars.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MultiImagePagerAdapterTest {

    /**
     * These start at -1 and null, so a failure shows plainly when no callback arrived at all.
     */
    private int tapCode = -1;
    private Object tapped;

    @Test
    public void aTapOnThePictureIsReportedWithItsPosition() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<DragUserAlbumInfo> images = new ArrayList<DragUserAlbumInfo>();
        DragUserAlbumInfo info = new DragUserAlbumInfo();
        // The URL is left empty; the bitmap is supplied directly by setImageBitmap further down.
        info.m_icoNetWorkUrl = "";
        images.add(info);
        MyViewPager pager = new MyViewPager(activity);
        activity.setContentView(pager);
        pager.setAdapter(new MultiImagePagerAdapter(activity, images, 1, 0, new FastCallBack() {
            @Override
            public void callback(int type, Object obj) {
                tapCode = type;
                tapped = obj;
            }
        }));
        // Measure and layout must run before the touch, so the PhotoView has bounds and the tap at
        // (240, 400), the centre of the 480×800 pager, lands inside it.
        pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 480, 800);
        PhotoView photo = (PhotoView) pager.findViewById(R.id.image);
        // what the image loader does once the picture is there
        photo.setImageBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));

        long now = SystemClock.uptimeMillis();
        photo.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 240, 400, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 240, 400, 0));
        // Advances the main looper's clock by one second, so any delayed handling queued by the
        // two touch events runs before the assertions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(4, tapCode);
        // The literal 0 is boxed to Integer for assertEquals(Object, Object), so the callback must
        // deliver the position as an Integer to match.
        assertEquals(0, tapped);
    }
}
