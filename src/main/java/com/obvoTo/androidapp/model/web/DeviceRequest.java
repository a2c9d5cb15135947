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

    public Device getDevice() {
        return device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public int getContent_flag() {
        return content_flag;
    }

    public void setContent_flag(int content_flag) {
        this.content_flag = content_flag;
    }

    public String getCreation_date() {
        return creation_date;
    }

    public void setCreation_date(String creation_date) {
        this.creation_date = creation_date;
    }
}
