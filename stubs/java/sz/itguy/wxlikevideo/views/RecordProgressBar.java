/*
 * Stand-in for the record progress bar of the sz.itguy video recorder library (outside code that
 * can't be had): a bar that shrinks from both ends over the running time; red while the
 * recording would be cancelled.
 */
package sz.itguy.wxlikevideo.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class RecordProgressBar extends View {

	private final Paint mPaint = new Paint();
	private long mRunningTime = 10000;
	private long mStartTime = -1;
	private boolean mCancel;

	public RecordProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** @param seconds how long the bar runs */
	public void setRunningTime(int seconds) {
		mRunningTime = seconds * 1000L;
	}

	public void start() {
		mStartTime = SystemClock.uptimeMillis();
		mCancel = false;
		invalidate();
	}

	public void cancel() {
		mCancel = true;
		invalidate();
	}

	public void resumeRunning() {
		mCancel = false;
		invalidate();
	}

	public void stop() {
		mStartTime = -1;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mStartTime < 0) {
			return;
		}
		float left = Math.min(1f, (SystemClock.uptimeMillis() - mStartTime) / (float) mRunningTime);
		float margin = getWidth() * left / 2;
		mPaint.setColor(mCancel ? Color.RED : Color.GREEN);
		canvas.drawRect(margin, 0, getWidth() - margin, getHeight(), mPaint);
		if (left < 1f) {
			postInvalidateOnAnimation();
		}
	}
}
