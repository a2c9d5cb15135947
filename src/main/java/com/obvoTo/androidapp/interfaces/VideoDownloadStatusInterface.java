/*
 * Reports whether the video download progress should be shown or hidden.
 */
package com.obvoTo.androidapp.interfaces;

public interface VideoDownloadStatusInterface {
    void videoDownloadStatus(boolean isProgressShown);
}
