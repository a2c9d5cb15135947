package com.obvoTo.androidapp.model.mac;

import java.util.ArrayList;
import java.util.List;

/** The MAC server's image list, {"imageFile":[...]}. */
public class RestResponse {
    private List<Images> imageFile = new ArrayList<>();

    public List<Images> getImageFile() {
        return imageFile;
    }

    public void setImageFile(List<Images> imageFile) {
        this.imageFile = imageFile;
    }
}
