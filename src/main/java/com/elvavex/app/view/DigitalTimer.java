package com.elvavex.app.view;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * Counts down from the base time once started, showing the time left as hh:mm:ss, with a
 * leading day count while more than a day is left. It stops at 00:00:00.
 */
public class DigitalTimer extends TextView {

    private long baseTimeSeconds;
    /**
     * elapsedRealtime at which the countdown reaches zero; 0 while not started.
     */
    private long endTime;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long left = Math.max(0, (endTime - SystemClock.elapsedRealtime() + 999) / 1000);
            showTime(left);
            if (left > 0) {
                postDelayed(this, 1000);
            }
        }
    };

    public DigitalTimer(Context context) {
        super(context);
    }

    public DigitalTimer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DigitalTimer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The seconds to count down from. Shown at once; the countdown begins with start().
     */
    public void setBaseTime(long seconds) {
        baseTimeSeconds = Math.max(0, seconds);
        showTime(baseTimeSeconds);
    }

    public void start() {
        removeCallbacks(tick);
        endTime = SystemClock.elapsedRealtime() + baseTimeSeconds * 1000;
        post(tick);
    }

    private void showTime(long seconds) {
        long days = seconds / 86400;
        long hours = seconds % 86400 / 3600;
        long minutes = seconds % 3600 / 60;
        long secs = seconds % 60;
        if (days > 0) {
            setText(String.format(Locale.US, "%d:%02d:%02d:%02d", days, hours, minutes, secs));
        } else {
            setText(String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, secs));
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (endTime != 0) {
            removeCallbacks(tick);
            post(tick);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }
}
