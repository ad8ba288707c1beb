/*
 * Image span that centres its drawable vertically on the text line instead of sitting on the
 * baseline. getSize widens the line metrics enough to hold the image around the text's middle, and
 * draw places the image in the middle of the line box it is given.
 */
package com.obdario.chat.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * 与文字行垂直居中对齐的 ImageSpan（表情图片与文字居中）。
 */
public class VerticalImageSpan extends ImageSpan {

	public VerticalImageSpan(Drawable drawable) {
		super(drawable);
	}

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
		Rect rect = getDrawable().getBounds();
		if (fm != null) {
			// 行高至少容纳图片，并以文字的中线为中心
			Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
			// ascent is negative, so this is the middle of the text above the baseline, e.g.
			// ascent -30 and descent 10 give -10.
			int center = (pfm.descent + pfm.ascent) / 2;
			// Line extents grow only when the image is taller, e.g. a 60-pixel image around -10
			// gives ascent -40 and descent 20.
			fm.ascent = fm.top = Math.min(pfm.ascent, center - rect.height() / 2);
			fm.descent = fm.bottom = Math.max(pfm.descent, center + rect.height() / 2);
		}
		// The advance width is bounds.right, so the drawable's bounds must be set and start at x
		// 0.
		return rect.right;
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
		Drawable drawable = getDrawable();
		canvas.save();
		// Centres the image between the line's top and bottom.
		int transY = top + (bottom - top - drawable.getBounds().height()) / 2;
		canvas.translate(x, transY);
		drawable.draw(canvas);
		canvas.restore();
	}
}
