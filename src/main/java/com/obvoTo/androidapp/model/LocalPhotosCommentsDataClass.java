/*
 * A plain mutable holder for one comment row. The no-argument constructor leaves every field null
 * until its setter runs, so readers must allow for nulls.
 */
package com.obvoTo.androidapp.model;

/** One stored row of an image's comments panel. */
public class LocalPhotosCommentsDataClass {
    private String title;
    private String description;
    /**
     * The panel's JSON ({title,desc,ts,user}) identifies each comment by ts, which the save and
     * delete calls use to find it.
     */
    private String time_stamp;
    private String image_id;
    private String user;

    public LocalPhotosCommentsDataClass() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTime_stamp() {
        return time_stamp;
    }

    public void setTime_stamp(String time_stamp) {
        this.time_stamp = time_stamp;
    }

    public String getImage_id() {
        return image_id;
    }

    public void setImage_id(String image_id) {
        this.image_id = image_id;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }
}
