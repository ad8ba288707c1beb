/*
 * Checks how MultiPicsAdapter caps the number of pictures that can be selected. tapAll builds an
 * adapter over made-up paths, inflates each grid item in order and clicks its select mark,
 * collecting every FastCallBack call as "code:value". The test then compares the whole trace: code
 * 2 carries a selected path, and code 4 carries the limit that was reached.
 */
package com.obdario.control.util.multiphotopicker;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.obdario.control.CallBack.FastCallBack;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import yueliao.weiling.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MultiPicsAdapterTest {

    private final List<String> events = new ArrayList<String>();

    /** Taps the select mark of each picture in turn and returns the callbacks as "code:value". */
    private List<String> tapAll(int index, int hasNum, int maxpic, int pictures) {
        Application app = RuntimeEnvironment.getApplication();
        // ImageLoader is a process-wide singleton, so it is configured only on the first call and
        // reused by later ones.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(app));
        }
        LinkedList<String> paths = new LinkedList<String>();
        for (int i = 0; i < pictures; i++) {
            paths.add("/sdcard/p" + i + ".jpg");
        }
        // events is shared between calls; clearing it here lets one test call tapAll twice and
        // compare each trace on its own.
        events.clear();
        MultiPicsAdapter adapter = new MultiPicsAdapter(app, paths, R.layout.control_multiphotopicker_griditem,
                new FastCallBack() {
                    @Override
                    public void callback(int code, Object value) {
                        events.add(code + ":" + value);
                    }
                }, index, hasNum, maxpic);
        FrameLayout parent = new FrameLayout(app);
        for (int i = 0; i < pictures; i++) {
            // Each item is inflated fresh, with no view to reuse, so every position has its own
            // select mark to click.
            View item = adapter.getView(i, null, parent);
            item.findViewById(R.id.rt_item_select).performClick();
        }
        return events;
    }

    @Test
    public void selectionStopsAtTheLimitLessThePicturesAlreadyThere() {
        // Album mode (index 1): its own maximum, 3, less the 1 already uploaded leaves 2.
        List<String> album = tapAll(1, 1, 3, 3);
        // The third tap adds no path; it is answered with code 4 and the limit 3.
        assertEquals("[2:/sdcard/p0.jpg, 2:/sdcard/p1.jpg, 4:3]", album.toString());

        // Any other mode: 9 less 7 present leaves 2, whatever maxpic says.
        List<String> post = tapAll(0, 7, 20, 3);
        // The reported limit is 9, so maxpic = 20 played no part in this mode.
        assertEquals("[2:/sdcard/p0.jpg, 2:/sdcard/p1.jpg, 4:9]", post.toString());
    }
}
