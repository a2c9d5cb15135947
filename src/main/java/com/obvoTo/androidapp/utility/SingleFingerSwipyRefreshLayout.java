package com.obvoTo.androidapp.utility;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;

/**
 * The grid's pull-to-refresh layout. A one-finger pull refreshes as in SwipyRefreshLayout; while
 * more than one finger is down it leaves the gesture to the grid, whose touch listener feeds the
 * pinch to its scale detector.
 */
public class SingleFingerSwipyRefreshLayout extends SwipyRefreshLayout {

    public SingleFingerSwipyRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return ev.getPointerCount() < 2 && super.onInterceptTouchEvent(ev);
    }
}
