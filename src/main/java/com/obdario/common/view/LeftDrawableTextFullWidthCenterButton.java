package com.obdario.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;

/**
 * 左边带Icon的Button(模拟Icon和Text整体居中).
 */
public class LeftDrawableTextFullWidthCenterButton extends Button {
    public LeftDrawableTextFullWidthCenterButton(Context context) {
        this(context, null);
    }

    public LeftDrawableTextFullWidthCenterButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LeftDrawableTextFullWidthCenterButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Left gravity is required: the offset computed in onDraw assumes the icon starts at the
        // left edge.
        setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        setCompoundDrawablePadding(0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable[] drawables = getCompoundDrawables();
        Drawable drawableLeft = drawables[0];
        int drawableLeftWidth = 0;
        if (drawableLeft != null) {
            drawableLeftWidth = drawableLeft.getIntrinsicWidth();
        }

        // 求当前显示文字宽度  
        int textWidth = (int) getPaint().measureText(getText().toString());
        // With width 400, icon 40 and text 100, offset = (400-40-100)/2 = 130, so the icon and
        // the text are centered together.
        canvas.save();
        canvas.translate((getWidth() - drawableLeftWidth - textWidth) / 2, 0);

        super.onDraw(canvas);
        canvas.restore();
    }
}
