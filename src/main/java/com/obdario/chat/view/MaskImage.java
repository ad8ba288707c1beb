/*
 * Draws a source bitmap cut to the alpha of a mask bitmap, both named by MaskImage layout
 * attributes, then lets ImageView draw its own content on top.
 */
package com.obdario.chat.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

import yueliao.weiling.R;

public class MaskImage extends ImageView{
	
	private int mImageSource=0;
	
	private int mMaskSource=0;
	
	private Bitmap original;
	
	private Bitmap mask;
	
	public MaskImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
				R.styleable.MaskImage, 0, 0);
		// Attribute indexes 0 and 1 of the MaskImage styleable; a missing attribute gives 0.
		mImageSource = typedArray.getResourceId(0, 0);
		mMaskSource = typedArray.getResourceId(1, 0);
		typedArray.recycle();
		
		// Both are decoded only here; the setters below change the stored IDs but not these
		// bitmaps.
		original = BitmapFactory.decodeResource(getResources(), mImageSource);
		mask = BitmapFactory.decodeResource(getResources(), mMaskSource);
	}

	
	
	public int getmImageSource() {
		return mImageSource;
	}



	public void setmImageSource(int mImageSource) {
		this.mImageSource = mImageSource;
	}



	public int getmMaskSource() {
		return mMaskSource;
	}



	public void setmMaskSource(int mMaskSource) {
		this.mMaskSource = mMaskSource;
	}



	@Override
	protected void onDraw(Canvas canvas) {
		
	    // Only original is decoded again when null; mask is not.
	    if (original == null) {
	        original = BitmapFactory.decodeResource(getResources(), mImageSource); 
	    }
	    
	    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	    // An offscreen layer makes DST_IN affect only this drawing, keeping original's pixels
	    // where the mask is opaque.
	    int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
	    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
	    canvas.drawBitmap(original, 0, 0, null);
	    canvas.drawBitmap(mask, 0, 0, paint);
	    paint.setXfermode(null);
	    canvas.restoreToCount(saveCount);
	
	    // Runs after the restore, so ImageView's drawable is drawn unmasked above the result.
	    super.onDraw(canvas);
	}

}
