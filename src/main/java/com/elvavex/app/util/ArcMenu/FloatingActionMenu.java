/*
 * Radial menu that moves its sub-action views into one container when it opens and takes them out
 * again when it closes. open places each view on the arc around the attached view's on-screen
 * centre, using top-left margins in a copied FrameLayout.LayoutParams. It then animates
 * translation, scale and alpha out from that centre with NineOldAndroids animators, and close
 * animates them back and removes them at the end. The open flag is flipped before any animation
 * starts, and runningAnimation is cancelled on every change, so quick taps never run two
 * animations on the same views.
 */
package com.elvavex.app.util.ArcMenu;

import android.app.Activity;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

import com.elvavex.app.util.ArcMenu.animation.NineOldHelper;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A radial menu. Tapping the attached view opens the sub-action views on an arc around its
 * centre, from startAngle to endAngle (degrees, clockwise from the 3 o'clock direction, so -90 is
 * straight up) at the given radius; tapping it again closes them. The sub-actions fly out of and
 * back into the centre of the attached view.
 */
public class FloatingActionMenu {

    /**
     * In milliseconds, for both the open and close animations.
     */
    private static final long DURATION = 300;

    private final Activity activity;
    private final View mainActionView;
    private final int startAngle;
    private final int endAngle;
    private final int radius;
    /**
     * The Builder's own list, not a copy; the same views move into the container on each open and
     * out on each close.
     */
    private final List<View> subActionViews;
    private final boolean systemOverlay;
    /**
     * Flipped at the start of open and close, before any animation, so isOpen reports the new
     * state while an animation still runs.
     */
    private boolean open = false;
    /**
     * The animation in progress, if any; it is cancelled before each open or close.
     */
    private AnimatorSet runningAnimation;
    private MenuStateChangeListener stateChangeListener;

    public interface MenuStateChangeListener {
        void onMenuOpened(FloatingActionMenu menu);

        void onMenuClosed(FloatingActionMenu menu);
    }

