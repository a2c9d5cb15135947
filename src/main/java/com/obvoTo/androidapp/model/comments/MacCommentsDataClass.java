package com.obvoTo.androidapp.model.comments;

import java.util.ArrayList;
import java.util.List;

/** {"comments":[...]}: the comments of one image on the MAC server. */
public class MacCommentsDataClass {
    private List<Comment> comments = new ArrayList<>();

    public MacCommentsDataClass() {
    }

    public List<Comment> getComments() {
        return comments;
    }

    public void setComments(List<Comment> comments) {
        this.comments = comments;
    }
}
