/*
 * Image view whose drawing is always driven by PhotoViewAttacher. The view itself stays in MATRIX
 * mode, while scale-type requests and new drawables go to the attacher, which rebuilds the image
 * matrix and handles touch.
 */
package com.obdario.more.view.photo;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 可缩放的图片: 双指缩放, 放大后拖动, 单击回调(见PhotoViewAttacher)。
 * setScaleType只决定图片未缩放时的摆放(FIT_CENTER或CENTER_CROP)
 */
public class PhotoView extends ImageView {

    private PhotoViewAttacher mAttacher;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The attacher places the image through setImageMatrix, which ImageView applies only in
        // MATRIX mode, so this mode is set on super directly.
        super.setScaleType(ScaleType.MATRIX);
        mAttacher = new PhotoViewAttacher(this);
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // ImageView的构造函数也会调用这里, 那时还没有mAttacher
        if (mAttacher != null) {
            // super is never called here, so ImageView stays in MATRIX mode and the type only
            // changes how the attacher places the unzoomed image.
            mAttacher.setScaleType(scaleType);
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The ImageView constructor can set a drawable from attributes before mAttacher exists.
        // Otherwise update drops any zoom for the new image.
        if (mAttacher != null) {
            mAttacher.update();
        }
    }

    public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
        mAttacher.setOnPhotoTapListener(listener);
    }
}
