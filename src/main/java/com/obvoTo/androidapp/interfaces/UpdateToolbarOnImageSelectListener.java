/*
 * Tells the toolbar that the image selection changed; it carries no data.
 */
package com.obvoTo.androidapp.interfaces;

public interface UpdateToolbarOnImageSelectListener {
    void onSelectionChange();
}
