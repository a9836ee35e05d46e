/*
 * Builds ten tappable numbered cells in a horizontal row and colours their backgrounds from one
 * int, rating. A tap and setRating both clamp and store the value and call showRating, which
 * repaints every cell; only a tap notifies the listener.
 */
package com.elvavex.app.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import lib.elvavexAssets.customui.widget.PersianTextView;

/**
 * A row of ten numbered circles for picking a rating from 1 to 10; 0 means none is picked.
 * Tapping circle n sets the rating to n, fills circles 1..n and tells the listener.
 */
public class ElvavexRatingBar extends LinearLayout {

    public static final int MAX_RATING = 10;

    private static final int COLOR_PICKED = Color.parseColor("#F57C00");
    private static final int COLOR_EMPTY = Color.parseColor("#BDBDBD");

    private int rating = 0;
    private RatingListener listener;

    public interface RatingListener {
        void onRatePicked(ElvavexRatingBar ratingBar);
    }

    public ElvavexRatingBar(Context context) {
        super(context);
        init(context);
    }

    public ElvavexRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // Two dp converted to pixels; used as each cell's margin and, times three, as its top and
        // bottom padding.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        for (int i = 1; i <= MAX_RATING; i++) {
            // Copied to a final local so each click listener keeps its own number while the loop
            // variable moves on.
            final int value = i;
            PersianTextView cell = new PersianTextView(context);
            cell.setGravity(Gravity.CENTER);
            cell.setTextColor(Color.WHITE);
            cell.setText(String.valueOf(value));
            // Width 0 with weight 1 makes the ten cells share the row's width equally.
            LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
            params.setMargins(margin, margin, margin, margin);
            cell.setPadding(0, margin * 3, 0, margin * 3);
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setRating(value);
                    if (listener != null) {
                        listener.onRatePicked(ElvavexRatingBar.this);
                    }
                }
            });
            addView(cell, params);
        }
        showRating();
    }

    /**
     * Values outside 0..10 are clamped. The listener is not told.
     */
    public void setRating(int rating) {
        // Example: 12 becomes 10, -3 becomes 0.
        this.rating = Math.max(0, Math.min(MAX_RATING, rating));
        showRating();
    }

    public int getRating() {
        return rating;
    }

    public void setListener(RatingListener listener) {
        this.listener = listener;
    }

    private void showRating() {
        for (int i = 0; i < getChildCount(); i++) {
            ShapeDrawable circle = new ShapeDrawable(new OvalShape());
            // Child i shows the number i+1, so i < rating fills exactly the first rating cells;
            // with rating 3, children 0 to 2 get the picked colour and the other seven the empty
            // one.
            circle.getPaint().setColor(i < rating ? COLOR_PICKED : COLOR_EMPTY);
            getChildAt(i).setBackgroundDrawable(circle);
        }
    }
}
