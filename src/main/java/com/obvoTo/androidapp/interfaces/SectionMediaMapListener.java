/*
 * Receives the section-to-items map from CreateSectionMediaMapAsync on the UI thread, once per
 * run.
 */
package com.obvoTo.androidapp.interfaces;

import com.obvoTo.androidapp.model.MediaContent;

import java.util.List;
import java.util.Map;

public interface SectionMediaMapListener {
    void onSectionMediaMapCreated(Map<String, List<MediaContent>> sectionMediaMap);
}
