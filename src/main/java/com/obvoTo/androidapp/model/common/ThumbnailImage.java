package com.obvoTo.androidapp.model.common;

/** A generated thumbnail of one media file. */
public class ThumbnailImage {
    private String fileId;
    private String path;

    public ThumbnailImage(String fileId, String path) {
        this.fileId = fileId;
        this.path = path;
    }

    public String getFileId() {
        return fileId;
    }

    public String getPath() {
        return path;
    }
}
