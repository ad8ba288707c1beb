/*
 * Declares the callback fired with the image folder the user picks.
 */
package com.obdario.control.util.multiphotopicker;

/**
 * 图片目录选择
 */
public class MultiListDirPopup {

	/** 选中了一个图片目录 */
	public interface OnImageDirSelected {
		void selected(MultiImageFloder floder);
	}
}
