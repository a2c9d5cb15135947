/*
 * Hands back the selected media list after the images are rotated.
 */
package com.obvoTo.androidapp.interfaces;

import com.obvoTo.androidapp.model.MediaContent;

import java.util.List;

public interface RotateImagesListener {
    void onImagesRotated(List<MediaContent> mediaContentSelectedlist);
}
