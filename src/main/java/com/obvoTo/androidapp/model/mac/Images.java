package com.obvoTo.androidapp.model.mac;

/** One item of the MAC server's image list. */
public class Images {
    private String photo_id;
    private String fileName;
    private int content_flags;
    private int isFav;
    private String timestamp;
    private long size;
    private String date_day_tag;
    private String tags;

    public String getPhoto_id() {
        return photo_id;
    }

    public String getFileName() {
        return fileName;
    }

    public int getContent_flags() {
        return content_flags;
    }

    public int getIsFav() {
        return isFav;
    }

    public void setIsFav(int isFav) {
        this.isFav = isFav;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public long getSize() {
        return size;
    }

    public String getDate_day_tag() {
        return date_day_tag;
    }

    public String getTags() {
        return tags;
    }
}
