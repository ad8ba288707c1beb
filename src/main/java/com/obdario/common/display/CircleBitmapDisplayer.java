/*
 * Delegates all drawing to the library's circle displayer, built with its no-argument constructor.
 */
package com.obdario.common.display;

/**
 * 圆形图片显示（universal-image-loader 的 BitmapDisplayer），交给库自带的圆形显示器绘制。
 */
public class CircleBitmapDisplayer extends com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer {

	public CircleBitmapDisplayer() {
		super();
	}
}
