package com.obvoTo.androidapp.model.mac;

import com.obvoTo.androidapp.model.common.KeyValuePair;

import java.util.ArrayList;
import java.util.List;

/** A MAC page's comment list, {"commentList":[{"key","value","ts"}]}. */
public class Comments {
    private List<KeyValuePair> commentList = new ArrayList<>();

    public Comments() {
    }

    public List<KeyValuePair> getCommentList() {
        return commentList;
    }

    public void setCommentList(List<KeyValuePair> commentList) {
        this.commentList = commentList;
    }
}
