/*
 * Stand-in for the smart-animation library (com.github.ratty3697:android-smart-animation-library), which no
 * registry here serves: not the real library. Written from the app's callers only.
 */
package com.podcopic.animationlib.library;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.BounceInterpolator;

/** Starts a property animation of the given type on a view. */
public class StartSmartAnimation {

    private StartSmartAnimation() {
    }

    /**
     * Runs the animation on {@code view} for {@code duration} ms after {@code delay} ms: Bounce (the only type)
     * drops the view from above its place and lets it bounce to rest. {@code alpha} is not used.
     */
    public static void startAnimation(View view, AnimationType type, long duration, long delay, boolean alpha) {
        float height = view.getHeight() > 0 ? view.getHeight()
                : 100f * view.getResources().getDisplayMetrics().density;
        ObjectAnimator drop = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, -height, 0f);
        drop.setInterpolator(new BounceInterpolator());
        drop.setDuration(duration);
        drop.setStartDelay(delay);
        drop.start();
    }
}
