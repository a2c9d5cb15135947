package com.obvoTo.androidapp.constant;

import com.obvoTo.androidapp.model.MediaContent;
import com.obvoTo.androidapp.model.mac.RestResponse;
import com.obvoTo.androidapp.model.web.ConnectionWeb;

import java.util.ArrayList;
import java.util.List;

public class Constants {
    public static final int DOWNLOAD_TYPE_ORIGINAL = 1;
    public static final int DOWNLOAD_TYPE_MEDIUM = 2;
    public static final int DOWNLOAD_TYPE_SMALL = 3;
    public static final int MEDIA_SOURCE_LOCAL = 0;
    public static final int MEDIA_SOURCE_WEB = 1;
    public static final int MEDIA_SOURCE_MAC = 2;
    public static final String SD_CARD_URL = "file://";
    public static final String THUMNAIL_GRID_LARGE_MAC = "&size=large";
    public static final String THUMNAIL_GRID_SMALL_MAC = "&size=small";
    /** MAC server base url without a trailing slash; null means the first "MAC_Server" row. */
    public static String BASE_URL;
    /** The MAC server's image list; the pager reads both names, which hold one object. */
    public static RestResponse restResponse;
    public static RestResponse imageList;
    public static ConnectionWeb selecConnectionWeb;
    /** The selection handed to the upload screens. */
    public static List<MediaContent> onlyPhotosMediaContents = new ArrayList<>();
    public static boolean IS_MEDIA_MODIFIED;
}
