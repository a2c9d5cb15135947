/*
 * Click and long-click callbacks for a sectioned grid: target position, first visible child index,
 * and the tapped item.
 */
package com.obvoTo.androidapp.interfaces;

import com.obvoTo.androidapp.model.MediaContent;

public interface SectionRecyclerViewClickListener {
    void onRecyclerViewClick(int desiredPos, int firstVisibleChildIndex, MediaContent mediaContent);

    void onRecyclerViewLongClick(int desiredPos, int firstVisibleChildIndex, MediaContent mediaContent);
}
