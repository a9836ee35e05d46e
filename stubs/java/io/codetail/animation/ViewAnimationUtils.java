// Stand-in for io.codetail.animation.ViewAnimationUtils of the CircularReveal library, which no registry serves.
// The reveal runs on the platform's circular reveal (API 21+).
package io.codetail.animation;

import android.view.View;

public class ViewAnimationUtils {
    private ViewAnimationUtils() {
    }

    public static SupportAnimator createCircularReveal(View view, int centerX, int centerY, float startRadius, float endRadius) {
        return new SupportAnimator(android.view.ViewAnimationUtils.createCircularReveal(view, centerX, centerY, startRadius, endRadius));
    }
}
