/*
 * Stand-in for the LikeButton library (com.github.jd-alexander:LikeButton), which no registry here serves:
 * not the real library. Written from the app's callers only: a heart toggle that tells its listener on a tap.
 */
package com.like;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obvoTo.androidapp.R;

/**
 * A liked / not-liked toggle. A tap flips the state, shows it (filled or outline heart), calls
 * {@link OnLikeListener#liked} or {@link OnLikeListener#unLiked}, and when the short pop of the icon has ended
 * calls {@link OnAnimationEndListener#onAnimationEnd}. {@link #setLiked} only changes what is shown.
 */
public class LikeButton extends FrameLayout {

    private static final long POP_DURATION_MS = 150;

    private final ImageView icon;
    private boolean liked;
    private OnLikeListener likeListener;
    private OnAnimationEndListener animationEndListener;

    public LikeButton(Context context) {
        this(context, null);
    }

    public LikeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        icon = new ImageView(context);
        addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setClickable(true);
        showState();
    }

    /** Shows the given state without telling the listener; null counts as not liked. */
    public void setLiked(Boolean status) {
        liked = Boolean.TRUE.equals(status);
        showState();
    }

    public void setOnLikeListener(OnLikeListener likeListener) {
        this.likeListener = likeListener;
    }

    public void setOnAnimationEndListener(OnAnimationEndListener animationEndListener) {
        this.animationEndListener = animationEndListener;
    }

    /** A tap: flips the state and tells the listeners. */
    @Override
    public boolean performClick() {
        if (!isEnabled()) {
            return super.performClick();
        }
        liked = !liked;
        showState();
        if (likeListener != null) {
            if (liked) {
                likeListener.liked(this);
            } else {
                likeListener.unLiked(this);
            }
        }
        ObjectAnimator pop = ObjectAnimator.ofPropertyValuesHolder(icon,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 0.6f, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.6f, 1f));
        pop.setDuration(POP_DURATION_MS);
        pop.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (animationEndListener != null) {
                    animationEndListener.onAnimationEnd(LikeButton.this);
                }
            }
        });
        pop.start();
        return super.performClick();
    }

    private void showState() {
        icon.setImageResource(liked ? R.drawable.ic_favorite_filled_icon_white : R.drawable.ic_favorite_icon_white);
        icon.setContentDescription(liked ? "liked" : "not liked");
    }
}
