/*
 * Each press cancels any running ripple and animates a new circle's radius outward from the touch
 * point while its alpha falls. Every animation frame invalidates the view, and dispatchDraw paints
 * the circle over the already drawn children for as long as the animator runs.
 */
package com.elvavex.app.util;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * A clickable container that draws a ripple spreading from the touch point over its children
 * when pressed.
 */
public class RippleView extends RelativeLayout {

    /**
     * Milliseconds for the circle to grow to full size.
     */
    private static final long RIPPLE_DURATION = 300;

    private final Paint ripplePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float rippleX;
    private float rippleY;
    private float rippleRadius;
    private ValueAnimator rippleAnimator;

    public RippleView(Context context) {
        super(context);
        init();
    }

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RippleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setWillNotDraw(false);
        // Being clickable makes super.onTouchEvent claim the gesture, so the later move and up
        // events still reach this view.
        setClickable(true);
        ripplePaint.setColor(Color.WHITE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the first finger down starts a ripple. A disabled view shows none but still passes
        // the event to super.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && isEnabled()) {
            startRipple(event.getX(), event.getY());
        }
        return super.onTouchEvent(event);
    }

    private void startRipple(float x, float y) {
        if (rippleAnimator != null) {
            // A new press stops the old animation, so only one circle is ever drawn.
            rippleAnimator.cancel();
        }
        rippleX = x;
        rippleY = y;
        // Grows until the circle covers the farthest corner.
        float maxRadius = (float) Math.hypot(Math.max(x, getWidth() - x), Math.max(y, getHeight() - y));
        // In a 100x60 view touched at (20,10) the farthest corner is 80 right and 50 down, so the
        // radius grows to hypot(80,50), about 94.3.
        rippleAnimator = ValueAnimator.ofFloat(0, maxRadius);
        rippleAnimator.setDuration(RIPPLE_DURATION);
        rippleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Alpha falls from 90 of 255 at the start to 0 at the end, so the last frame
                // leaves a fully transparent circle.
                rippleRadius = (Float) animation.getAnimatedValue();
                // Fades out as it spreads.
                ripplePaint.setAlpha((int) (90 * (1 - animation.getAnimatedFraction())));
                // Requests a redraw, which calls dispatchDraw with the new radius and alpha.
                invalidate();
            }
        });
        rippleAnimator.start();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawing after super places the circle above the children; once the animator stops, no
        // circle is drawn.
        if (rippleAnimator != null && rippleAnimator.isRunning()) {
            canvas.drawCircle(rippleX, rippleY, rippleRadius, ripplePaint);
        }
    }
}
