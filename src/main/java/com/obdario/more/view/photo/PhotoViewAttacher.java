/*
 * Adds pinch zoom, drag and tap handling to an ImageView by registering itself as the view's touch
 * and layout listener. Placement is split across two matrices: mBaseMatrix fits the drawable into
 * the padded view, mSuppMatrix holds the user's zoom and pan, and applyMatrix pushes base followed
 * by supp. Touch events feed a ScaleGestureDetector and a GestureDetector, and after each scale or
 * scroll step checkBounds pulls the image back inside the view. Parent interception is switched
 * off while zoomed and switched back on at a horizontal edge, so an enclosing pager turns only
 * when the image cannot move further.
 */
package com.obdario.more.view.photo;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * 给ImageView加上缩放: 双指缩放(1到3倍), 放大后单指拖动, 单击回调。
 * 图片放大且没拖到左右边缘时, 不让外层ViewPager翻页
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {

    /**
     * Upper bound on the mSuppMatrix scale; the lower bound is 1, the fitted size.
     */
    private static final float MAX_SCALE = 3f;

    /**
     * 单击图片, x和y为点击处在图片上的相对位置(0到1)
     */
    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }

    private final ImageView mImageView;
    // 未缩放时的摆放
    private final Matrix mBaseMatrix = new Matrix();
    // 缩放和拖动
    private final Matrix mSuppMatrix = new Matrix();
    /**
     * Scratch matrix that getDisplayRect and applyMatrix both rebuild from base then supp, so it
     * carries no state between calls.
     */
    private final Matrix mDrawMatrix = new Matrix();
    /**
     * Buffer for Matrix.getValues in getScale.
     */
    private final float[] mValues = new float[9];
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;
    private ImageView.ScaleType mScaleType = ImageView.ScaleType.FIT_CENTER;
    private OnPhotoTapListener mPhotoTapListener;

    public PhotoViewAttacher(ImageView imageView) {
        mImageView = imageView;
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);
        mScaleDetector = new ScaleGestureDetector(imageView.getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        float scale = getScale();
                        // Clamps each step so the total supp scale stays within 1 to MAX_SCALE. At
                        // scale 2.5 a detector factor of 1.5 becomes min(3/2.5, 1.5) = 1.2 and
                        // ends exactly at 3. At scale 1.2 a factor of 0.5 becomes max(1/1.2, 0.5)
                        // ≈ 0.83 and ends at 1.
                        float factor = Math.max(1f / scale, Math.min(MAX_SCALE / scale, detector.getScaleFactor()));
                        // Scaling around the fingers' focus point keeps the spot under them fixed
                        // in view coordinates.
                        mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                        checkBounds();
                        applyMatrix();
                        return true;
                    }
                });
        mGestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // While two fingers are scaling, scroll events are swallowed so the pinch does not
                // also pan.
                if (mScaleDetector.isInProgress()) {
                    return true;
                }
                // GestureDetector distances are old position minus new position, so they are
                // negated to move the image with the finger.
                mSuppMatrix.postTranslate(-distanceX, -distanceY);
                boolean atEdge = checkBounds();
                applyMatrix();
                // 未放大或已到边缘时, 交给ViewPager翻页
                if (getScale() <= 1f || atEdge) {
                    // Only ever re-enables interception. The disallow set on ACTION_DOWN or
                    // ACTION_POINTER_DOWN stays while a zoomed drag has not reached an edge.
                    disallowParentIntercept(false);
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                RectF rect = getDisplayRect();
                if (mPhotoTapListener != null && rect != null) {
                    // Coordinates are fractions of the displayed image rect. A tap at x 300 on an
                    // image drawn from 100 to 500 gives 0.5; taps outside the image give values
                    // below 0 or above 1.
                    mPhotoTapListener.onPhotoTap(mImageView, (e.getX() - rect.left) / rect.width(),
                            (e.getY() - rect.top) / rect.height());
                }
                return true;
            }
        });
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        mPhotoTapListener = listener;
    }

    /** 只区分CENTER_CROP, 其余按FIT_CENTER摆放 */
    public void setScaleType(ImageView.ScaleType scaleType) {
        mScaleType = scaleType;
        // Changing the type also discards the current zoom, because update resets mSuppMatrix.
        update();
    }

    /** 换了图片或大小: 回到未缩放 */
    public void update() {
        // Zoom and pan are dropped first, so the new base placement is shown unscaled.
        mSuppMatrix.reset();
        updateBaseMatrix();
        applyMatrix();
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        if (mImageView.getDrawable() == null) {
            // Without a drawable no event is consumed, so the ImageView's own touch handling runs.
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // At the start of each gesture the parent may intercept only if the image is not
            // zoomed; onScroll can hand control back later.
            disallowParentIntercept(getScale() > 1f);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
            // A second finger always claims the gesture, so the parent cannot take over the pinch.
            disallowParentIntercept(true);
        }
        // The scale detector runs first, so isInProgress is already current when onScroll checks
        // it.
        mScaleDetector.onTouchEvent(ev);
        mGestureDetector.onTouchEvent(ev);
        // Consuming every event, ACTION_DOWN included, is what makes the later move and up events
        // reach this listener.
        return true;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only a change of width or height resets the placement; a move that keeps the size leaves
        // the zoom alone.
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            update();
        }
    }

    private void disallowParentIntercept(boolean disallow) {
        ViewParent parent = mImageView.getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallow);
        }
    }

    private float getScale() {
        mSuppMatrix.getValues(mValues);
        // Only supp is read, so 1 means the fitted size whatever the base matrix did. Scaling is
        // always uniform, so X alone is enough.
        return mValues[Matrix.MSCALE_X];
    }

    private int viewWidth() {
        // Padding is excluded so that fitting and bounds use the content area only.
        return mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
    }

    private int viewHeight() {
        return mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
    }

    private void updateBaseMatrix() {
        mBaseMatrix.reset();
        Drawable d = mImageView.getDrawable();
        // Leaves the base matrix as identity when there is no drawable, the drawable has no
        // intrinsic size, or the view is not laid out yet. onLayoutChange calls update again once
        // a size exists.
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0 || viewWidth() <= 0 || viewHeight() <= 0) {
            return;
        }
        float dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
        if (mScaleType == ImageView.ScaleType.CENTER_CROP) {
            // Cover scale. A 1000x800 view with a 500x500 drawable gives max(2, 1.6) = 2, a
            // 1000x1000 image shifted by (0, -100) so the overflow is split evenly.
            float scale = Math.max(viewWidth() / dw, viewHeight() / dh);
            mBaseMatrix.postScale(scale, scale);
            mBaseMatrix.postTranslate((viewWidth() - dw * scale) / 2f, (viewHeight() - dh * scale) / 2f);
        } else {
            // Fit and centre. The same 1000x800 view and 500x500 drawable give scale 1.6, an
            // 800x800 image offset by (100, 0).
            mBaseMatrix.setRectToRect(new RectF(0, 0, dw, dh), new RectF(0, 0, viewWidth(), viewHeight()),
                    Matrix.ScaleToFit.CENTER);
        }
    }

    private RectF getDisplayRect() {
        Drawable d = mImageView.getDrawable();
        if (d == null) {
            return null;
        }
        // Drawable bounds mapped into view coordinates through both matrices, for bounds checks
        // and tap mapping.
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        mDrawMatrix.mapRect(rect);
        return rect;
    }

    /**
     * 不让图片拖出视图: 比视图小的一边居中, 大的一边不留空白。
     * @return 水平方向是否被拦在边缘
     */
    private boolean checkBounds() {
        RectF rect = getDisplayRect();
        if (rect == null) {
            return false;
        }
        float dx = 0, dy = 0;
        if (rect.width() <= viewWidth()) {
            // Narrower than the view, so centre it. With view width 1000 and image width 800 at
            // left 50, dx = 100 - 50 = 50.
            dx = (viewWidth() - rect.width()) / 2f - rect.left;
        } else if (rect.left > 0) {
            // Wider than the view: close a gap on the left, or on the right in the next branch, so
            // no background shows.
            dx = -rect.left;
        } else if (rect.right < viewWidth()) {
            dx = viewWidth() - rect.right;
        }
        if (rect.height() <= viewHeight()) {
            dy = (viewHeight() - rect.height()) / 2f - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < viewHeight()) {
            dy = viewHeight() - rect.bottom;
        }
        // The correction goes into mSuppMatrix, so it stays in effect for later gestures.
        mSuppMatrix.postTranslate(dx, dy);
        // True whenever a horizontal correction was made. After a drag this means the image was
        // pushed against a left or right edge, and onScroll then lets the pager turn.
        return dx != 0;
    }

    private void applyMatrix() {
        // Base first, then supp, so the user's zoom and pan act in view coordinates on the already
        // fitted image.
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        mImageView.setImageMatrix(mDrawMatrix);
    }
}
