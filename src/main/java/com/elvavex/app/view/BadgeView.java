/*
 * The constructor styles the badge, hides it and gives it FrameLayout params. setTargetView must
 * run next to place it over a view, and setBadgeGravity and setBadgeMargin then edit those params
 * in place.
 */
package com.elvavex.app.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A round count badge laid over a target view. A count of 0 hides the badge.
 */
public class BadgeView extends TextView {

    public BadgeView(Context context) {
        super(context);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        setGravity(Gravity.CENTER);
        // The padding is only on the sides, so a one-digit count stays within the 18dp minimum
        // while a longer count stretches the badge into a pill.
        int padding = dipToPixels(5);
        setPadding(padding, 0, padding, 0);
        setMinWidth(dipToPixels(18));
        setMinHeight(dipToPixels(18));
        float radius = dipToPixels(9);
        // Each of the four corners takes an x and a y radius. A radius of half the 18dp minimum
        // height makes the ends fully round.
        float[] radii = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
        ShapeDrawable background = new ShapeDrawable(new RoundRectShape(radii, null, null));
        background.getPaint().setColor(Color.parseColor("#D32F2F"));
        setBackgroundDrawable(background);
        // Top-right gravity sets the default corner inside the container; the gravity and margin
        // setters cast back to this params type.
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP));
        // The badge stays hidden until a nonzero count is set.
        setVisibility(View.GONE);
    }

    private int dipToPixels(int dip) {
        // On a density of 2.0, 9dp becomes 18px; fractional results are truncated.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                getResources().getDisplayMetrics());
    }

    /**
     * Puts the target and this badge into a new FrameLayout that takes the target's place and
     * layout params in its parent.
     */
    public void setTargetView(View target) {
        // A view can have only one parent, so retargeting first takes the badge out of its old
        // container; that container and its target stay in place.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        // The target must already sit in a ViewGroup.
        ViewGroup parent = (ViewGroup) target.getParent();
        // The index is read before removal, so the container takes the target's exact slot.
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams params = target.getLayoutParams();
        parent.removeView(target);

        FrameLayout container = new FrameLayout(getContext());
        // The container takes the target's own params, so the parent lays it out as it laid out
        // the target.
        parent.addView(container, index, params);
        container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Added last, so the badge draws above the target, and it keeps the params set in the
        // constructor.
        container.addView(this);
    }

    public void setBadgeCount(int count) {
        setText(String.valueOf(count));
        // Only 0 hides the badge; negative counts are shown.
        setVisibility(count == 0 ? View.GONE : View.VISIBLE);
    }

    public void setBadgeGravity(int gravity) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.gravity = gravity;
        setLayoutParams(params);
    }

    /**
     * The margin is in dp and applies on all four sides.
     */
    public void setBadgeMargin(int dipMargin) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        int margin = dipToPixels(dipMargin);
        // For example, 4dp at density 2.0 gives 8px on every side, moving the badge in from the
        // corner its gravity names.
        params.setMargins(margin, margin, margin, margin);
        setLayoutParams(params);
    }
}
