/*
 * Checks that FaceGifHelper counts the animated face codes in a message's text and remembers that
 * count under the message key.
 */
package com.obdario.chat.view.face;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = FaceUtilTest.App.class)
public class FaceGifHelperTest {

    @Test
    public void countsTheAnimatedFacesOfATextByItsKey() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FaceGifHelper helper = new FaceGifHelper(activity);
        TextView tv = new TextView(activity);

        // Of the two codes, only the one ending in _GIF counts, giving 1.
        assertEquals(1, helper.setText("msg1", tv, "a[/微笑_GIF]b[/微笑]", new FaceUtil.MyFaceImageGetter(), new FaceUtil.MyFaceImageGetter(true)));
        assertEquals(1, helper.getTextGifCount("msg1"));
        // A key that was never set reads as 0.
        assertEquals(0, helper.getTextGifCount("msg2"));
        // A text with only a plain code returns 0.
        assertEquals(0, helper.setText("msg2", tv, "plain [/微笑]", new FaceUtil.MyFaceImageGetter(), new FaceUtil.MyFaceImageGetter(true)));
    }
}
