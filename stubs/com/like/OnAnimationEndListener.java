/*
 * Stand-in for the LikeButton library (com.github.jd-alexander:LikeButton), which no registry here serves:
 * not the real library. Written from the app's callers only.
 */
package com.like;

/** Told when a {@link LikeButton} has finished showing a state change made by a tap. */
public interface OnAnimationEndListener {

    void onAnimationEnd(LikeButton likeButton);
}
