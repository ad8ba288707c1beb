/*
 * Turns a downward finger movement into the stretched background's bottom edge and the content's
 * top margin, with damping and an upper limit.
 */
package com.obdario.view.custom.scrollview;

/**
 * 下拉拉伸的换算：手指移动距离按 1/2.5 的阻尼变成背景底边的位置，底边不超过 endY。
 * 横坐标只为对称保留，拉伸只在竖直方向。
 */
public class TouchTool {

	private static final float DAMPING = 2.5f;

	private final int startY;
	private final int endY;

	public TouchTool(int startX, int startY, int endX, int endY) {
		this.startY = startY;
		this.endY = endY;
	}

	/** 手指下移 dy 后背景底边的位置 */
	public int getScrollY(float dy) {
		// Example with startY 100 and endY 300: dy 250 gives 200, dy 600 gives 340, which is
		// capped at 300; an upward (negative) dy gives less than 100.
		return Math.min(endY, (int) (startY + dy / DAMPING));
	}

	/** 手指下移 dy 后内容的上边距，与背景拉伸的长度相同 */
	public int getMarginTop(float dy) {
		return getScrollY(dy) - startY;
	}
}
