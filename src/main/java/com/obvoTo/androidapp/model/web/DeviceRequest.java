package com.obvoTo.androidapp.model.web;

/** The "filedata" part of an upload: who sends which file. */
public class DeviceRequest {
    private Device device;
    private String name;
    private String tags;
    private int content_flag;
    private String creation_date;

    public DeviceRequest() {
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setContent_flag(int content_flag) {
        this.content_flag = content_flag;
    }

    public void setCreation_date(String creation_date) {
        this.creation_date = creation_date;
    }
}
