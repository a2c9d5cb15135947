package com.obvoTo.androidapp.model;

import android.os.Parcel;
import android.os.Parcelable;

/** A tag that media can carry; lists of tagged media are opened with navType 61. */
public class Tags implements Parcelable {
    public static final Creator<Tags> CREATOR = new Creator<Tags>() {
        @Override
        public Tags createFromParcel(Parcel in) {
            return new Tags(in.readString());
        }

        @Override
        public Tags[] newArray(int size) {
            return new Tags[size];
        }
    };
    private String name;

    public Tags(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
    }
}
