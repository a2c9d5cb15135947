/*
 * Stand-in for the smart-animation library (com.github.ratty3697:android-smart-animation-library), which no
 * registry here serves: not the real library. Written from the app's callers only.
 */
package com.podcopic.animationlib.library;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.BounceInterpolator;

import java.util.ArrayList;
import java.util.List;

/** Starts a property animation of the given type on a view. */
public class StartSmartAnimation {

    private StartSmartAnimation() {
    }

    /**
     * Runs the animation on {@code view} for {@code duration} ms after {@code delay} ms. Bounce drops the view
     * from above its place and lets it bounce to rest; {@code alpha} also fades it in.
     */
    public static void startAnimation(View view, AnimationType type, long duration, long delay, boolean alpha) {
        if (view == null) {
            return;
        }
        List<Animator> parts = new ArrayList<>();
        if (type == AnimationType.Bounce) {
            float height = view.getHeight() > 0 ? view.getHeight()
                    : 100f * view.getResources().getDisplayMetrics().density;
            ObjectAnimator drop = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, -height, 0f);
            drop.setInterpolator(new BounceInterpolator());
            parts.add(drop);
        }
        if (alpha) {
            parts.add(ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f));
        }
        AnimatorSet set = new AnimatorSet();
        set.playTogether(parts);
        set.setDuration(duration);
        set.setStartDelay(delay);
        set.start();
    }
}
