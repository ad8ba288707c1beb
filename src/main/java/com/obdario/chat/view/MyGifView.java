/*
 * Plays a GIF resource by decoding it into a Movie and redrawing it over and over. setResId
 * decodes only when the new id differs from the current one. onDraw picks the frame time from the
 * time elapsed since the first draw, modulo the movie length, and invalidates the view to schedule
 * the next frame.
 */
package com.obdario.chat.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class MyGifView extends View {

    private Movie movie;
    private long movieStart;
    private int  resId = 0;
    private int  oldResId = 0;
    
	public MyGifView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}
	public int getResId() {
		return resId;
	}
	public void setResId(int resId) {
		this.oldResId = this.resId;
		this.resId = resId;
		
		if (this.oldResId != this.resId) {
			movie = Movie.decodeStream(getResources().openRawResource(this.resId));
		}
	}
	@Override
	protected void onDraw(Canvas canvas) {
		if (movie != null) {
			long curTime = SystemClock.uptimeMillis();
            if (movieStart == 0) {
                movieStart = curTime;
            }
			if (movie != null) {
                int duraction = movie.duration();
                // Example: 1500 ms after the first draw of a 1000 ms movie, the frame time is 500.
                // A zero duration keeps the time at 0 and avoids a modulo by zero.
                int relTime = duraction == 0 ? 0 : (int)((curTime - movieStart) % duraction);
                movie.setTime(relTime);
                movie.draw(canvas, 0, 0); 
                this.invalidate();
            }
		}
		super.onDraw(canvas);
	}
}
