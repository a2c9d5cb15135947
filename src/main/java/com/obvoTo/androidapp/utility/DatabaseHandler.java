/*
 * Keeps every piece of gallery state in one SQLite file, opened through the getInstance singleton.
 * Writers go through upsertMedia, insertMembers, updateFlag and renameIn, and multi-step changes
 * are wrapped in inTransaction so they apply whole or not at all. Every media read ends in
 * readMedia and fromCursor, which map columns by name, so each query must return the media column
 * names. Album and event lists come from queryMembers, which joins member rows to media rows.
 * Writers that change trash, favourite or membership state set Constants.IS_MEDIA_MODIFIED so
 * screens know to reload.
 */
package com.obvoTo.androidapp.utility;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obvoTo.androidapp.constant.Constants;
import com.obvoTo.androidapp.model.AlbumDataClass;
import com.obvoTo.androidapp.model.LocalPhotosCommentsDataClass;
import com.obvoTo.androidapp.model.MediaContent;
import com.obvoTo.androidapp.model.MultipleConnectionDataClass;
import com.obvoTo.androidapp.model.web.ConnectionWeb;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The app's SQLite store (one singleton, every method synchronized so worker threads can share it): media rows
 * of local files and of web / MAC connections, albums and events with their members and counts, tags, the
 * server connections, upload markers and the two kinds of stored comments.
 * <p>
 * Album and event members keep their own copy of the media columns and their own favourite and trash flags.
 * Album members are listed by their media row's trash flag (their own flag only when the media row is gone),
 * so a restore from trash brings them back; event members need both their own and the media row's flag, as the
 * gallery always writes both.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "obvoTo.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade, which has no steps, so a schema change
     * reaches existing installs only through code added there.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String T_MEDIA = "media";
    private static final String T_ALBUMS = "albums";
    private static final String T_ALBUM_MEDIA = "album_media";
    private static final String T_ALBUM_COUNT = "album_count";
    private static final String T_EVENTS = "events";
    private static final String T_EVENT_MEDIA = "event_media";
    private static final String T_EVENT_COUNT = "event_count";
    private static final String T_TAGS = "tags";
    private static final String T_TAG_MEDIA = "tag_media";
    private static final String T_CONNECTIONS = "connections";
    private static final String T_MULTI_CONN = "multiple_connections";
    private static final String T_UPLOADED = "uploaded";
    private static final String T_LOCAL_COMMENTS = "local_photo_comments";
    private static final String T_MAC_PAGE_COMMENTS = "mac_page_comments";

    /**
     * Shared by media, album_media and event_media, so each member row carries its own copy of the
     * file's data and its own 0/1 favourite and trash flags.
     */
    private static final String MEDIA_COLUMNS = "file_id TEXT NOT NULL, file_name TEXT, size INTEGER DEFAULT 0, "
            + "date TEXT, thumb_uri TEXT, original_uri TEXT, content_flag INTEGER DEFAULT 0, "
            + "is_favourite INTEGER DEFAULT 0, is_trash INTEGER DEFAULT 0, source INTEGER DEFAULT 0, conn_id TEXT";
    /**
     * The media columns that queryMembers merges from the media row; is_favourite and is_trash are
     * left out because member lists always take them from the member row.
     */
    private static final String[] DATA_COLUMNS = {"file_id", "file_name", "size", "date", "thumb_uri",
            "original_uri", "content_flag", "source", "conn_id"};

    /**
     * Replaced by getInstance whenever it is asked with a different Application object.
     */
    private static DatabaseHandler instance;
    /**
     * Compared by identity in getInstance to tell whether the caller belongs to the same
     * Application.
     */
    private final Context appContext;

    private DatabaseHandler(Context appContext) {
        super(appContext, DATABASE_NAME, null, DATABASE_VERSION);
        this.appContext = appContext;
    }

    /** The one helper of the application (a new Application object, as each Robolectric test has, gets a new one). */
    public static synchronized DatabaseHandler getInstance(Context context) {
        // Taking the application context keeps the helper from holding on to an Activity.
        Context appContext = context.getApplicationContext();
        // On a different Application the old helper is closed first so its connection is released
        // before the new helper opens the same file.
        if (instance == null || instance.appContext != appContext) {
            if (instance != null) {
                instance.close();
            }
            instance = new DatabaseHandler(appContext);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // file_id is the only key, so upsertMedia can update by it and each file has at most one
        // media row.
        db.execSQL("CREATE TABLE " + T_MEDIA + " (" + MEDIA_COLUMNS + ", PRIMARY KEY (file_id))");
        db.execSQL("CREATE TABLE " + T_ALBUMS + " (album_name TEXT PRIMARY KEY, album_image TEXT)");
        // The composite key lets one file sit in many albums but only once per album;
        // insertMembers relies on it to skip existing members.
        db.execSQL("CREATE TABLE " + T_ALBUM_MEDIA + " (album_name TEXT NOT NULL, " + MEDIA_COLUMNS
                + ", PRIMARY KEY (album_name, file_id))");
        db.execSQL("CREATE TABLE " + T_ALBUM_COUNT + " (album_name TEXT PRIMARY KEY, count INTEGER)");
        db.execSQL("CREATE TABLE " + T_EVENTS + " (event_name TEXT PRIMARY KEY)");
        db.execSQL("CREATE TABLE " + T_EVENT_MEDIA + " (event_name TEXT NOT NULL, " + MEDIA_COLUMNS
                + ", PRIMARY KEY (event_name, file_id))");
        db.execSQL("CREATE TABLE " + T_EVENT_COUNT + " (event_name TEXT PRIMARY KEY, count INTEGER)");
        db.execSQL("CREATE TABLE " + T_TAGS + " (tag_name TEXT PRIMARY KEY)");
        // Holds only ids, so getTagMedia has to join media to return any data.
        db.execSQL("CREATE TABLE " + T_TAG_MEDIA + " (tag_name TEXT NOT NULL, file_id TEXT NOT NULL, "
                + "PRIMARY KEY (tag_name, file_id))");
        // Keyed by id and is_mac together, so the same id can be stored once as a web connection
        // and once as a MAC connection.
        db.execSQL("CREATE TABLE " + T_CONNECTIONS + " (conn_id TEXT NOT NULL, conn_name TEXT, base_url TEXT, "
                + "server_name TEXT, is_mac INTEGER NOT NULL, PRIMARY KEY (conn_id, is_mac))");
        db.execSQL("CREATE TABLE " + T_MULTI_CONN + " (server_type TEXT NOT NULL, server_url TEXT NOT NULL, "
                + "PRIMARY KEY (server_type, server_url))");
        db.execSQL("CREATE TABLE " + T_UPLOADED + " (file_id TEXT NOT NULL, target TEXT NOT NULL, "
                + "PRIMARY KEY (file_id, target))");
        // Keyed by the timestamp, so inserting a comment with an existing ts replaces that
        // comment.
        db.execSQL("CREATE TABLE " + T_LOCAL_COMMENTS + " (ts TEXT PRIMARY KEY, title TEXT, description TEXT, "
                + "image_id TEXT, user TEXT)");
        // One row per photo; saveMacPageComments replaces it on each save.
        db.execSQL("CREATE TABLE " + T_MAC_PAGE_COMMENTS + " (photo_id TEXT PRIMARY KEY, comments_json TEXT, "
                + "time_stamp TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 exists.
    }

    // ------------------------------------------------------------------ media rows

    /** Adds the row, or updates an existing one while keeping its favourite and trash flags. */
    public synchronized void insertOrUpdateMedia(MediaContent m) {
        upsertMedia(getWritableDatabase(), m);
    }

    /**
     * Update first, without the flags, so a rescan cannot undo a trash or favourite choice; only a
     * brand-new row takes the flags from m. Example: a stored row with is_trash 1 and a scanned
     * copy with is_trash 0 leaves the row at 1.
     */
    private void upsertMedia(SQLiteDatabase db, MediaContent m) {
        ContentValues values = mediaValues(m);
        int updated = db.update(T_MEDIA, values, "file_id = ?", new String[]{m.getFileId()});
        if (updated == 0) {
            values.put("is_favourite", m.getIs_favourite());
            values.put("is_trash", m.getIs_trash());
            db.insert(T_MEDIA, null, values);
        }
    }

    /**
     * Leaves out is_favourite and is_trash; each caller adds them only where it wants them
     * written.
     */
    private static ContentValues mediaValues(MediaContent m) {
        ContentValues values = new ContentValues();
        values.put("file_id", m.getFileId());
        values.put("file_name", m.getFileName());
        values.put("size", m.getSize());
        values.put("date", m.getDate());
        values.put("thumb_uri", m.getThumbImageUri());
        values.put("original_uri", m.getOriginal_uri());
        values.put("content_flag", m.getContentflagIntegers());
        values.put("source", m.getSource());
        values.put("conn_id", m.getConnId());
        return values;
    }

    /**
     * Brings the local rows in line with a scan: every scanned file is upserted (flags kept) and every local
     * row whose file no longer exists is removed with its memberships.
     */
    public synchronized void syncLocalMedia(List<MediaContent> scanned) {
        SQLiteDatabase db = getWritableDatabase();
        // Upserts and removals share one transaction, so a failure leaves the table as it was
        // before the scan.
        inTransaction(db, () -> {
            for (MediaContent m : scanned) {
                upsertMedia(db, m);
            }
            List<String> gone = new ArrayList<>();
            // Scanned files are upserted before this check, so a scanned file whose path does not
            // exist is removed again here; an empty scan keeps only rows whose files still exist.
            try (Cursor c = db.query(T_MEDIA, new String[]{"file_id", "original_uri"}, "source = ?",
                    new String[]{String.valueOf(Constants.MEDIA_SOURCE_LOCAL)}, null, null, null)) {
                while (c.moveToNext()) {
                    String path = c.getString(1);
                    // A null original_uri counts as a missing file.
                    if (path == null || !new File(path).exists()) {
                        gone.add(c.getString(0));
                    }
                }
            }
            // Ids are collected first and deleted after the cursor is closed, so the table is not
            // changed while it is being read.
            removeMediaRows(db, gone);
        });
    }

    /**
     * Deletes from media and the three membership tables only; upload markers and comments for the
     * id are left.
     */
    private static void removeMediaRows(SQLiteDatabase db, List<String> fileIds) {
        for (String fileId : fileIds) {
            String[] args = {fileId};
            db.delete(T_MEDIA, "file_id = ?", args);
            db.delete(T_ALBUM_MEDIA, "file_id = ?", args);
            db.delete(T_EVENT_MEDIA, "file_id = ?", args);
            db.delete(T_TAG_MEDIA, "file_id = ?", args);
        }
    }

    /** Runs work in one transaction of db: all of its changes are kept, or none. */
    private static void inTransaction(SQLiteDatabase db, Runnable work) {
        // If work throws, setTransactionSuccessful is skipped, endTransaction rolls everything
        // back, and the exception reaches the caller.
        db.beginTransaction();
        try {
            work.run();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Deletes the media row for good, and its album, event and tag memberships. */
    public synchronized void deleteMediabyMediaId(String fileId) {
        SQLiteDatabase db = getWritableDatabase();
        inTransaction(db, () -> removeMediaRows(db, single(fileId)));
        // Set after the transaction has committed, so a failed delete does not mark the lists as
        // changed.
        Constants.IS_MEDIA_MODIFIED = true;
    }

    /** A fresh copy of one media row; throws IllegalArgumentException when there is none. */
    public synchronized MediaContent getMediaContentById(Context context, String fileId) {
        // Queries by the primary key, so the list holds zero or one row.
        ArrayList<MediaContent> rows = queryMedia("file_id = ?", new String[]{fileId}, null);
        if (rows.isEmpty()) {
            throw new IllegalArgumentException("No media row for " + fileId);
        }
        return rows.get(0);
    }

    /** All non-trashed local rows, newest first. */
    public synchronized ArrayList<MediaContent> getLocalMedia() {
        // date is TEXT, so "newest first" is a text comparison; ties are ordered by file_name.
        return queryMedia("source = ? AND is_trash = 0",
                new String[]{String.valueOf(Constants.MEDIA_SOURCE_LOCAL)}, "date DESC, file_name");
    }

    /** Non-trashed local rows of one content flag (1 image, 4 video, 16 pdf, 32 document), newest first. */
    public synchronized ArrayList<MediaContent> getLocalMediaByFlag(int contentFlag) {
        return queryMedia("source = ? AND is_trash = 0 AND content_flag = ?",
                new String[]{String.valueOf(Constants.MEDIA_SOURCE_LOCAL), String.valueOf(contentFlag)},
                "date DESC, file_name");
    }

    /** Trashed rows; source -1 means every source. */
    public synchronized ArrayList<MediaContent> getTrashMedia(int source) {
        // Any negative source, not only -1, returns every trashed row.
        if (source < 0) {
            return queryMedia("is_trash = 1", null, "date DESC, file_name");
        }
        return queryMedia("is_trash = 1 AND source = ?", new String[]{String.valueOf(source)},
                "date DESC, file_name");
    }

    /** Non-trashed favourite rows. */
    public synchronized ArrayList<MediaContent> getFavouriteMedia() {
        return queryMedia("is_favourite = 1 AND is_trash = 0", null, "date DESC, file_name");
    }

    /** The rows with these ids, in the order of the ids (missing ids are skipped). */
    public synchronized ArrayList<MediaContent> getMediaByIds(List<String> fileIds) {
        // One query per id keeps the caller's order; an id listed twice yields its row twice.
        ArrayList<MediaContent> result = new ArrayList<>();
        for (String id : fileIds) {
            result.addAll(queryMedia("file_id = ?", new String[]{id}, null));
        }
        return result;
    }

    /** Non-trashed rows of one connection (source web or MAC), in the order they were stored. */
    public synchronized ArrayList<MediaContent> getConnectionMedia(String connId, int source) {
        // rowid order is the order of first insertion, because upsertMedia updates existing rows
        // in place and keeps their rowid.
        return queryMedia("conn_id = ? AND source = ? AND is_trash = 0",
                new String[]{connId, String.valueOf(source)}, "rowid");
    }

    /** Rows of one connection with the given trash flag (the upload popup counts them). */
    public synchronized ArrayList<MediaContent> getAllConnectionMediaByConnId(Context context, String connId,
                                                                           String serverName, int isTrash,
                                                                           boolean isWeb) {
        // Only connId, isWeb and isTrash shape the query.
        int source = isWeb ? Constants.MEDIA_SOURCE_WEB : Constants.MEDIA_SOURCE_MAC;
        return queryMedia("conn_id = ? AND source = ? AND is_trash = ?",
                new String[]{connId, String.valueOf(source), String.valueOf(isTrash)}, "rowid");
    }

    /** Removes the rows of one connection whose file ids are not in keepFileIds. */
    public synchronized void deleteConnectionMediaNotIn(String connId, int source, List<String> keepFileIds) {
        // A set gives constant-time lookups per row; an empty keep list removes every row of the
        // connection.
        Set<String> keep = new HashSet<>(keepFileIds);
        SQLiteDatabase db = getWritableDatabase();
        inTransaction(db, () -> {
            List<String> gone = new ArrayList<>();
            try (Cursor c = db.query(T_MEDIA, new String[]{"file_id"}, "conn_id = ? AND source = ?",
                    new String[]{connId, String.valueOf(source)}, null, null, null)) {
                while (c.moveToNext()) {
                    if (!keep.contains(c.getString(0))) {
                        gone.add(c.getString(0));
                    }
                }
            }
            // Removal also drops album, event and tag memberships of those ids, in the same
            // transaction as the scan.
            removeMediaRows(db, gone);
        });
    }

    private ArrayList<MediaContent> queryMedia(String where, String[] args, String orderBy) {
        // Null columns means all columns, so fromCursor finds every name it asks for.
        return readMedia(getReadableDatabase().query(T_MEDIA, null, where, args, null, null, orderBy));
    }

    /** Every row of the cursor as a MediaContent; closes the cursor. */
    private static ArrayList<MediaContent> readMedia(Cursor cursor) {
        ArrayList<MediaContent> result = new ArrayList<>();
        // The try closes the cursor it was given even when mapping a row throws.
        try (Cursor c = cursor) {
            while (c.moveToNext()) {
                result.add(fromCursor(c));
            }
        }
        return result;
    }

    private static MediaContent fromCursor(Cursor c) {
        MediaContent m = new MediaContent();
        // getColumnIndexOrThrow makes any query missing one of these names fail with
        // IllegalArgumentException, which is why queryMembers aliases each column.
        m.setFileId(c.getString(c.getColumnIndexOrThrow("file_id")));
        m.setFileName(c.getString(c.getColumnIndexOrThrow("file_name")));
        m.setSize(c.getInt(c.getColumnIndexOrThrow("size")));
        m.setDate(c.getString(c.getColumnIndexOrThrow("date")));
        m.setThumbImageUri(c.getString(c.getColumnIndexOrThrow("thumb_uri")));
        m.setOriginal_uri(c.getString(c.getColumnIndexOrThrow("original_uri")));
        m.setContentflagIntegers(c.getInt(c.getColumnIndexOrThrow("content_flag")));
        m.setIs_favourite(c.getInt(c.getColumnIndexOrThrow("is_favourite")));
        m.setIs_trash(c.getInt(c.getColumnIndexOrThrow("is_trash")));
        m.setSource(c.getInt(c.getColumnIndexOrThrow("source")));
        m.setConnId(c.getString(c.getColumnIndexOrThrow("conn_id")));
        return m;
    }

    // ------------------------------------------------------------------ flags

    public synchronized void updateMediasTrashStatus(ArrayList<String> fileIds, int status) {
        // Changes only the media rows; member rows keep their own flags, which updateAlbumImages
        // and updateEventImages set.
        updateFlag(T_MEDIA, "is_trash", fileIds, status);
    }

    public synchronized void updateMediaTrashStatus(String fileId, int status) {
        updateFlag(T_MEDIA, "is_trash", single(fileId), status);
    }

    /** Trash flag of these ids in every event they belong to. */
    public synchronized void updateEventImages(ArrayList<String> fileIds, int status) {
        updateFlag(T_EVENT_MEDIA, "is_trash", fileIds, status);
    }

    public synchronized void updateEventImages(String fileId, int status) {
        updateFlag(T_EVENT_MEDIA, "is_trash", single(fileId), status);
    }

    /** Trash flag of this id in every album it belongs to. */
    public synchronized void updateAlbumImages(String fileId, int status) {
        // Album lists read this flag only when the file's media row is missing.
        updateFlag(T_ALBUM_MEDIA, "is_trash", single(fileId), status);
    }

    public synchronized void updateMediaFavStatus(String fileId, int isFavourite) {
        updateFlag(T_MEDIA, "is_favourite", single(fileId), isFavourite);
    }

    /** Favourite flag of these ids in the table named "Album", "Event" or "Media". */
    public synchronized void updateMediasFavStatus(ArrayList<String> fileIds, int isFavourite, String table) {
        // Names are matched ignoring case; an unknown name throws before anything is written.
        String name;
        if ("Album".equalsIgnoreCase(table)) {
            name = T_ALBUM_MEDIA;
        } else if ("Event".equalsIgnoreCase(table)) {
            name = T_EVENT_MEDIA;
        } else if ("Media".equalsIgnoreCase(table)) {
            name = T_MEDIA;
        } else {
            throw new IllegalArgumentException("Unknown table " + table);
        }
        updateFlag(name, "is_favourite", fileIds, isFavourite);
    }

    /**
     * A mutable one-element list, so single-id methods reuse the list-based helpers.
     */
    private static ArrayList<String> single(String id) {
        ArrayList<String> list = new ArrayList<>();
        list.add(id);
        return list;
    }

    /**
     * The flag is set even when no row matches, and before the update runs.
     */
    private void updateFlag(String table, String column, List<String> fileIds, int value) {
        // A trash, favourite or membership change makes the next list that resumes reload.
        Constants.IS_MEDIA_MODIFIED = true;
        ContentValues values = new ContentValues();
        values.put(column, value);
        // One placeholder per id; an empty list gives IN (), which SQLite accepts and which
        // matches no row.
        getWritableDatabase().update(table, values, "file_id IN (" + placeholders(fileIds.size()) + ")",
                fileIds.toArray(new String[0]));
    }

    /**
     * Example: n = 3 gives "?,?,?"; n = 0 gives an empty string.
     */
    private static String placeholders(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(i == 0 ? "?" : ",?");
        }
        return sb.toString();
    }

    // ------------------------------------------------------------------ albums

    public synchronized boolean checkIfAlbumNameAlreadyExitst(String albumName) {
        // exists stops at the first match, so a name is checked without reading all rows.
        return exists(T_ALBUMS, "album_name = ?", albumName);
    }

    /** Creates the album row (cover uri may be null); an existing album is left as it is. */
    public synchronized void insertAlbum(String albumName, String coverImageUri) {
        ContentValues values = new ContentValues();
        values.put("album_name", albumName);
        values.put("album_image", coverImageUri);
        // CONFLICT_IGNORE on the album_name key: an existing album keeps its cover;
        // updateAlbumImage changes it.
        getWritableDatabase().insertWithOnConflict(T_ALBUMS, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public synchronized AlbumDataClass getAlbumByName(String albumName) {
        try (Cursor c = getReadableDatabase().query(T_ALBUMS, new String[]{"album_name"},
                "album_name = ?", new String[]{albumName}, null, null, null)) {
            // Only the name is read; null means no album of that name.
            if (c.moveToFirst()) {
                return new AlbumDataClass(c.getString(0));
            }
        }
        return null;
    }

    public synchronized void updateAlbumImage(String imageUri, String albumName) {
        ContentValues values = new ContentValues();
        values.put("album_image", imageUri);
        // A missing album matches no row, so nothing is created.
        getWritableDatabase().update(T_ALBUMS, values, "album_name = ?", new String[]{albumName});
    }

    /** Renames the album and moves its membership rows to the new name. */
    public synchronized void updateAlbumName(AlbumDataClass album, String newName) {
        // Both tables change in one transaction; if newName is already an album the key conflict
        // makes update throw and both renames roll back. The count row is renamed separately by
        // updateAlbumNameOnCountTable.
        renameIn(new String[]{T_ALBUMS, T_ALBUM_MEDIA}, "album_name", album.getAlbumName(), newName);
    }

    public synchronized void updateAlbumNameOnCountTable(String oldName, String newName) {
        renameIn(new String[]{T_ALBUM_COUNT}, "album_name", oldName, newName);
    }

    /** Adds the media as members of the album; members already there stay as they are. */
    public synchronized void insertAllAlbumMedia(ArrayList<MediaContent> media, String albumName) {
        // New members start untrashed and take their favourite flag from the media object.
        insertMembers(T_ALBUM_MEDIA, "album_name", albumName, media);
    }

    /** The album's members with the given trash status (0 = not trashed). */
    public synchronized ArrayList<MediaContent> getAlbumMedia(String albumName, int status) {
        String s = String.valueOf(status);
        // The LEFT JOIN gives null media columns when the media row is gone, so COALESCE uses the
        // media row's flag when present and the member's own flag otherwise. The CAST is needed
        // because the bound status is text and COALESCE has no column affinity, so 0 would not
        // equal '0'. Example: media trashed, member 0: listed for status 1, not for 0.
        return queryMembers(T_ALBUM_MEDIA, "album_name", albumName,
                "COALESCE(m.is_trash, x.is_trash) = CAST(? AS INTEGER)", s);
    }

    /** Removes the membership rows of these ids from the album; the media rows stay. */
    public synchronized void deleteALLAlbumImages(ArrayList<String> fileIds, String albumName) {
        List<String> args = new ArrayList<>(fileIds);
        // The album name goes first so the arguments follow the placeholders: ids [a, b] become
        // [album, a, b].
        args.add(0, albumName);
        getWritableDatabase().delete(T_ALBUM_MEDIA,
                "album_name = ? AND file_id IN (" + placeholders(fileIds.size()) + ")", args.toArray(new String[0]));
        Constants.IS_MEDIA_MODIFIED = true;
    }

    /** Removes every membership row of the album. */
    public synchronized void deleteAlbumImages(String albumName) {
        // Leaves the album row and its count, and does not set IS_MEDIA_MODIFIED.
        getWritableDatabase().delete(T_ALBUM_MEDIA, "album_name = ?", new String[]{albumName});
    }

    public synchronized void updateAlbumCount(String albumName, int count) {
        ContentValues values = new ContentValues();
        values.put("album_name", albumName);
        values.put("count", count);
        // CONFLICT_REPLACE creates the count row or overwrites the existing one for that album.
        getWritableDatabase().insertWithOnConflict(T_ALBUM_COUNT, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    // ------------------------------------------------------------------ events

    public synchronized boolean checkIfEventNameAlreadyExitst(String eventName) {
        return exists(T_EVENTS, "event_name = ?", eventName);
    }

    /** The event's members with the given trash status (0 = not trashed). */
    public synchronized ArrayList<MediaContent> getEventMedia(String eventName, int status) {
        String s = String.valueOf(status);
        // x.is_trash is an INTEGER column, so SQLite converts the text argument without a CAST.
        // Example: member 0 and media 1 fails status 0 on the media flag and status 1 on the
        // member flag, so the file shows in neither list until both flags agree.
        return queryMembers(T_EVENT_MEDIA, "event_name", eventName,
                "x.is_trash = ? AND COALESCE(m.is_trash, x.is_trash) = CAST(? AS INTEGER)", s, s);
    }

    /** Renames the event and its membership rows. */
    public synchronized void updateEventName(String oldName, String newName) {
        // Renamed together in one transaction; the count table has its own method.
        renameIn(new String[]{T_EVENTS, T_EVENT_MEDIA}, "event_name", oldName, newName);
    }

    public synchronized void updateEventNameOnCountTable(String oldName, String newName) {
        renameIn(new String[]{T_EVENT_COUNT}, "event_name", oldName, newName);
    }

    // ------------------------------------------------------------------ tags

    /** The media rows tagged tagName; trashed ones only when includeTrashed. */
    public synchronized ArrayList<MediaContent> getTagMedia(Context context, String tagName, boolean includeTrashed) {
        // An inner join, so tag rows whose media row is gone return nothing; trashed rows are
        // filtered on the media row's flag.
        String sql = "SELECT m.* FROM " + T_TAG_MEDIA + " t JOIN " + T_MEDIA + " m ON m.file_id = t.file_id"
                + " WHERE t.tag_name = ?" + (includeTrashed ? "" : " AND m.is_trash = 0")
                + " ORDER BY m.date DESC, m.file_name";
        // m.* keeps the media column names, so readMedia can map the rows.
        return readMedia(getReadableDatabase().rawQuery(sql, new String[]{tagName}));
    }

    // ------------------------------------------------------------------ members, counts, renames

    private void insertMembers(String table, String keyColumn, String key, List<MediaContent> media) {
        SQLiteDatabase db = getWritableDatabase();
        // One transaction for the whole batch, so a failure adds none of the members.
        inTransaction(db, () -> {
            for (MediaContent m : media) {
                ContentValues values = mediaValues(m);
                values.put(keyColumn, key);
                values.put("is_favourite", m.getIs_favourite());
                // Forced to 0 so an added member starts visible in untrashed lists.
                values.put("is_trash", 0);
                // CONFLICT_IGNORE on the composite key keeps an existing member's data and flags
                // untouched.
                db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_IGNORE);
            }
        });
        Constants.IS_MEDIA_MODIFIED = true;
    }

    private ArrayList<MediaContent> queryMembers(String table, String keyColumn, String key, String trashWhere,
                                                 String... trashArgs) {
        // Builds "SELECT x.file_id AS file_id, COALESCE(m.file_name, x.file_name) AS file_name,
        // ...": current media data when the media row exists, the member's copy when it does not.
        StringBuilder select = new StringBuilder("SELECT ");
        for (String column : DATA_COLUMNS) {
            if (column.equals("file_id")) {
                select.append("x.file_id AS file_id, ");
            } else {
                select.append("COALESCE(m.").append(column).append(", x.").append(column).append(") AS ")
                        .append(column).append(", ");
            }
        }
        // The ORDER BY uses the aliased date and file_name, so it sorts on the merged values.
        select.append("x.is_favourite AS is_favourite, x.is_trash AS is_trash FROM ").append(table)
                .append(" x LEFT JOIN ").append(T_MEDIA).append(" m ON m.file_id = x.file_id WHERE x.")
                .append(keyColumn).append(" = ? AND ").append(trashWhere).append(" ORDER BY date DESC, file_name");
        // The key goes first, then trashArgs, matching the order of the placeholders in the built
        // SQL.
        String[] args = new String[trashArgs.length + 1];
        args[0] = key;
        System.arraycopy(trashArgs, 0, args, 1, trashArgs.length);
        return readMedia(getReadableDatabase().rawQuery(select.toString(), args));
    }

    private void renameIn(String[] tables, String column, String oldName, String newName) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(column, newName);
        // All tables change in one transaction, so a failure on one table leaves every table
        // unrenamed.
        inTransaction(db, () -> {
            for (String table : tables) {
                db.update(table, values, column + " = ?", new String[]{oldName});
            }
        });
    }

    /** Whether a row matches where. */
    private boolean exists(String table, String where, String... values) {
        // The limit "1" stops the query at the first matching row.
        try (Cursor c = getReadableDatabase().query(table, null, where, values, null, null, null, "1")) {
            return c.moveToFirst();
        }
    }

    // ------------------------------------------------------------------ connections

    /** Every stored web connection (never null). */
    public synchronized ArrayList<ConnectionWeb> getAllConnections() {
        // Ordered by rowid, so connections come back in the order they were stored.
        return queryConnections("is_mac = 0", new String[0]);
    }

    /** The web connection with that id, or null. */
    public synchronized ConnectionWeb getConnectionByAlbumID(String connId) {
        return firstConnection(connId, false);
    }

    /** The MAC connection with that id, or null. */
    public synchronized ConnectionWeb getMACConnection(String connId) {
        return firstConnection(connId, true);
    }

    private ConnectionWeb firstConnection(String connId, boolean isMac) {
        // The MAC pager opened without a tapped connection asks with null.
        if (connId == null) {
            return null;
        }
        ArrayList<ConnectionWeb> list = queryConnections("conn_id = ? AND is_mac = ?",
                new String[]{connId, isMac ? "1" : "0"});
        // The composite key allows at most one row per id and kind.
        return list.isEmpty() ? null : list.get(0);
    }

    private ArrayList<ConnectionWeb> queryConnections(String where, String[] args) {
        ArrayList<ConnectionWeb> result = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query(T_CONNECTIONS,
                new String[]{"conn_id", "conn_name", "base_url", "server_name"}, where, args, null, null, "rowid")) {
            while (c.moveToNext()) {
                result.add(new ConnectionWeb(c.getString(0), c.getString(1), c.getString(2), c.getString(3)));
            }
        }
        return result;
    }

    /** Stored servers of one type (for example "MAC_Server"), oldest first. */
    public synchronized ArrayList<MultipleConnectionDataClass> getAllServerMultipleConnectios(String serverType) {
        ArrayList<MultipleConnectionDataClass> result = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query(T_MULTI_CONN, new String[]{"server_url"},
                "server_type = ?", new String[]{serverType}, null, null, "rowid")) {
            while (c.moveToNext()) {
                result.add(new MultipleConnectionDataClass(c.getString(0)));
            }
        }
        return result;
    }

    // ------------------------------------------------------------------ upload markers

    public synchronized boolean isMediaUploaded(String fileId, String target) {
        return exists(T_UPLOADED, "file_id = ? AND target = ?", fileId, target);
    }

    public synchronized void setMediaUploaded(String fileId, String target) {
        ContentValues values = new ContentValues();
        values.put("file_id", fileId);
        values.put("target", target);
        // CONFLICT_IGNORE makes marking the same file and target twice leave one row.
        getWritableDatabase().insertWithOnConflict(T_UPLOADED, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    // ------------------------------------------------------------------ comments panel (local copy)

    public synchronized void insertLocalPhotosComments(String ts, String title, String description,
                                                       String imageId, String user) {
        ContentValues values = new ContentValues();
        values.put("ts", ts);
        values.put("title", title);
        values.put("description", description);
        values.put("image_id", imageId);
        values.put("user", user);
        // CONFLICT_REPLACE on ts: a second comment with the same timestamp replaces the first,
        // image_id and user included.
        getWritableDatabase().insertWithOnConflict(T_LOCAL_COMMENTS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized void updateLocalPhotosComments(String ts, String title, String description) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("description", description);
        // Only title and description change; image_id and user stay.
        getWritableDatabase().update(T_LOCAL_COMMENTS, values, "ts = ?", new String[]{ts});
    }

    public synchronized void deleteLocalPhotosComments(String ts) {
        getWritableDatabase().delete(T_LOCAL_COMMENTS, "ts = ?", new String[]{ts});
    }

    public synchronized void deleteLocalPhotosCommentsAccordingImageId(String imageId) {
        // Removes every comment stored for the image.
        getWritableDatabase().delete(T_LOCAL_COMMENTS, "image_id = ?", new String[]{imageId});
    }

    /** The stored comments of one image, oldest first (never null). */
    public synchronized ArrayList<LocalPhotosCommentsDataClass> getLocalPhotosComments(String imageId) {
        ArrayList<LocalPhotosCommentsDataClass> result = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query(T_LOCAL_COMMENTS,
                new String[]{"ts", "title", "description", "image_id", "user"}, "image_id = ?",
                new String[]{imageId}, null, null, "rowid")) {
            while (c.moveToNext()) {
                LocalPhotosCommentsDataClass row = new LocalPhotosCommentsDataClass();
                row.setTime_stamp(c.getString(0));
                row.setTitle(c.getString(1));
                row.setDescription(c.getString(2));
                row.setImage_id(c.getString(3));
                row.setUser(c.getString(4));
                result.add(row);
            }
        }
        return result;
    }

    // ------------------------------------------------------------------ MAC page comments

    public synchronized void saveMacPageComments(String photoId, String commentsJson, String timestamp) {
        ContentValues values = new ContentValues();
        values.put("photo_id", photoId);
        values.put("comments_json", commentsJson);
        values.put("time_stamp", timestamp);
        // Replaces the stored JSON and timestamp for the photo, so only the latest save is kept.
        getWritableDatabase().insertWithOnConflict(T_MAC_PAGE_COMMENTS, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized String getMacPageCommentsJson(String photoId) {
        // Null when nothing is stored for the photo.
        return readPageComments(photoId, "comments_json");
    }

    public synchronized String getMacPageCommentsTimestamp(String photoId) {
        return readPageComments(photoId, "time_stamp");
    }

    /**
     * column always comes from the two getters above, never from the caller's data.
     */
    private String readPageComments(String photoId, String column) {
        try (Cursor c = getReadableDatabase().query(T_MAC_PAGE_COMMENTS, new String[]{column}, "photo_id = ?",
                new String[]{photoId}, null, null, null)) {
            // Null when the photo has no saved row.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
