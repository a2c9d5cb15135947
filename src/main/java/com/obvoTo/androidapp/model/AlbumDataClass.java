package com.obvoTo.androidapp.model;

public class AlbumDataClass {
    private String albumName;
    private String albumImage;

    public AlbumDataClass(String albumName, String albumImage) {
        this.albumName = albumName;
        this.albumImage = albumImage;
    }

    public String getAlbumName() {
        return albumName;
    }

    public String getAlbumImage() {
        return albumImage;
    }
}
