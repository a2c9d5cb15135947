package com.obvoTo.androidapp.model.web;

public class Device {
    private String deviceID;

    public Device() {
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }
}
