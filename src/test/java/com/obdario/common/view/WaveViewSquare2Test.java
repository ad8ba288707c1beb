/*
 * Draws WaveViewSquare2 into a real bitmap and checks which rows the filled wave reaches. Native
 * graphics mode is needed so the canvas actually writes pixels that getPixel can read back.
 */
package com.obdario.common.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WaveViewSquare2Test {

    @Test
    public void drawsTheWavesUpToTheProgressLevel() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WaveViewSquare2 wave = new WaveViewSquare2(activity, Robolectric.buildAttributeSet().build());
        // With these values, the fill covers y=150 but not y=50 of the 200-pixel-high bitmap.
        wave.setProgress(200, 50);
        wave.setAmplitude(0);
        wave.measure(0, 0);
        wave.layout(0, 0, wave.getMeasuredWidth(), wave.getMeasuredHeight());

        // Fixed at 200 pixels high, the same number passed first to setProgress.
        Bitmap bitmap = Bitmap.createBitmap(wave.getMeasuredWidth(), 200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        int saves = canvas.getSaveCount();
        wave.draw(canvas);

        // Confirms that draw restores every canvas state it saves.
        assertEquals(saves, canvas.getSaveCount());
        // Alpha 0 means nothing was drawn at that point.
        assertEquals(0, Color.alpha(bitmap.getPixel(10, 50)));
        assertEquals(true, Color.alpha(bitmap.getPixel(10, 150)) > 0);
    }
}
