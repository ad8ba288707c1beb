/*
 * Produces new ARGB_8888 bitmaps: rounded corners through a bitmap shader, a two-pass box blur, a
 * circular stroked avatar masked with SRC_IN, a rasterized drawable, and a DST_IN composite. The
 * blur copies its input and runs boxBlur once along rows and once along columns, swapping the two
 * pixel buffers between passes. Input bitmaps are only read, but convertDrawableToBitmap does
 * change the drawable's bounds.
 */
package com.obdario.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * 图片处理：圆角、模糊、圆形描边头像、合成。
 */
public class ImageUtils {

	/** 圆角图片，radius为圆角半径(px) */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int radius) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The rect is exactly the bitmap size, so the shader fills it one-to-one and the rounded
		// rect only trims the four corners.
		paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
		return output;
	}

	/**
	 * 模糊：对每个像素取半径radius内的平均值（先横向再纵向），返回新图
	 */
	public static Bitmap fastblur(Context context, Bitmap sentBitmap, int radius) {
		// The copy is mutable so setPixels can write into it; a radius below 1 returns that
		// unchanged copy, never the caller's bitmap.
		Bitmap bitmap = sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
		if (radius < 1) {
			return bitmap;
		}
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] pix = new int[w * h];
		bitmap.getPixels(pix, 0, w, 0, 0, w, h);
		int[] tmp = new int[w * h];
		boxBlur(pix, tmp, w, h, radius, 1, w);
		boxBlur(tmp, pix, h, w, radius, w, 1);
		bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/** 沿一个方向做均值模糊（滑动窗口）：lines条线，每条len个像素，线内步长step，线间步长lineStep */
	private static void boxBlur(int[] in, int[] out, int len, int lines, int r, int step, int lineStep) {
		for (int line = 0; line < lines; line++) {
			int base = line * lineStep;
			int a = 0, red = 0, g = 0, b = 0, n = 0;
			// Seeds the window for i = 0 with pixels 0..min(r, len-1); for len 5 and r 2 that is
			// pixels 0, 1 and 2, with n = 3.
			for (int k = 0; k <= Math.min(r, len - 1); k++) {
				int c = in[base + k * step];
				a += c >>> 24; red += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff; n++;
			}
			for (int i = 0; i < len; i++) {
				// Each channel is integer-divided by n, so fractions are truncated; alpha is read
				// with >>> so the top byte is not sign-extended.
				out[base + i * step] = (a / n) << 24 | (red / n) << 16 | (g / n) << 8 | (b / n);
				// After writing i, the window slides to i+1: pixel i+r+1 enters and i-r leaves.
				// With r = 2 at i = 0, add is 3 and drop is -2, so n goes from 3 to 4.
				int add = i + r + 1, drop = i - r;
				if (add < len) {
					int c = in[base + add * step];
					a += c >>> 24; red += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff; n++;
				}
				if (drop >= 0) {
					int c = in[base + drop * step];
					a -= c >>> 24; red -= (c >> 16) & 0xff; g -= (c >> 8) & 0xff; b -= c & 0xff; n--;
				}
			}
		}
	}

	/**
	 * 圆形头像加描边
	 * @param blur 是否先模糊头像
	 * @param size 输出边长(px), 不大于0时(视图还没布局)用原图的短边
	 * @param strokeWidth 描边宽度(px)
	 * @param strokeColor 描边颜色
	 */
	public static Bitmap createBitmapWithRoundFrame(boolean blur, Bitmap bitmap, int size, int strokeWidth, int strokeColor) {
		// The blur radius is fixed at 50. When size is not positive, the output uses the short
		// side of the original bitmap, which has the same size as the blurred copy.
		Bitmap src = blur ? fastblur(null, bitmap, 50) : bitmap;
		if (size <= 0) {
			size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		}
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		float half = size / 2f;
		// This filled circle, inset by strokeWidth, is the mask; SRC_IN then keeps bitmap pixels
		// only where the circle was drawn. The bitmap is stretched to size x size whatever its
		// aspect ratio.
		canvas.drawCircle(half, half, half - strokeWidth, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(src, null, new Rect(0, 0, size, size), paint);
		// The xfermode must be cleared before the ring, otherwise the ring would also be masked
		// and vanish outside the inner circle.
		paint.setXfermode(null);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokeWidth);
		paint.setColor(strokeColor);
		// The stroke is centered on half - strokeWidth/2, so it spans from the image edge to the
		// output edge. For example, size 100 and stroke 4 give an image circle of radius 46 and a
		// ring from 46 to 50.
		canvas.drawCircle(half, half, half - strokeWidth / 2f, paint);
		return output;
	}

	/** 把Drawable画成Bitmap，宽高为0时用其固有大小 */
	public static Bitmap convertDrawableToBitmap(Drawable drawable, int width, int height) {
		int w = width > 0 ? width : drawable.getIntrinsicWidth();
		int h = height > 0 ? height : drawable.getIntrinsicHeight();
		// Drawables without an intrinsic size report -1, and createBitmap needs sides of at least
		// 1, so each side is clamped to 1.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(w, 1), Math.max(h, 1), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	/** 合成：保留背景图中与形状图不透明部分重叠的区域 */
	public static Bitmap createFusionBitmap(Bitmap background, Bitmap shape) {
		Bitmap output = Bitmap.createBitmap(background.getWidth(), background.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas.drawBitmap(background, 0, 0, paint);
		// Drawn at the origin and unscaled, the shape multiplies the background's alpha by its
		// own, so background shows only where the shape is opaque; pixels outside the shape's
		// rectangle are not touched by this draw.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawBitmap(shape, 0, 0, paint);
		return output;
	}
}
