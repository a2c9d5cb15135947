package com.obvoTo.androidapp.model.comments;

/** One comment of the MAC comments panel. */
public class Comment {
    private String title;
    private String desc;
    private String ts;
    private String user;

    public Comment() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getTs() {
        return ts;
    }

    public void setTs(String ts) {
        this.ts = ts;
    }

    public String getUser() {
        return user;
    }
}
