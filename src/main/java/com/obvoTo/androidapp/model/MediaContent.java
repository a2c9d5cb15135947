/*
 * Carries one media item between screens and background tasks as a Parcelable. The Parcel
 * constructor reads the fields in exactly the order writeToParcel writes them, so a new field must
 * be added at the same place in both. Equality and hashing use only fileId, so List.contains and
 * HashSet match items whatever their selection, favourite or trash state, and two items whose ids
 * are both null count as equal.
 */
package com.obvoTo.androidapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;
import java.util.Objects;

/**
 * One media row: a local file, or an item of a web or MAC connection. Two objects are equal when
 * their file ids are, so lists read by different queries can be matched.
 */
public class MediaContent implements Parcelable {
    /**
     * Lets Android rebuild the object from a Parcel when it travels in an Intent or Bundle.
     */
    public static final Creator<MediaContent> CREATOR = new Creator<MediaContent>() {
        @Override
        public MediaContent createFromParcel(Parcel in) {
            return new MediaContent(in);
        }

        @Override
        public MediaContent[] newArray(int size) {
            return new MediaContent[size];
        }
    };
    private String fileId;
    private String fileName;
    /**
     * Byte count; CreateSectionMediaMapAsync sorts it into bands with edges at 1, 5 and 10 MB.
     */
    private int size;
    /**
     * Raw date text; CreateSectionMediaMapAsync parses it with Utility.convertStringToDate only
     * when formattedDate is null.
     */
    private String date;
    /**
     * The parsed date, used in preference to the text when sectioning by day, month or year.
     */
    private Date formattedDate;
    private String thumbImageUri;
    private String original_uri;
    private int is_favourite;
    private int is_trash;
    /**
     * DownloadWebMacImagesAsync skips items whose value is 4, leaving them to the video download.
     */
    private int contentflagIntegers;
    private int source;
    private String connId;
    /**
     * Multi-select state of the grid; it is parcelled as one byte but plays no part in equals.
     */
    private boolean selected;

    public MediaContent() {
    }

    protected MediaContent(Parcel in) {
        fileId = in.readString();
        fileName = in.readString();
        size = in.readInt();
        date = in.readString();
        long time = in.readLong();
        // writeToParcel writes -1 for a null date, so -1 becomes null again here.
        formattedDate = time == -1 ? null : new Date(time);
        thumbImageUri = in.readString();
        original_uri = in.readString();
        is_favourite = in.readInt();
        is_trash = in.readInt();
        contentflagIntegers = in.readInt();
        source = in.readInt();
        connId = in.readString();
        selected = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileId);
        dest.writeString(fileName);
        dest.writeInt(size);
        dest.writeString(date);
        // A Date is sent as epoch milliseconds, with -1 standing for null.
        dest.writeLong(formattedDate == null ? -1 : formattedDate.getTime());
        dest.writeString(thumbImageUri);
        dest.writeString(original_uri);
        dest.writeInt(is_favourite);
        dest.writeInt(is_trash);
        dest.writeInt(contentflagIntegers);
        dest.writeInt(source);
        dest.writeString(connId);
        // Written as one byte, 1 or 0, and read back with != 0.
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors, so no content flags are set.
        return 0;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public Date getFormattedDate() {
        return formattedDate;
    }

    public void setFormattedDate(Date formattedDate) {
        this.formattedDate = formattedDate;
    }

    public String getThumbImageUri() {
        return thumbImageUri;
    }

    public void setThumbImageUri(String thumbImageUri) {
        this.thumbImageUri = thumbImageUri;
    }

    public String getOriginal_uri() {
        return original_uri;
    }

    public void setOriginal_uri(String original_uri) {
        this.original_uri = original_uri;
    }

    public int getIs_favourite() {
        return is_favourite;
    }

    public void setIs_favourite(int is_favourite) {
        this.is_favourite = is_favourite;
    }

    public int getIs_trash() {
        return is_trash;
    }

    public void setIs_trash(int is_trash) {
        this.is_trash = is_trash;
    }

    public int getContentflagIntegers() {
        return contentflagIntegers;
    }

    public void setContentflagIntegers(int contentflagIntegers) {
        this.contentflagIntegers = contentflagIntegers;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public String getConnId() {
        return connId;
    }

    public void setConnId(String connId) {
        this.connId = connId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MediaContent)) return false;
        // Only fileId counts; for example, the same file read by two queries with different
        // selected states is still equal.
        return Objects.equals(fileId, ((MediaContent) o).fileId);
    }

    @Override
    public int hashCode() {
        // Hashes fileId alone to agree with equals, so equal items land in the same HashMap
        // bucket; a null id hashes to 0.
        return Objects.hashCode(fileId);
    }
}
