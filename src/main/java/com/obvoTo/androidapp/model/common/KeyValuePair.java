package com.obvoTo.androidapp.model.common;

/** One page comment: key is its title, value its text, ts its creation time in millis. */
public class KeyValuePair {
    private String key;
    private String value;
    private String ts;

    public KeyValuePair() {
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getTs() {
        return ts;
    }

    public void setTs(String ts) {
        this.ts = ts;
    }
}
