/*
 * Runs a server listing refresh off the UI thread: doInBackground calls the static fetchIntoDb,
 * which picks readMac or readWeb by navType, turns each entry into a MediaContent through media,
 * and then writes and prunes the media table. fetchIntoDb is public and blocking, so a caller
 * already on a worker thread can use it without the task. A null from either reader means nothing
 * was written. Only readMac also stores its response in the shared Constants fields.
 */
package com.obvoTo.androidapp.async;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obvoTo.androidapp.R;
import com.obvoTo.androidapp.constant.Constants;
import com.obvoTo.androidapp.constant.URLConstants;
import com.obvoTo.androidapp.interfaces.RefreshDataInterface;
import com.obvoTo.androidapp.model.MediaContent;
import com.obvoTo.androidapp.model.mac.Images;
import com.obvoTo.androidapp.model.mac.RestResponse;
import com.obvoTo.androidapp.model.web.ConnectionWeb;
import com.obvoTo.androidapp.network.HttpClient;
import com.obvoTo.androidapp.utility.DatabaseHandler;
import com.obvoTo.androidapp.utility.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * Re-reads a web (navType 59) or MAC (60) connection's listing into the media table: new items
 * are added, known ones updated (local favourite/trash flags kept), and items gone from the
 * server dropped. Then tells the listener once, on the UI thread.
 */
public class RefreshWebDirectoryAsync extends AsyncTask<Void, Void, Boolean> {

    private final Context context;
    private final ConnectionWeb connection;
    private final int navType;
    private final RefreshDataInterface listener;

    public RefreshWebDirectoryAsync(Context context, ConnectionWeb connection, int navType, RefreshDataInterface listener) {
        // Only the application context is kept, so the task does not hold on to the caller's
        // screen while the request runs.
        this.context = context.getApplicationContext();
        this.connection = connection;
        this.navType = navType;
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        return fetchIntoDb(context, connection, navType);
    }

    @Override
    protected void onPostExecute(Boolean ok) {
        if (!ok) {
            Toast.makeText(context, R.string.refresh_server_failed, Toast.LENGTH_SHORT).show();
        }
        // The listener always receives true, even after a failed read; a failure shows only as the
        // toast.
        if (listener != null) {
            listener.onPullToRefreshComplete(true);
        }
    }

    /**
     * Blocking: reads the connection's server listing into the DB. False when the connection has
     * no url or the server could not be read (the DB is then left as it was).
     */
    public static boolean fetchIntoDb(Context ctx, ConnectionWeb conn, int navType) {
        if (conn == null || conn.getBaseUrl() == null || conn.getBaseUrl().isEmpty()) {
            return false;
        }
        String base = conn.getBaseUrl().endsWith("/")
                ? conn.getBaseUrl().substring(0, conn.getBaseUrl().length() - 1) : conn.getBaseUrl();
        // Only navType 60 reads the MAC server; every other value, not just 59, takes the web
        // path.
        List<MediaContent> items = navType == 60 ? readMac(base, conn) : readWeb(base, conn);
        // A failed read returns before the database is touched, so an unreachable server leaves
        // the stored listing as it was.
        if (items == null) {
            return false;
        }
        int source = navType == 60 ? Constants.MEDIA_SOURCE_MAC : Constants.MEDIA_SOURCE_WEB;
        DatabaseHandler db = DatabaseHandler.getInstance(ctx.getApplicationContext());
        // keep collects every listed file id. Rows are written first, then this connection's rows
        // of this source whose id is not in keep are deleted, so items gone from the server
        // disappear while updated ones stay. A readable but empty listing passes an empty keep
        // list.
        List<String> keep = new ArrayList<>();
        for (MediaContent m : items) {
            db.insertOrUpdateMedia(m);
            keep.add(m.getFileId());
        }
        db.deleteConnectionMediaNotIn(conn.getConnId(), source, keep);
        return true;
    }

    private static List<MediaContent> readMac(String base, ConnectionWeb conn) {
        RestResponse response = new HttpClient(base).getMacImageList();
        if (response == null) {
            return null;
        }
        List<MediaContent> items = new ArrayList<>();
        for (Images image : response.getImageFile()) {
            String original = base + URLConstants.MAC_GET_PHOTO + image.getPhoto_id();
            items.add(media(image.getPhoto_id(), image.getFileName(), image.getSize(), image.getDate_day_tag(),
                    original + Constants.THUMNAIL_GRID_SMALL_MAC, original, image.getContent_flags(), image.getIsFav(),
                    Constants.MEDIA_SOURCE_MAC, conn.getConnId()));
        }
        // Both shared fields get the same response object, and only after a successful read.
        Constants.restResponse = response;
        Constants.imageList = response;
        return items;
    }

    private static List<MediaContent> readWeb(String base, ConnectionWeb conn) {
        String body = new HttpClient(base + URLConstants.WEB_LIST + conn.getConnId()).doGet();
        if (body == null) {
            return null;
        }
        try {
            // fileId, fileName, size and content_flag are required. A missing one makes get return
            // null and the call throws, and the catch turns that into null, so the whole listing
            // is dropped rather than part of it. date and isFav are optional and default to null
            // and 0.
            JsonArray files = JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("files");
            List<MediaContent> items = new ArrayList<>();
            for (JsonElement e : files) {
                JsonObject f = e.getAsJsonObject();
                String id = f.get("fileId").getAsString();
                items.add(media(id, f.get("fileName").getAsString(), f.get("size").getAsLong(),
                        f.has("date") ? f.get("date").getAsString() : null,
                        base + URLConstants.WEB_THUMB + id, base + URLConstants.WEB_FILE + id,
                        f.get("content_flag").getAsInt(), f.has("isFav") ? f.get("isFav").getAsInt() : 0,
                        Constants.MEDIA_SOURCE_WEB, conn.getConnId()));
            }
            return items;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static MediaContent media(String id, String name, long size, String date, String thumb, String original,
                                      int flag, int fav, int source, String connId) {
        MediaContent m = new MediaContent();
        m.setFileId(id);
        m.setFileName(name);
        // Sizes beyond int range are clamped: 3000000000 is stored as 2147483647.
        m.setSize((int) Math.min(size, Integer.MAX_VALUE));
        m.setDate(date);
        m.setFormattedDate(Utility.convertStringToDate(date));
        m.setThumbImageUri(thumb);
        m.setOriginal_uri(original);
        m.setContentflagIntegers(flag);
        m.setIs_favourite(fav);
        m.setSource(source);
        m.setConnId(connId);
        return m;
    }
}
