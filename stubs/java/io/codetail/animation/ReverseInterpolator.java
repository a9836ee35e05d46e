// Stand-in for io.codetail.animation.ReverseInterpolator of the CircularReveal library, which no registry serves.
// Runs an animation backwards: a reveal becomes a hide.
package io.codetail.animation;

import android.view.animation.Interpolator;

public class ReverseInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float input) {
        return 1.0F - input;
    }
}
