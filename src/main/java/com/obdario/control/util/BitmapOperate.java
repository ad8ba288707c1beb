/*
 * Static bitmap helpers: a null/recycled check, wrapping in a drawable, file decoding, and
 * cropping to a circle or to rounded corners. The cropping methods return new bitmaps and leave
 * the source alone unless asked to recycle it.
 */
package com.obdario.control.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Matrix;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.obdario.common.util.ImageUtils;
import com.obdario.control.init.AppSetting;

/**
 * 位图操作
 */
public class BitmapOperate {

	/** null或已回收时为true */
	public static boolean checkBitmapIsNULL(Bitmap bitmap) {
		return bitmap == null || bitmap.isRecycled();
	}

	public static Drawable bitmapToDrawable(Bitmap bitmap) {
		// Uses the application's Resources so the drawable gets the device density.
		return new BitmapDrawable(AppSetting.ThisApplication.getResources(), bitmap);
	}

	/** 读取图片文件，失败时为null */
	public static Bitmap GetBitmap(String path) {
		return path == null ? null : BitmapFactory.decodeFile(path);
	}

	/** 从中间取最大的正方形剪成圆形 */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		// ARGB_8888 keeps the area outside the circle transparent.
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		Matrix m = new Matrix();
		// Shifts the shader so the centered square lands at the origin; e.g. 300x200 gives size
		// 200 and an offset of -50,0, which shows source columns 50 to 250.
		m.setTranslate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
		shader.setLocalMatrix(m);
		paint.setShader(shader);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		return output;
	}

	/**
	 * 圆角图片
	 * @param recycleSource 是否回收原图
	 */
	public static Bitmap getRoundedBitmap(Bitmap bitmap, int radius, boolean recycleSource) {
		Bitmap output = ImageUtils.getRoundedCornerBitmap(bitmap, radius);
		// The identity check avoids recycling a bitmap that is also being returned.
		if (recycleSource && output != bitmap) {
			bitmap.recycle();
		}
		return output;
	}
}
