package com.obvoTo.androidapp.model;

/** A stored server of one type (for example "MAC_Server"). */
public class MultipleConnectionDataClass {
    private String server_url;

    public MultipleConnectionDataClass(String server_url) {
        this.server_url = server_url;
    }

    public String getServer_url() {
        return server_url;
    }
}
