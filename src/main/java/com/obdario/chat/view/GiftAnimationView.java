/*
 * Animates a burst of copies of one bitmap that rise from below the view (send) or fall from above
 * it (receive), each copy with its own size, drift and spin, over a four-second ValueAnimator.
 * start() builds the flakes from the view's current size and restarts the animator. On each frame
 * the update listener moves every flake by its speed times the wall-clock seconds since the last
 * frame and invalidates; onDraw then draws each flake still on screen. Scaled bitmaps are cached
 * by width in mBitmapMap and shared between flakes, and the AnimationListener is told when the
 * animator ends.
 */
package com.obdario.chat.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.View;

import com.obdario.control.util.MyRingAudio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class GiftAnimationView extends View {

    /**
     * Flake data structure; contains position and motion information for
     * a single snowflake
     */
    public static class Flake {
    	// current X and Y values
        float x, y;
        // speed in pixels per second
        float speed;
        // translation speed
        float translateSpeed;
        // rotation in degrees
        float rotation;
        // rotation speed in degrees per second
        float rotationSpeed;
        int width, height;
        // The scaled bitmap drawn for this flake
        Bitmap bitmap;

        // Static factory method to generate a new flake based on the given parameters.
        static Flake createFlake(boolean send, float xRange, float yRange, int numFlakes,
        		Bitmap originalBitmap, HashMap<Integer, Bitmap> bitmapMap) {
            	Flake flake = new Flake();
            	return flake.init(send, xRange, yRange, numFlakes, originalBitmap, bitmapMap);
        }

        Flake init(boolean send, float xRange, float yRange, int numFlakes,
        		   Bitmap originalBitmap, HashMap<Integer, Bitmap> bitmapMap) {
            Random random = new Random();
            // Width is random in [100, original width), and height keeps the aspect ratio: for a
            // 200x300 original, width 150 gives height 225.
            width = 100 + random.nextInt(originalBitmap.getWidth() - 100);
            float hwRatio = (float) originalBitmap.getHeight()/originalBitmap.getWidth();
            height = (int) (width * hwRatio);
            // x lies in [0, xRange - width). If the view has not been laid out, xRange is 0 and
            // nextInt gets a negative bound, which throws.
            x = random.nextInt((int) xRange - width);
            if (send) {
            	// Send flakes start below the bottom edge, staggered up to numFlakes heights
            	// apart; receive flakes start the same distance above the top edge.
            	y = height + random.nextInt(height * numFlakes) + yRange;
            } else {
            	y = -(height + random.nextInt(height * numFlakes));
            }
            translateSpeed = (250 - random.nextInt(500));
            // minSpeed covers the travel distance in about four seconds. For receive with y = -500
            // and yRange = 1000, minSpeed is 375 px/s, speed lies in [375, 412), and 4 s at 375
            // px/s covers 1500 px.
            int minSpeed = send ? (int) ((Math.abs(y) + height)/4f) : (int) ((Math.abs(y) + yRange)/4f);
            int maxSpeed = (int) (minSpeed * 1.1f);
            speed = random.nextInt(maxSpeed - minSpeed) + minSpeed;
            // Initial tilt lies in -45..44 degrees and spin in -60..29 degrees per second.
            rotation = random.nextInt(90) - 45;
            rotationSpeed = random.nextInt(90) - 60;
            // Keyed by width only; height always comes from the same droid, so equal widths need
            // identical scaled bitmaps.
            bitmap = bitmapMap.get(width);
            if (bitmap == null) {
                bitmap = Bitmap.createScaledBitmap(originalBitmap, width, height, true);
                bitmapMap.put(width, bitmap);
            }
            return this;
        }

    }

    private static final float DEFAULT_ANIMATION_DURATION = 4f;
    /**
     * Caps the flake count given to the constructor.
     */
    private static final int MAX_FLAKE_NUMBER = 100;

    // Scaled flake bitmaps, cached by width
    HashMap<Integer, Bitmap> mBitmapMap = new HashMap<Integer, Bitmap>();

    private AnimationListener animationListener;

    Bitmap droid;
    public interface AnimationListener {
        void onAnimationEnd();
    }

    int numFlakes = 0;

    boolean send = true;

    public void setAnimationListener(AnimationListener animationListener) {
        this.animationListener = animationListener;
    }

    /**
     * Wall-clock time of the previous frame; start() resets it so the first frame moves flakes
     * only slightly.
     */
    long prevTime;
    public void start() {
        addFlakes();
        prevTime = System.currentTimeMillis();
        // Cancelling first lets a second start() restart an animation that is already running.
        animator.cancel();
        animator.start();
    }

    public void stop() {
        animator.cancel();
    }

    public GiftAnimationView(Context context, Bitmap bitmap, int number, boolean send) {
        super(context);

        droid = bitmap;
        numFlakes = Math.min(MAX_FLAKE_NUMBER, number);
        this.send = send;

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            // Created once per view, so the sound plays at most once per GiftAnimationView, even
            // across repeated start() calls.
            boolean played = false;
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // With ten or more flakes, sound 51 plays on the first frame. Otherwise a
                // direction-dependent sound plays once 1500 ms have passed.
                if (numFlakes >= 10 && !played) {
                    MyRingAudio.instance().imMessagePlay(51, 1);
                    played = true;
                }
                if (animation.getCurrentPlayTime() >= 1500 && !played) {
                    MyRingAudio.instance().imMessagePlay(!GiftAnimationView.this.send ? 4 : 5, 1);
                    played = true;
                }
                long nowTime = System.currentTimeMillis();
                // A 16 ms frame gives 0.016 s, so a flake moving at 400 px/s advances 6.4 px.
                float secs = (nowTime - prevTime) / 1000f;
                prevTime = nowTime;
                for (int i = 0; i < numFlakes; ++i) {
                    Flake flake = flakes.get(i);
                    if (GiftAnimationView.this.send) {
                        flake.y -= flake.speed * secs;
                        // Flakes already past the edge they are heading for stop updating; only
                        // flakes still in flight drift and spin.
                        if (flake.y + flake.height < 0) {
                            continue;
                        }
                    } else {
                        flake.y += flake.speed * secs;
                        if (flake.y > getHeight()) {
                            continue;
                        }
                    }
                    flake.x += flake.translateSpeed * secs;
                    flake.rotation += flake.rotationSpeed * secs;
                }
                invalidate();
            }
        });
        animator.setDuration((long) (DEFAULT_ANIMATION_DURATION * 1000));
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (animationListener != null) {
                    animationListener.onAnimationEnd();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    // Flake objects, created on each start()
    ArrayList<Flake> flakes = new ArrayList<Flake>();;
    ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
    Matrix m = new Matrix();

    Paint mPaint;

    void addFlakes() {
        flakes.clear();
        for (int i = 0; i < numFlakes; ++i) {
            // The stagger count is capped at 10 heights, however many flakes there are.
            flakes.add(Flake.createFlake(send, getWidth(), getHeight(), Math.min(10, numFlakes), droid, mBitmapMap));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
    	super.onDraw(canvas);
        // Nothing is drawn before the first start().
        if (flakes.isEmpty()) {
            return;
        }
        for (int i = 0; i < numFlakes; ++i) {
            Flake flake = flakes.get(i);
            if (send) {
            	// Flakes fully outside the view are skipped; for send the test uses the top edge,
            	// for receive the bottom edge.
            	if ((flake.y + flake.height < 0) || (flake.x > getWidth()) || (flake.x < (-flake.width))) {
            		continue;
            	}
            } else {
            	if ((flake.y > getHeight()) || (flake.x > getWidth()) || (flake.x < (-flake.width))) {
            		continue;
            	}
            }
            // Moves the flake's centre to the origin, rotates it, then places that centre at (x +
            // width/2, y + height/2), so each flake spins about its own centre.
            m.setTranslate(-flake.width/2, -flake.height/2);
            m.postRotate(flake.rotation);
            m.postTranslate(flake.width/2+flake.x, flake.height/2+flake.y);
            canvas.drawBitmap(flake.bitmap, m, mPaint);
        }
    }
}
