/*
 * Runs the given Runnable on the view's next animation frame through View.postOnAnimation, which
 * needs API level 16 or later.
 */
package com.obdario.more.view.photo;

import android.annotation.TargetApi;
import android.view.View;

/**
 * SDK 16
 */
@TargetApi(16)
public class SDK16 {

    public static void postOnAnimation(View view, Runnable r) {
        view.postOnAnimation(r);
    }

}
