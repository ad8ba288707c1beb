/*
 * Static file helpers for existence checks, directory creation, recursive deletion and empty-file
 * creation. SaveImamgeToNewPath also downsamples, scales, rotates and re-encodes an image as JPEG,
 * and uses createNewFile to prepare the target.
 */
package com.obdario.control.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.obdario.control.util.Size;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件与目录的基本操作
 */
public class MediaManagerBase {

	public static boolean CheckFileExists(String filePath) {
		return filePath != null && new File(filePath).exists();
	}

	/** 文件存在时返回其File对象，否则null */
	public static File GetCheckFileExistsObject(String filePath) {
		return CheckFileExists(filePath) ? new File(filePath) : null;
	}

	/** 创建目录（含上级目录），返回目录是否存在 */
	public static boolean CreatecCustomDir(String dirPath) {
		File dir = new File(dirPath);
		// mkdirs returns false when the directory already exists, so isDirectory is checked first
		// and that case counts as success.
		return dir.isDirectory() || dir.mkdirs();
	}

	public static boolean DeleteFile(String filePath) {
		return filePath != null && new File(filePath).delete();
	}

	/**
	 * 删除目录下的全部文件与子目录
	 * @param deleteSelf 是否同时删除该目录本身
	 */
	public static void DelAllFile(String dirPath, boolean deleteSelf) {
		if (dirPath == null) {
			return;
		}
		File dir = new File(dirPath);
		File[] files = dir.listFiles();
		if (files != null) {
			// Children are deleted first because File.delete fails on a non-empty directory.
			// listFiles is null for a missing or non-directory path, and failed deletes are
			// ignored.
			for (File f : files) {
				if (f.isDirectory()) {
					DelAllFile(f.getPath(), true);
				} else {
					f.delete();
				}
			}
		}
		if (deleteSelf) {
			dir.delete();
		}
	}

	/** 创建空文件（含上级目录），文件已存在时也返回true */
	public static boolean createNewFile(String filePath) {
		File file = new File(filePath);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		try {
			// createNewFile returns false for a file that already exists, hence the exists
			// fallback.
			return file.createNewFile() || file.exists();
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 把图片缩小到不超过maxSize，按degree旋转后以JPEG质量quality保存到新路径
	 * @return 是否保存成功
	 */
	public static boolean SaveImamgeToNewPath(String srcPath, String newPath, Size maxSize, int degree, int quality) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass reads only the dimensions; a zero or negative size means the file could
		// not be decoded.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return false;
		}
		int sample = 1;
		// Doubles the sample while both halved sides still reach the bound; e.g. 4000x3000 with a
		// 1000x1000 bound stops at 2, because 3000/4 is 750.
		while (opts.outWidth / (sample * 2) >= maxSize.Width && opts.outHeight / (sample * 2) >= maxSize.Height) {
			sample *= 2;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, opts);
		if (bitmap == null) {
			return false;
		}
		// Finishes the fit exactly. Continuing the example, the 2000x1500 decode gives min(1, 0.5,
		// 0.67) = 0.5, so 1000x750. The scale never exceeds 1, so small images are not enlarged.
		float scale = Math.min(1f, Math.min((float) maxSize.Width / bitmap.getWidth(), (float) maxSize.Height / bitmap.getHeight()));
		if (scale < 1f || degree != 0) {
			Matrix m = new Matrix();
			m.postScale(scale, scale);
			m.postRotate(degree);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
		}
		FileOutputStream out = null;
		try {
			createNewFile(newPath);
			out = new FileOutputStream(newPath);
			return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		} catch (IOException e) {
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
