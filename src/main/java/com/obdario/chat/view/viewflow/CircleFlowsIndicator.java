/*
 * Draws a row of page-indicator circles for a MyViewFlows pager: one outline or filled circle per
 * page, plus a highlighted circle that slides between them as the pager scrolls. The host must
 * call setViewFlows before onScrolled, since onScrolled reads the flow's width and view count.
 * Each scroll makes the view visible and restarts a FadeTimerControl background countdown. When
 * the countdown finishes, a fade-out animation starts, and onAnimationEnd hides the view until the
 * next scroll.
 */
package com.obdario.chat.view.viewflow;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import yueliao.weiling.R;

public class CircleFlowsIndicator extends View implements MyFlowsIndicator, Animation.AnimationListener{
    // //////////////////////////////////////////////
    // Constructor
    // //////////////////////////////////////////////
	
    public CircleFlowsIndicator(Context context){
    	super(context);
    	
    	// Code-built indicators get white circles, with filled pages and an outlined current page;
    	// the attribute constructor uses the opposite styles by default.
    	initAllColors(Color.WHITE, Color.WHITE, STYLE_FILLS, STYLE_STROKES);
    }
    /**
     * Style values read from the activeType and inactiveType attributes; initAllColors treats any
     * other value as the default style for that paint.
     */
    private static final int STYLE_STROKES = 0;
    private static final int STYLE_FILLS = 1;

