/*
 * Returns the animation target: the View wrapped by AnimatorProxy when NEEDS_PROXY is set, else
 * the object unchanged.
 */
package com.elvavex.app.util.ArcMenu.animation;

import android.view.View;

import com.nineoldandroids.view.animation.AnimatorProxy;

public final class NineOldHelper {
    public static Object getRealTarget(Object view) {
        return AnimatorProxy.NEEDS_PROXY ? AnimatorProxy.wrap((View) view) : view;
    }
}
