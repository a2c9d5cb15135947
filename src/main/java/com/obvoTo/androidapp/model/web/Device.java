package com.obvoTo.androidapp.model.web;

public class Device {
    private String deviceID;

    public Device() {
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }
}
