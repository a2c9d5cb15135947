/*
 * Stand-in for the smart-animation library (com.github.ratty3697:android-smart-animation-library), which no
 * registry here serves: not the real library. Written from the app's callers only.
 */
package com.podcopic.animationlib.library;

/** Kinds of animation {@link StartSmartAnimation} can run; the app uses only {@link #Bounce}. */
public enum AnimationType {
    Bounce
}
