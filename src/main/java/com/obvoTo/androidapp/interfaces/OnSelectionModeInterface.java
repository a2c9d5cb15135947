package com.obvoTo.androidapp.interfaces;

import com.obvoTo.androidapp.model.MediaContent;

import java.util.List;

/** Tells the parent that selection mode is on or off, with the selected items. */
public interface OnSelectionModeInterface {
    void onSelectionChange(boolean isSelectionEnabled, List<MediaContent> mediaContents);
}
