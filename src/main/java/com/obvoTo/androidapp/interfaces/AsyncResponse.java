package com.obvoTo.androidapp.interfaces;

import com.obvoTo.androidapp.model.MediaContent;

import java.util.List;

/** A load task hands its media list back to the fragment that started it, on the UI thread. */
public interface AsyncResponse {
    void processFinish(List<MediaContent> output);

    void processFinish(int type, List<MediaContent> sortedList);
}
