/*
 * Hands over new layout params, section titles and a reload flag.
 */
package com.obvoTo.androidapp.interfaces;

import android.view.ViewGroup;

import java.util.List;

public interface ArrangeByInterface {
    void onArrangeBy(ViewGroup.LayoutParams newParams, List<String> sectionsList, boolean reload);
}
