/*
 * Holds one album's name, set in the constructor and only read afterwards.
 */
package com.obvoTo.androidapp.model;

public class AlbumDataClass {
    private String albumName;

    public AlbumDataClass(String albumName) {
        this.albumName = albumName;
    }

    public String getAlbumName() {
        return albumName;
    }
}
