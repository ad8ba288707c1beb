/*
 * Activity that decodes the image from the intent's data URI, optionally cuts a centred region of
 * the requested aspect ratio, scales it to the requested size and shows it. onCreate reads the
 * extras and builds mResult. Confirm calls save, which writes mResult as JPEG to the file at the
 * output URI's path and returns that URI. Cancel or any failure returns RESULT_CANCELED.
 */
package com.obdario.control.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import yueliao.weiling.R;

/**
 * 裁剪图片: 读入data中的图片, crop为true时从中间截取aspectX:aspectY的部分并缩放到outputX*outputY,
 * 否则整张缩小到outputX*outputY以内; 显示结果, 确认后以quality存为JPEG到output, 返回RESULT_OK
 * (data为output)。confirmBtnText可改确认按钮的文字。
 */
public class CropPhoto extends Activity {

	private Bitmap mResult;
	private Uri mOutput;
	private int mQuality;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.control_crop_photo);
		Intent intent = getIntent();
		mOutput = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		mQuality = intent.getIntExtra("quality", 85);
		// The crop extra may arrive as a Boolean or as the string "true"; any other value means no
		// crop.
		Object crop = intent.getExtras() == null ? null : intent.getExtras().get("crop");
		mResult = crop(intent.getData(), Boolean.TRUE.equals(crop) || "true".equals(crop),
				intent.getIntExtra("aspectX", 1), intent.getIntExtra("aspectY", 1),
				intent.getIntExtra("outputX", 0), intent.getIntExtra("outputY", 0));
		if (mResult == null || mOutput == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		((ImageView) findViewById(R.id.crop_image)).setImageBitmap(mResult);
		Button confirm = (Button) findViewById(R.id.crop_confirm);
		if (intent.getStringExtra("confirmBtnText") != null) {
			confirm.setText(intent.getStringExtra("confirmBtnText"));
		}
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		findViewById(R.id.crop_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	private void save() {
		try {
			FileOutputStream out = new FileOutputStream(mOutput.getPath());
			try {
				mResult.compress(Bitmap.CompressFormat.JPEG, mQuality, out);
			} finally {
				out.close();
			}
			setResult(RESULT_OK, new Intent().setData(mOutput));
		} catch (IOException e) {
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	/** null when the image can't be read */
	private Bitmap crop(Uri uri, boolean crop, int aspectX, int aspectY, int outputX, int outputY) {
		Bitmap source;
		try {
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			// With inJustDecodeBounds only the dimensions are read; the stream is reopened for the
			// real decode because the first one has been consumed.
			decode(uri, bounds);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 1;
			// 缩小读入, 但不小于输出的大小
			while (outputX > 0 && outputY > 0 && bounds.outWidth / (options.inSampleSize * 2) >= outputX
					&& bounds.outHeight / (options.inSampleSize * 2) >= outputY) {
				options.inSampleSize *= 2;
			}
			source = decode(uri, options);
		} catch (IOException e) {
			return null;
		}
		if (source == null) {
			return null;
		}
		int width = source.getWidth(), height = source.getHeight();
		int x = 0, y = 0;
		if (crop && aspectX > 0 && aspectY > 0) {
			// Trims the longer side: a 1000x750 image at 1:1 keeps width 750, starting at x = 125.
			if (width * aspectY > height * aspectX) {
				width = height * aspectX / aspectY;
				x = (source.getWidth() - width) / 2;
			} else {
				height = width * aspectY / aspectX;
				y = (source.getHeight() - height) / 2;
			}
		}
		int targetWidth = width, targetHeight = height;
		if (outputX > 0 && outputY > 0) {
			// When cropping, the part is scaled to fit the output box and may be enlarged (750 to
			// 500 is 0.667, giving 500x500); otherwise the scale is capped at 1, so the image only
			// shrinks.
			float scale = crop ? Math.min((float) outputX / width, (float) outputY / height)
					: Math.min(1f, Math.min((float) outputX / width, (float) outputY / height));
			// At least 1 pixel, since createScaledBitmap rejects a zero size.
			targetWidth = Math.max(1, Math.round(width * scale));
			targetHeight = Math.max(1, Math.round(height * scale));
		}
		Bitmap part = Bitmap.createBitmap(source, x, y, width, height);
		return Bitmap.createScaledBitmap(part, targetWidth, targetHeight, true);
	}

	private Bitmap decode(Uri uri, BitmapFactory.Options options) throws IOException {
		InputStream in = getContentResolver().openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}
}
