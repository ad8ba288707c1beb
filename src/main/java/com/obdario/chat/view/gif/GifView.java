/*
 * Shows a GIF resource as a still bitmap by decoding it with a new GifOpenHelper on the calling
 * thread.
 */
package com.obdario.chat.view.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 显示 GIF 资源的 ImageView。按 GifImageType 决定解码到哪一帧。
 */
public class GifView extends ImageView {

	/** COVER_STOP_DECODER：只解出并显示第一帧（封面），然后停止解码 */
	public enum GifImageType {
		COVER_STOP_DECODER
	}

	private GifImageType m_imageType = GifImageType.COVER_STOP_DECODER;

	public GifView(Context context) {
		super(context);
	}

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setGifImageType(GifImageType type) {
		m_imageType = type;
	}

	/** 解码 GIF 资源并显示 */
	public void setGifImage(int resId) {
		GifOpenHelper helper = new GifOpenHelper();
		// COVER_STOP_DECODER makes the helper stop after the first frame.
		helper.m_decodeFrishImage = m_imageType == GifImageType.COVER_STOP_DECODER;
		helper.setGifData(resId);
		helper.Decode();
		// getImage is null when the resource is not a decodable GIF, which leaves the view without
		// an image.
		setImageBitmap(helper.getImage());
	}
}
