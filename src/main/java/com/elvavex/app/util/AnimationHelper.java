/*
 * Static helpers that start one-shot animations on a view, each running DURATION milliseconds.
 * Show methods set VISIBLE before the animation starts, and hide methods set GONE in an end
 * listener or on the last frame. expand and collapse change the layout height on every frame and
 * request layout, so neighbouring views move with them. The scale, translate and alpha animations
 * change only how the view is drawn.
 */
package com.elvavex.app.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

/**
 * Small view animations. Each one leaves the view in its end state: shown views are VISIBLE,
 * hidden ones GONE.
 */
public class AnimationHelper {

    /**
     * In milliseconds; changeIconAnim splits it into two halves of 150 ms each (300 / 2 with
     * integer division).
     */
    private static final int DURATION = 300;

    /**
     * Shrinks the text view away, swaps in the new text (an icon glyph or a label) and grows it
     * back.
     */
    public static void changeIconAnim(final TextView textView, final String text) {
        // The pivot is 0.5 of the view's own size on each axis, so the text shrinks toward its
        // middle.
        ScaleAnimation shrink = new ScaleAnimation(1f, 0f, 1f, 0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        shrink.setDuration(DURATION / 2);
        shrink.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // The text changes only while the view is scaled to nothing, so the swap is not
                // seen.
                textView.setText(text);
                ScaleAnimation grow = new ScaleAnimation(0f, 1f, 0f, 1f,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                grow.setDuration(DURATION / 2);
                textView.startAnimation(grow);
            }
        });
        textView.startAnimation(shrink);
    }

    /**
     * Shows the view, growing its height from 0 to its measured height.
     */
    public static void expand(final View view) {
        // Measured at most as wide as the parent and with unlimited height, so targetHeight is the
        // full height the content needs at that width. Before the parent is laid out its width is
        // 0, which leaves the measure no room.
        view.measure(View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = view.getMeasuredHeight();
        // Starting at 1 px means making the view VISIBLE does not draw it at full height before
        // the first frame.
        view.getLayoutParams().height = 1;
        view.setVisibility(View.VISIBLE);
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Before the last frame the height is a fraction of the target: targetHeight 200
                // at interpolatedTime 0.25 gives 50. At the last frame WRAP_CONTENT lets later
                // content changes resize the view.
                view.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                view.requestLayout();
            }

            // Reports that the animation changes the view's bounds and not only how it is drawn.
            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setDuration(DURATION);
        view.startAnimation(animation);
    }

    /**
     * Shrinks the view's height to 0, then hides it.
     */
    public static void collapse(final View view) {
        // Uses the last measured height, so a view that was never measured gives 0 and vanishes at
        // once.
        final int initialHeight = view.getMeasuredHeight();
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    view.setVisibility(View.GONE);
                    // Restored so that a later expand measures the content again.
                    view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    // For example, initialHeight 200 at interpolatedTime 0.25 gives 200 - 50 =
                    // 150.
                    view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setDuration(DURATION);
        view.startAnimation(animation);
    }

    /**
     * Shows the view sliding up from below its place.
     */
    public static void animateSlideToUp(View view) {
        view.setVisibility(View.VISIBLE);
        // Y runs from one full own height below (1f) to the laid-out place (0f), while X stays
        // put.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
        animation.setDuration(DURATION);
        view.startAnimation(animation);
    }

    /**
     * Slides the view down out of its place, then hides it.
     */
    public static void animateSlideDown(final View view) {
        // The view stays VISIBLE while it slides and is set GONE only at the end, so it is drawn
        // while moving.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
        animation.setDuration(DURATION);
        animation.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }
        });
        view.startAnimation(animation);
    }

    /**
     * VISIBLE is set first so the alpha animation from 0 to 1 has something to draw.
     */
    public static void fadeIn(View view) {
        view.setVisibility(View.VISIBLE);
        AlphaAnimation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(DURATION);
        view.startAnimation(animation);
    }

    /**
     * Fades the view out, then hides it.
     */
    public static void fadeOut(final View view) {
        AlphaAnimation animation = new AlphaAnimation(1f, 0f);
        animation.setDuration(DURATION);
        animation.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }
        });
        view.startAnimation(animation);
    }

    /**
     * Empty start and repeat callbacks let each listener above override only onAnimationEnd.
     */
    private abstract static class AnimationEndListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
}
