/*
 * Maps a row's vertical centre to a scale that falls linearly from 1.0 at the middle to MIN_SCALE
 * at either edge, and stays there beyond.
 */
package com.obdario.chat.effect;

/**
 * 列表居中缩放效果: 行的中心越靠近列表中间越大, 正中为原大, 到列表上下边缘缩到 MIN_SCALE。
 * NewChatListAdapter 在每次绘制前按行的位置设置气泡(foldView2)的缩放。
 */
public class EffectScaleCenter {

	private static final float MIN_SCALE = 0.8F;

	private final int listHeight;

	public EffectScaleCenter(int listHeight) {
		this.listHeight = listHeight;
	}

	/**
	 * 中心在列表内 y 处(像素)的行的缩放比例。例如列表高 1000: y=500 为 1.0, y=0 或 1000 为 0.8, y=250 为 0.9
	 */
	public float getScale(int y) {
		// A height of zero or less would divide by zero below, so no scaling is applied.
		if (listHeight <= 0) {
			return 1.0F;
		}
		float half = listHeight / 2.0F;
		// The clamp keeps rows outside the list at MIN_SCALE; for example, y=-200 with height 1000
		// gives 0.8.
		float distance = Math.min(Math.abs(y - half) / half, 1.0F);
		return 1.0F - (1.0F - MIN_SCALE) * distance;
	}
}
