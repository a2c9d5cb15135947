package com.obvoTo.androidapp.constant;

/**
 * Paths of the two companion servers, appended to a base url that has no trailing slash.
 * MAC server: base = Constants.BASE_URL / "MAC_Server" row / preference. Web ("speedyfs") server:
 * base = the connection's base url. Query values (ids, ts, fav) are appended as they are.
 */
public class URLConstants {

    /** GET: {"imageFile":[Images...]}. */
    public static final String MAC_IMAGE_LIST = "/get-images";
    /** GET: a photo's bytes; add Constants.THUMNAIL_GRID_SMALL_MAC / _LARGE_MAC for a rendition. */
    public static final String MAC_GET_PHOTO = "/get-photo/0?photo_id=";
    /** GET: the page comments of a photo, {"commentList":[{key,value,ts}]}. */
    public static final String MAC_PAGE_COMMENTS = "/page-comments?photo_id=";
    /** POST a whole Comments JSON: replaces the photo's list; answers the stored list. */
    public static final String MAC_PAGE_COMMENTS_UPDATE = "/page-comments/update?photo_id=";
    /** POST, + PARAM_TS: drops one page comment; answers the remaining list. */
    public static final String MAC_PAGE_COMMENTS_DELETE = "/page-comments/delete?photo_id=";
    /** GET: the comments panel of an image, {"comments":[{title,desc,ts,user}]}. */
    public static final String MAC_COMMENTS = "/comments?image_id=";
    /** POST a MacCommentsDataClass JSON: each comment is added, or updated when its ts exists. */
    public static final String MAC_COMMENTS_SAVE = "/comments/save?image_id=";
    /** POST, + PARAM_TS: deletes one panel comment; answers the remaining list. */
    public static final String MAC_COMMENTS_DELETE = "/comments/delete?image_id=";
    /** POST, + PARAM_FAV: sets the favourite flag of a photo. */
    public static final String MAC_LIKE = "/like?photo_id=";
    /** POST multipart/form-data: part "file" (the bytes) and part "filedata" (DeviceRequest JSON). */
    public static final String MAC_UPLOAD = "/upload-photo";

    /** Every web path starts with this; thumbnail uris are cut before it to get the base url. */
    public static final String WEB_ROOT = "/speedyfs";
    /** GET + connection id: {"files":[{fileId,fileName,size,date,content_flag,isFav}]}. */
    public static final String WEB_LIST = "/speedyfs/list?conn_id=";
    /** GET + file id: the file's bytes. */
    public static final String WEB_FILE = "/speedyfs/file?file_id=";
    /** GET + file id: the small rendition. */
    public static final String WEB_THUMB = "/speedyfs/thumb?file_id=";
    /** POST + file id: deletes the file permanently. */
    public static final String WEB_DELETE = "/speedyfs/delete?file_id=";
    /** POST + file id + PARAM_FAV: sets the favourite flag of a file. */
    public static final String WEB_LIKE = "/speedyfs/like?file_id=";
    /** POST multipart (as MAC_UPLOAD) to base + this + connection id. */
    public static final String WEB_UPLOAD_CONTENT = "/speedyfs/upload?conn_id=";

    public static final String PARAM_TS = "&ts=";
    public static final String PARAM_FAV = "&fav=";
}
