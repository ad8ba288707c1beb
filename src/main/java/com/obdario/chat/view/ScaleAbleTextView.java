package com.obdario.chat.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

/**
 * 编辑条目所使用的自定义textview
 * 由于我们的编辑内容展示的时候要和显示动画
 * 所以自己的设计了这个textview，用于拉伸。
 *
 */
public class ScaleAbleTextView extends TextView {

	/**
	 * 缩放因子
	 */
	private float factor = 1.0f;
	/**
	 * 单参构造函数
	 * @param context
	 */
	public ScaleAbleTextView(Context context) {
		super(context);
	}

	/**
	 * 有参构造函数
	 * @param context
	 * @param attrs
	 */
	public ScaleAbleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 获得当前缩放因
	 * @return
	 */
	public float getFactor() {
		return factor;
	}
	/**
	 * 设置当前缩放因子
	 * @param factor 缩放因子
	 */
	public void setFactor(float factor) {
		this.factor = factor;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		Log.d("chatview", "onDraw");
		canvas.concat(getMatrix(canvas.getMatrix(), this.getWidth(), this.getHeight()));
		super.onDraw(canvas);
		canvas.restore();
	}
	/**
	 * 通过缩放因子计算matrix
	 * @param matrix 初始matrix
	 * @param w 当前textview的宽度
	 * @param h  当前textview的高度
	 * @return
	 */
	public Matrix getMatrix(Matrix matrix,int w,int h){
		// Scales about the centre using integer halves. For example, w=101 puts the pivot at 50. A
		// factor of 1.0 leaves the size unchanged.
		matrix.setScale(factor, factor, w / 2, h / 2);
		return matrix;
	}
}
