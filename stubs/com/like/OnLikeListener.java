/*
 * Stand-in for the LikeButton library (com.github.jd-alexander:LikeButton), which no registry here serves:
 * not the real library. Written from the app's callers only.
 */
package com.like;

/** Told when the user taps a {@link LikeButton} into the liked or the unliked state. */
public interface OnLikeListener {

    void liked(LikeButton likeButton);

    void unLiked(LikeButton likeButton);
}