    public CircleFlowsIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleFlowIndicator);
        int activeType = typedArray.getInt(R.styleable.CircleFlowIndicator_activeType, STYLE_FILLS);
        int activeDefaultColor = Color.WHITE;
        int activeColor = typedArray.getColor(R.styleable.CircleFlowIndicator_activeColor, activeDefaultColor);

        int inactiveType = typedArray.getInt(R.styleable.CircleFlowIndicator_inactiveType, STYLE_STROKES);
        int inactiveDefaultColor = 0x44FFFFFF;
        int inactiveColor = typedArray.getColor(R.styleable.CircleFlowIndicator_inactiveColor, inactiveDefaultColor);

        m_radius = typedArray.getDimension(R.styleable.CircleFlowIndicator_radius, 4);
        // When no separation is given, the default is three radii from centre to centre, which
        // leaves one radius of space between circles.
        m_circleSeparation = typedArray.getDimension(R.styleable.CircleFlowIndicator_circleSeparation, (m_radius * 2) + m_radius);
        // Extra radius added only to the current-page circle, so it can draw slightly larger than
        // the page circles.
        m_activeRadius = typedArray.getDimension(R.styleable.CircleFlowIndicator_activeRadius, 0.5f);
        // A fade-out time of 0 or less turns the fade-out timer off entirely.
        m_fadeOutTime = typedArray.getInt(R.styleable.CircleFlowIndicator_fadeOut, 0);
        m_Centered = typedArray.getBoolean(R.styleable.CircleFlowIndicator_isCentered, false);

        initAllColors(activeColor, inactiveColor, activeType, inactiveType);
    }

    /**
     * Runs after the field initializers, so both Paint objects already exist even though they are
     * declared further down.
     */
    private void initAllColors(int activeColor, int inactiveColor, int activeType, int inactiveType) {

        // Inactive circles are outlined unless FILL style is requested explicitly.
        switch (inactiveType) {
            case STYLE_FILLS:
                m_PaintInactive.setStyle(Paint.Style.FILL);
                break;

            default:
                m_PaintInactive.setStyle(Paint.Style.STROKE);
                break;
        }
        m_PaintInactive.setColor(inactiveColor);

        // Active circles are filled unless STROKE style is requested explicitly.
        switch (activeType) {
            case STYLE_STROKES:
                m_PaintActive.setStyle(Paint.Style.STROKE);
                break;

            default:
                m_PaintActive.setStyle(Paint.Style.FILL);
                break;
        }
        m_PaintActive.setColor(activeColor);
    }

    // //////////////////////////////////////////////
    // Properties
    // //////////////////////////////////////////////
    private float m_radius = 4;
    private float m_circleSeparation = m_radius * 2 + m_radius;
    private float m_activeRadius = 0.5f;
    private int m_fadeOutTime = 0;
    private FadeTimerControl m_timer;
    private Animation m_animation;
    private MyViewFlows viewFlows;

    /**
     * Paint for the page circles; setStrokeColors changes its colour whatever its style.
     */
    private final Paint m_PaintInactive = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Paint for the current-page circle; setFillColors changes its colour whatever its style.
     */
    private final Paint m_PaintActive = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Scroll offset of the flow in pixels, wrapped to the flow's total width; onDraw turns it into
     * the active circle's position.
     */
    private int m_currentScroll = 0;
    private int m_flowWidth = 0;
    /**
     * Listener for the fade-out animation. It is public and can be replaced, but then
     * onAnimationEnd here no longer hides the view.
     */
    public Animation.AnimationListener m_animationListener = this;
    private boolean m_Centered = false;

    // //////////////////////////////////////////////
    // Public methods
    // //////////////////////////////////////////////

    @Override
    public void onSwitched(View view, int position) {
        // Nothing to transmit
    }

    @Override
    public void setViewFlows(MyViewFlows view) {
        resetTimers();

        viewFlows = view;

        // Caches the flow's width so onDraw can convert scroll pixels into circle spacing; a width
        // of 0 leaves the active circle at the first page.
        m_flowWidth = viewFlows.getWidth();

        invalidate();
    }

    @Override
    public void onScrolled(int horizontalOffset, int verticalOffset, int oldHorizontalOffset, int
        oldVerticalOffset) {
    	setVisibility(View.VISIBLE);
        resetTimers();
        m_flowWidth = viewFlows.getWidth();
        if(m_flowWidth*viewFlows.getViewsCount() != 0){
        	// Wraps the offset into one full cycle of pages. Example: width 100 and 3 views give
        	// 350 % 300 = 50, half a page past the first.
        	m_currentScroll = horizontalOffset % (m_flowWidth*viewFlows.getViewsCount());
        }else{
        	// A zero width or zero count would make the modulo divide by zero, so the raw offset
        	// is used instead.
        	m_currentScroll = horizontalOffset;
        }
        invalidate();
    }

    // //////////////////////////////////////////////
    // Helpers
    // //////////////////////////////////////////////

    /**
     * Determines the width of this view
     *
     * @param measureSpec A measureSpec packed into an int
     * @return The width of the view, honoring constraints from measureSpec
     */
    private int measureWidth(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            // We were told how big to be
            result = specSize;
        } else {
            // Measure the circles
        	int pageCount = 3;
            if(viewFlows != null){
            	pageCount = viewFlows.getViewsCount();
            }
            float temp = m_circleSeparation - (2 * m_radius);
            // Width is n circle diameters plus n-1 gaps plus padding plus 1. Example: radius 4,
            // separation 12, 3 pages gives 24 + 2*4 + 1 = 33 plus padding.
            result = (int) (getPaddingLeft() + getPaddingRight() + (pageCount * 2 * m_radius) + ((pageCount - 1) * (temp)) + 1);
            if (specMode == MeasureSpec.AT_MOST) {
                // Respect AT_MOST value if that was what is called for by
                // measureSpec
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    /**
     * Determines the height of this view
     *
     * @param measureSpec A measureSpec packed into an int
     * @return The height of the view, honoring constraints from measureSpec
     */
    private int measureHeightByY(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            // We were told how big to be
            result = specSize;
        } else {
            // Measure the height
            result = (int) (2 * m_radius + getPaddingTop() + getPaddingBottom() + 1);
            // Respect AT_MOST value if that was what is called for by
            // measureSpec
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeightByY(heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int pageCount = 3;
        if(viewFlows != null){
            pageCount = viewFlows.getViewsCount();
        }

        float radius = m_radius;
        float circleSeparation = m_circleSeparation;

        float centeringOffset = 0;
        float leftOffset = getPaddingLeft();
        float topOffset = getPaddingTop();

        for (int iLoop = 0; iLoop < pageCount; iLoop++) {
            // Circle i is centred at the left padding plus one radius plus i separations.
            canvas.drawCircle(leftOffset + radius + (iLoop * circleSeparation) + centeringOffset,
                    topOffset + radius, radius, m_PaintInactive);
        }

        float cx = 0;
        if (m_flowWidth != 0) // prevent division by zero
        	cx = m_currentScroll * circleSeparation / m_flowWidth;

        // Drawn after the page circles so the active circle sits on top of them.
        canvas.drawCircle(leftOffset + radius + cx + centeringOffset, topOffset + radius, radius + m_activeRadius, m_PaintActive);
    }

    public void setFillColors(int color){
    	m_PaintActive.setColor(color);
    	invalidate();
    }

    public void setStrokeColors(int color){
    	m_PaintInactive.setColor(color);
    	invalidate();
    }


    // //////////////////////////////////////////////
    // Fadeout media
    // //////////////////////////////////////////////

    private void resetTimers() {
        // A countdown that is still running is reset in place rather than replaced. Once one has
        // finished, a new task is started, because an AsyncTask can run only once.
        if (m_fadeOutTime > 0) {
            if (m_timer != null && m_timer._run) {
                m_timer.resetTimer();
            } else {
                m_timer = new FadeTimerControl();
                m_timer.execute();
            }
        }
    }

    /**
     * Background countdown that increments once per 1 ms sleep, so it takes at least m_fadeOutTime
     * milliseconds. It then starts the fade-out on the main thread.
     */
    private class FadeTimerControl extends AsyncTask<Void, Void, Void> {
        private int timer = 0;
        private boolean _run = true;

        public void resetTimer() {
            // Restarting from zero pushes the fade back by the full fade-out time after each
            // scroll.
            timer = 0;
        }

        @Override
        protected Void doInBackground(Void... params) {
            while (_run) {
                try {
                    Thread.sleep(1);
                    timer++;
                    // The count only stops on an exact match; resetTimer sets it back to 0, which
                    // keeps the match reachable.
                    if (timer == m_fadeOutTime) {
                        _run = false;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // onPostExecute runs on the main thread, where starting a view animation is allowed.
            m_animation = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);
            m_animation.setAnimationListener(m_animationListener);
            startAnimation(m_animation);
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Removes the indicator from layout once it has faded; onScrolled makes it visible again.
        setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
