// Stand-in for com.balysv.materialmenu.MaterialMenuDrawable of the material-menu library, which no registry serves.
// Draws the menu icon in one of its states (burger, arrow, X, check) as plain strokes; state changes are not animated.
package com.balysv.materialmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class MaterialMenuDrawable extends Drawable {

    public enum IconState {
        BURGER, ARROW, X, CHECK
    }

    /**
     * The material-menu library's Stroke also offers THIN and EXTRA_THIN; this stub keeps only
     * REGULAR, at 3 dp.
     */
    public enum Stroke {
        REGULAR(3);

        private final int dp;

        Stroke(int dp) {
            this.dp = dp;
        }
    }

    private final float dip;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private IconState iconState = IconState.BURGER;
    private boolean rtlEnabled;

    public MaterialMenuDrawable(Context context, int color, Stroke stroke) {
        dip = context.getResources().getDisplayMetrics().density;
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.SQUARE);
        paint.setStrokeWidth(stroke.dp * dip);
    }

    public void setIconState(IconState iconState) {
        this.iconState = iconState;
        invalidateSelf();
    }

    /** Mirrors the icon for right-to-left layouts. */
    public void setRTLEnabled(boolean rtlEnabled) {
        this.rtlEnabled = rtlEnabled;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float cx = bounds.exactCenterX(), cy = bounds.exactCenterY(), d = 8 * dip;
        Path path = new Path();
        switch (iconState) {
            case BURGER:
                for (int row = -1; row <= 1; row++) {
                    path.moveTo(cx - d, cy + row * 0.75F * d);
                    path.lineTo(cx + d, cy + row * 0.75F * d);
                }
                break;
            case ARROW:
                path.moveTo(cx - d, cy);
                path.lineTo(cx + d, cy);
                path.moveTo(cx, cy - d);
                path.lineTo(cx - d, cy);
                path.lineTo(cx, cy + d);
                break;
            case X:
                path.moveTo(cx - d, cy - d);
                path.lineTo(cx + d, cy + d);
                path.moveTo(cx + d, cy - d);
                path.lineTo(cx - d, cy + d);
                break;
            case CHECK:
                path.moveTo(cx - d, cy);
                path.lineTo(cx - d / 3, cy + 2 * d / 3);
                path.lineTo(cx + d, cy - 2 * d / 3);
                break;
        }
        canvas.save();
        if (rtlEnabled)
            canvas.scale(-1, 1, cx, cy);
        canvas.drawPath(path, paint);
        canvas.restore();
    }

    @Override
    public int getIntrinsicWidth() {
        return (int) (40 * dip);
    }

    @Override
    public int getIntrinsicHeight() {
        return (int) (40 * dip);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
