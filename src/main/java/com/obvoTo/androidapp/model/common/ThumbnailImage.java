package com.obvoTo.androidapp.model.common;

/** A generated thumbnail of one media file. */
public class ThumbnailImage {
}
