package com.obvoTo.androidapp.model;

/** A stored server of one type (for example "MAC_Server"). */
public class MultipleConnectionDataClass {
    private String server_type;
    private String server_url;

    public MultipleConnectionDataClass(String server_type, String server_url) {
        this.server_type = server_type;
        this.server_url = server_url;
    }

    public String getServer_type() {
        return server_type;
    }

    public String getServer_url() {
        return server_url;
    }
}
