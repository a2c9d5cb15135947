package com.obvoTo.androidapp.interfaces;

/** Hosts forward back presses; false means the fragment consumed the press. */
public interface IOnBackPressed {
    boolean onBackPressed();
}
