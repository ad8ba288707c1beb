/*
 * Loads an XML animation resource and starts it on a view; the nested listener class has empty
 * callbacks, so callers override only what they need.
 */
package com.obdario.common.util;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * 简化的视图动画
 */
public class SimpleAnimationUtils {

	/** 空实现的动画监听，子类只覆盖需要的方法 */
	public static class SimpleAnimationListener implements Animation.AnimationListener {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}

	/**
	 * 在view上播放动画资源animRes
	 * @param fillBefore 开始前是否保持第一帧
	 * @param fillAfter 结束后是否保持最后一帧
	 */
	public static void startAnimation(Context context, View view, int animRes, boolean fillBefore, boolean fillAfter,
			Animation.AnimationListener listener) {
		Animation anim = AnimationUtils.loadAnimation(context, animRes);
		// These values override any fill settings in the XML. With fillAfter true the view keeps
		// showing the last frame, but its real layout position does not move, so touches still
		// land at the old place.
		anim.setFillBefore(fillBefore);
		anim.setFillAfter(fillAfter);
		anim.setAnimationListener(listener);
		view.startAnimation(anim);
	}
}