    public FloatingActionMenu(Activity activity, View mainActionView, int startAngle, int endAngle, int radius,
                              List<View> subActionViews, boolean systemOverlay) {
        this.activity = activity;
        this.mainActionView = mainActionView;
        this.startAngle = startAngle;
        this.endAngle = endAngle;
        this.radius = radius;
        this.subActionViews = subActionViews;
        this.systemOverlay = systemOverlay;
        // Replaces any click listener already set on mainActionView.
        mainActionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle(true);
            }
        });
    }

    public void setStateChangeListener(MenuStateChangeListener listener) {
        this.stateChangeListener = listener;
    }

    public boolean isOpen() {
        return open;
    }

    /**
     * Called only from the click listener, always with animated true.
     */
    private void toggle(boolean animated) {
        if (open) {
            close(animated);
        } else {
            open(animated);
        }
    }

    /**
     * The views are laid over the activity's content, or over the whole window (decor view) with
     * the system overlay on.
     */
    private ViewGroup getContainer() {
        if (systemOverlay) {
            return (ViewGroup) activity.getWindow().getDecorView();
        }
        return (ViewGroup) activity.findViewById(android.R.id.content);
    }

    /**
     * Centre of the attached view in the container's coordinates.
     */
    private Point getCenter(ViewGroup container) {
        // Both positions are on screen, so subtracting them gives the offset inside the container
        // whatever the nesting. For example, the view at (300, 900) with size 100x100 and the
        // container at (0, 75) give the centre (350, 875).
        int[] main = new int[2];
        int[] parent = new int[2];
        mainActionView.getLocationOnScreen(main);
        container.getLocationOnScreen(parent);
        return new Point(main[0] - parent[0] + mainActionView.getWidth() / 2,
                main[1] - parent[1] + mainActionView.getHeight() / 2);
    }

    private void open(boolean animated) {
        if (open) {
            return;
        }
        open = true;
        cancelRunningAnimation();
        ViewGroup container = getContainer();
        Point center = getCenter(container);
        int count = subActionViews.size();
        // A full circle spreads the items over count gaps, an arc over count - 1, so both ends
        // get an item.
        int gaps = Math.abs(endAngle - startAngle) >= 360 || count == 1 ? count : count - 1;
        List<Animator> animators = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            View view = subActionViews.get(i);
            // Measured with no constraints to get the natural size, which is needed to centre the
            // view on its arc point before layout.
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int width = view.getMeasuredWidth();
            int height = view.getMeasuredHeight();
            // With the defaults 180 to 270 and 3 items, gaps is 2 and the angles are 180, 225 and
            // 270. A full circle from 0 to 360 with 4 items has 4 gaps and the angles 0, 90, 180
            // and 270, so 360 does not repeat 0.
            double angle = Math.toRadians(startAngle + (gaps == 0 ? 0 : (endAngle - startAngle) * i / (double) gaps));
            // Screen y grows downward, so 90 lies below the centre and 270 above it. For example,
            // radius 100 at 225 degrees gives the offset (-71, -71), which is up and to the left.
            int x = center.x + (int) Math.round(radius * Math.cos(angle));
            int y = center.y + (int) Math.round(radius * Math.sin(angle));

            ViewGroup.LayoutParams current = view.getLayoutParams();
            // Changes a copy, so the view's own params object is left as it was.
            FrameLayout.LayoutParams params = current instanceof FrameLayout.LayoutParams
                    ? new FrameLayout.LayoutParams((FrameLayout.LayoutParams) current)
                    : current != null
                    ? new FrameLayout.LayoutParams(current)
                    : new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Top-left gravity makes the margins absolute offsets, so the view's centre lands on
            // (x, y). For example, a 40x40 view at (279, 804) gets the margins (259, 784).
            params.gravity = Gravity.TOP | Gravity.LEFT;
            params.setMargins(x - width / 2, y - height / 2, 0, 0);
            // A view can have only one parent, and addView throws if the child still has one.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            container.addView(view, params);

            Object target = NineOldHelper.getRealTarget(view);
            if (animated) {
                // Each view starts at the centre (offset center minus position) at scale 0 and
                // fully transparent, then moves to its arc place. For example, center.x 350 and x
                // 279 give a starting translationX of 71.
                animators.add(ObjectAnimator.ofFloat(target, "translationX", center.x - x, 0));
                animators.add(ObjectAnimator.ofFloat(target, "translationY", center.y - y, 0));
                animators.add(ObjectAnimator.ofFloat(target, "scaleX", 0, 1));
                animators.add(ObjectAnimator.ofFloat(target, "scaleY", 0, 1));
                animators.add(ObjectAnimator.ofFloat(target, "alpha", 0, 1));
            }
        }
        // Without animation no set is stored, so runningAnimation stays null after the cancel
        // above.
        if (animated) {
            runningAnimation = new AnimatorSet();
            runningAnimation.playTogether(animators);
            runningAnimation.setDuration(DURATION);
            runningAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
            runningAnimation.start();
        }
        // The listener hears about the open at once, while the animation is only starting.
        if (stateChangeListener != null) {
            stateChangeListener.onMenuOpened(this);
        }
    }

    /**
     * Does nothing while closed. Animated, the sub-actions fly back to the centre and are removed
     * at the end.
     */
    public void close(boolean animated) {
        if (!open) {
            return;
        }
        open = false;
        // Cancelling an opening animation here leaves the views part way, and the closing
        // animators below restart from translation 0 and scale 1.
        cancelRunningAnimation();
        if (animated) {
            ViewGroup container = getContainer();
            Point center = getCenter(container);
            List<Animator> animators = new ArrayList<>();
            for (View view : subActionViews) {
                // The cast holds because open gave each view FrameLayout.LayoutParams. dx and dy
                // lead from the view's centre (margin plus half its measured size) back to the
                // attached view's centre.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
                float dx = center.x - (params.leftMargin + view.getMeasuredWidth() / 2);
                float dy = center.y - (params.topMargin + view.getMeasuredHeight() / 2);
                Object target = NineOldHelper.getRealTarget(view);
                animators.add(ObjectAnimator.ofFloat(target, "translationX", 0, dx));
                animators.add(ObjectAnimator.ofFloat(target, "translationY", 0, dy));
                animators.add(ObjectAnimator.ofFloat(target, "scaleX", 1, 0));
                animators.add(ObjectAnimator.ofFloat(target, "scaleY", 1, 0));
                animators.add(ObjectAnimator.ofFloat(target, "alpha", 1, 0));
            }
            final AnimatorSet closing = new AnimatorSet();
            closing.playTogether(animators);
            closing.setDuration(DURATION);
            closing.setInterpolator(new AccelerateDecelerateInterpolator());
            // The views stay in the container until this end callback, so they can be seen flying
            // back.
            closing.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    removeSubActionViews();
                }
            });
            runningAnimation = closing;
            closing.start();
        } else {
            // Without animation the views are taken out at once.
            removeSubActionViews();
        }
        // As with opening, the listener is told before the closing animation finishes.
        if (stateChangeListener != null) {
            stateChangeListener.onMenuClosed(this);
        }
    }

    private void cancelRunningAnimation() {
        if (runningAnimation != null) {
            // The field is cleared before cancel, so anything the cancel callbacks run sees no
            // running animation.
            AnimatorSet animation = runningAnimation;
            runningAnimation = null;
            animation.cancel();
        }
    }

    /**
     * Also runs when a cancelled closing animation ends; a menu that has opened again keeps its
     * views then. Removed views get their normal size, place and opacity back for the next open.
     */
    private void removeSubActionViews() {
        if (open) {
            return;
        }
        for (View view : subActionViews) {
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            ViewHelper.setTranslationX(view, 0);
            ViewHelper.setTranslationY(view, 0);
            ViewHelper.setScaleX(view, 1);
            ViewHelper.setScaleY(view, 1);
            ViewHelper.setAlpha(view, 1);
        }
    }

    /**
     * The default arc runs from 180 to 270, from the left side to straight up, which covers the
     * upper-left quarter.
     */
    public static class Builder {

        private Activity activity;
        private int startAngle = 180;
        private int endAngle = 270;
        private int radius;
        private View actionView;
        private List<View> subActionViews = new ArrayList<>();
        private boolean systemOverlay = false;

        public Builder(Activity activity) {
            this.activity = activity;
            // 100 dp in pixels; for example, density 2.0 gives 200 px.
            this.radius = (int) (100 * activity.getResources().getDisplayMetrics().density);
        }

        public Builder setStartAngle(int startAngle) {
            this.startAngle = startAngle;
            return this;
        }

        public Builder setEndAngle(int endAngle) {
            this.endAngle = endAngle;
            return this;
        }

        /**
         * In pixels.
         */
        public Builder setRadius(int radius) {
            this.radius = radius;
            return this;
        }

        /**
         * Views take their places along the arc from startAngle to endAngle in the order they are
         * added.
         */
        public Builder addSubActionView(View subActionView) {
            subActionViews.add(subActionView);
            return this;
        }

        /**
         * Needed before build: the constructor calls setOnClickListener on this view, so without
         * it build throws NullPointerException.
         */
        public Builder attachTo(View actionView) {
            this.actionView = actionView;
            return this;
        }

        public Builder setSystemOverlay(boolean systemOverlay) {
            this.systemOverlay = systemOverlay;
            return this;
        }

        /**
         * The menu shares this builder's list, so views added after build also join the menu.
         */
        public FloatingActionMenu build() {
            return new FloatingActionMenu(activity, actionView, startAngle, endAngle, radius, subActionViews, systemOverlay);
        }
    }
}
