/*
 * Gathers static helpers for the gallery screens. It resolves server urls from a constant,
 * database rows or preferences. It queues small-rendition downloads as ImageDownloadCallableMac
 * jobs on DownloadThreadPoolManager, writing into the folders getStorageDir names. It also covers
 * date and Gson conversions, comment storage keyed by items of Constants.restResponse, multipart
 * uploads, and dialog and keyboard helpers. The position-based methods index the shared
 * Constants.restResponse, so it must be filled before they are called.
 */
package com.obvoTo.androidapp.utility;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;

import com.google.gson.Gson;
import com.obvoTo.androidapp.constant.Constants;
import com.obvoTo.androidapp.constant.URLConstants;
import com.obvoTo.androidapp.helper.AppSharedPreference;
import com.obvoTo.androidapp.model.MediaContent;
import com.obvoTo.androidapp.model.MultipleConnectionDataClass;
import com.obvoTo.androidapp.model.mac.Comments;
import com.obvoTo.androidapp.model.mac.Images;
import com.obvoTo.androidapp.model.mac.RestResponse;
import com.obvoTo.androidapp.model.web.Device;
import com.obvoTo.androidapp.model.web.DeviceRequest;
import com.obvoTo.androidapp.network.HttpClient;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Static helpers: server urls, local storage folders, dates, JSON, stored page comments, uploads. */
public class Utility {

    private static final String TAG = "Utility";
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final Gson GSON = new Gson();
    /**
     * Pools keyed by thread count; ConcurrentHashMap.computeIfAbsent creates each pool at most
     * once even under concurrent calls.
     */
    private static final Map<Integer, ExecutorService> EXECUTORS = new ConcurrentHashMap<>();

    // ------------------------------------------------------------ servers

    /** Constants.BASE_URL, else the first "MAC_Server" row's url, else the saved MAC url; null if none. */
    public static String getMacBaseUrl(Context ctx) {
        String url = Constants.BASE_URL;
        // A non-blank Constants.BASE_URL always wins; the database row and the preference are read
        // only when it is blank and ctx is non-null.
        if (isEmpty(url) && ctx != null) {
            List<MultipleConnectionDataClass> rows = DatabaseHandler.getInstance(ctx.getApplicationContext())
                    .getAllServerMultipleConnectios("MAC_Server");
            if (rows != null && !rows.isEmpty()) {
                url = rows.get(0).getServer_url();
            }
            if (isEmpty(url)) {
                url = AppSharedPreference.getInstance(ctx).getMACUrlAddress();
            }
        }
        if (isEmpty(url)) {
            return null;
        }
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    /** Original-file url of the item at position of Constants.restResponse. */
    public static String getImageUri(Context ctx, int position) {
        return getIDeepakmageUri(ctx, position, Constants.restResponse);
    }

    public static String getIDeepakmageUri(Context ctx, int position, RestResponse response) {
        // Precondition: position must be inside response.getImageFile(); there is no range check
        // here, unlike imageAt.
        return getMacBaseUrl(ctx) + URLConstants.MAC_GET_PHOTO + response.getImageFile().get(position).getPhoto_id();
    }

    /** Download url of a MAC file: the stored row's original uri, else built from the MAC url. */
    public static String getMacImageUriFromFileId(Context ctx, String fileId) {
        String stored = storedOriginalUri(ctx, fileId);
        // A stored http original uri is preferred; otherwise the url is built from the MAC base
        // url and the file id.
        return stored != null ? stored : getMacBaseUrl(ctx) + URLConstants.MAC_GET_PHOTO + fileId;
    }

    /** Download url of a web file: the stored row's original uri (base + URLConstants.WEB_FILE + id). */
    public static String getImageWebUriFromFileId(String fileId, Context ctx) {
        return storedOriginalUri(ctx, fileId);
    }

    private static String storedOriginalUri(Context ctx, String fileId) {
        try {
            MediaContent m = DatabaseHandler.getInstance(ctx.getApplicationContext()).getMediaContentById(ctx, fileId);
            // Only an original uri starting with "http" counts, so a row holding a local path
            // gives null. Any exception from the lookup is logged and treated as no row.
            if (m != null && m.getOriginal_uri() != null && m.getOriginal_uri().startsWith("http")) {
                return m.getOriginal_uri();
            }
        } catch (Exception e) {
            Log.w(TAG, "no stored row for " + fileId, e);
        }
        return null;
    }

    // ------------------------------------------------------------ background small renditions

    public static void sendBatchRequestWebMedia(int type, int fromIndex, int toIndex, List<MediaContent> list, Context ctx, boolean isStart) {
        // The four senders differ only in the isWeb and batch flags they pass to requestMedia;
        // isStart is not forwarded.
        requestMedia(type, fromIndex, toIndex, list, ctx, true, true);
    }

    public static void sendSingleRequestWebMedia(int type, int fromIndex, int toIndex, List<MediaContent> list, Context ctx, boolean isStart) {
        requestMedia(type, fromIndex, toIndex, list, ctx, true, false);
    }

    public static void sendBatchRequestMacMedia(int type, int fromIndex, int toIndex, List<MediaContent> list, Context ctx, boolean isStart) {
        requestMedia(type, fromIndex, toIndex, list, ctx, false, true);
    }

    public static void sendSingleRequestMacMedia(int type, int fromIndex, int toIndex, List<MediaContent> list, Context ctx, boolean isStart) {
        requestMedia(type, fromIndex, toIndex, list, ctx, false, false);
    }

    /**
     * Downloads the small renditions (the items' thumbnail uris) of list[from..to) into
     * getStorageDir(ctx, type, isWeb), named by file id, skipping cached ones. Only images: the
     * servers have no small rendition of a video or document. Batch = one pool task for the
     * range, otherwise one task per item.
     */
    private static void requestMedia(int type, int fromIndex, int toIndex, List<MediaContent> list, Context ctx,
                                     boolean isWeb, boolean batch) {
        // A null list or ctx queues nothing.
        if (list == null || ctx == null) {
            return;
        }
        Context app = ctx.getApplicationContext();
        List<ImageDownloadCallableMac> jobs = new ArrayList<>();
        // The loop reads a copy, so its bounds and indexes come from one snapshot of the caller's
        // list.
        List<MediaContent> copy = new ArrayList<>(list);
        // Clamps the range to the list: fromIndex -3 and toIndex 50 on 20 items visit 0..19, and
        // fromIndex >= toIndex visits nothing. The index i is what the job logs on failure.
        for (int i = Math.max(0, fromIndex); i < Math.min(toIndex, copy.size()); i++) {
            MediaContent m = copy.get(i);
            // Only content flag 1 with an http thumbnail uri is fetched, and an item already on
            // disk under its file id is skipped.
            if (m.getContentflagIntegers() != 1 || m.getThumbImageUri() == null || !m.getThumbImageUri().startsWith("http")
                    || isImageCachedOnDisk(m.getFileId(), app, type, isWeb)) {
                continue;
            }
            // The file id is the file name, so isImageCachedOnDisk and the job's own exists check
            // look at the same file.
            jobs.add(new ImageDownloadCallableMac(m.getThumbImageUri(), m.getFileId(), app, type, i, isWeb));
        }
        DownloadThreadPoolManager manager = DownloadThreadPoolManager.getsInstance();
        if (batch) {
            // Batch mode runs all jobs one after another on a single pool thread. The task's value
            // is the number of jobs, not the number that succeeded.
            manager.addCallable(() -> {
                for (ImageDownloadCallableMac job : jobs) {
                    job.call();
                }
                return jobs.size();
            });
        } else {
            // Otherwise each job is its own task, so up to the pool's three threads download in
            // parallel.
            for (ImageDownloadCallableMac job : jobs) {
                manager.addCallable(job);
            }
        }
    }

    /** One pool per thread count, made once. */
    public static ExecutorService getThreadPoolExecuter(int nThreads) {
        // Math.max clamps 0 or a negative count to a single-thread pool.
        return EXECUTORS.computeIfAbsent(Math.max(1, nThreads), Executors::newFixedThreadPool);
    }

    // ------------------------------------------------------------ local storage

    /** External storage + "/jMedia/{Original|Medium|Small}/{web|mac}/". */
    public static String getStorageDir(Context ctx, int type, boolean isWeb) {
        String folder;
        // Any type other than small or medium falls to "Original"; for example, small web files go
        // to ".../jMedia/Small/web/".
        if (type == Constants.DOWNLOAD_TYPE_SMALL) {
            folder = "Small";
        } else if (type == Constants.DOWNLOAD_TYPE_MEDIUM) {
            folder = "Medium";
        } else {
            folder = "Original";
        }
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/jMedia/" + folder + "/"
                + (isWeb ? "web" : "mac") + "/";
    }

    public static boolean isImageCachedOnDisk(String name, Context ctx, int type, boolean isWeb) {
        // A null name is never cached. The name is appended straight after the directory's
        // trailing slash.
        return name != null && new File(getStorageDir(ctx, type, isWeb) + name).exists();
    }

    /** Whether the pager's download ("jMedia download" at the storage root) holds that file. */
    public static boolean isFileExist(Context ctx, String fileName) {
        // Looks in "jMedia download" at the storage root, not in the jMedia folders that
        // getStorageDir builds.
        return new File(Environment.getExternalStorageDirectory(), "jMedia download/" + fileName).exists();
    }

    public static byte[] convert(String filePath) throws IOException {
        // Reads the whole file into memory; an IOException reaches the caller.
        return Files.readAllBytes(new File(filePath).toPath());
    }

    /** MIME type by the extension, or null when unknown. */
    public static String getMimeType(String path) {
        if (path == null || path.lastIndexOf('.') < 0) {
            return null;
        }
        // The extension is taken after the last dot and lower-cased, so "a/b.JPG" is looked up as
        // "jpg".
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        // The fallback uses a made-up name "x." + ext so that only the extension decides the
        // result.
        return type != null ? type : URLConnection.guessContentTypeFromName("x." + ext);
    }

    // ------------------------------------------------------------ dates and JSON

    /** "yyyy-MM-dd HH:mm:ss" to a Date; null when it does not parse. */
    public static Date convertStringToDate(String date) {
        if (date == null) {
            return null;
        }
        try {
            // A new SimpleDateFormat on every call because the class is not thread-safe. Locale.US
            // keeps parsing independent of the device locale. Text after a matching prefix is
            // ignored by parse.
            return new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    /** A day tag ("yyyy-MM-dd HH:mm:ss") to millis; 0 when unreadable. */
    public static long convertDateToMillis(String dayTag) {
        Date date = convertStringToDate(dayTag);
        // An unreadable tag and the epoch both give 0.
        return date == null ? 0 : date.getTime();
    }

    public static String getJSONFromObject(Object o) {
        return GSON.toJson(o);
    }

    public static Comments getObjectFromJSON(String json) {
        return GSON.fromJson(json, Comments.class);
    }

    // ------------------------------------------------------------ stored MAC page comments

    /** Stores the photo's comments with the shown item's server timestamp (flag is unused). */
    public static void updateCommentInDb(Context ctx, String photoId, Comments comments, int position, int flag) {
        // The timestamp is null when position has no item, and the comments are saved anyway.
        String timestamp = getCommentsTimeStampFromServer(position);
        DatabaseHandler.getInstance(ctx.getApplicationContext())
                .saveMacPageComments(photoId, getJSONFromObject(comments), timestamp);
    }

    public static String getCommentsTimeStampFromServer(int position) {
        Images image = imageAt(position);
        return image == null ? null : image.getTimestamp();
    }

    /** The item at position of Constants.restResponse, or null when there is none. */
    public static Images imageAt(int position) {
        // Covers a missing response and positions outside either end of the list.
        if (Constants.restResponse == null || position < 0 || position >= Constants.restResponse.getImageFile().size()) {
            return null;
        }
        return Constants.restResponse.getImageFile().get(position);
    }

    public static String getCommentsTimeStampFromDb(Context ctx, int position) {
        // Precondition: Constants.restResponse is set and position is inside its list, as nothing
        // here checks either.
        return DatabaseHandler.getInstance(ctx.getApplicationContext())
                .getMacPageCommentsTimestamp(Constants.restResponse.getImageFile().get(position).getPhoto_id());
    }

    /** The stored comments of that position's photo, or null. */
    public static Comments getCommentsFromDb(Context ctx, int position) {
        String json = DatabaseHandler.getInstance(ctx.getApplicationContext())
                .getMacPageCommentsJson(Constants.restResponse.getImageFile().get(position).getPhoto_id());
        // With no stored JSON the result is null without calling Gson.
        return json == null ? null : getObjectFromJSON(json);
    }

    // ------------------------------------------------------------ uploads

    /**
     * Uploads one local file (its original uri) to uploadUrl as multipart "file" + "filedata"
     * (DeviceRequest JSON). True when the server answered 2xx.
     */
    public static boolean uploadMediaFile(Context ctx, String uploadUrl, MediaContent media) {
        try {
            // The original uri is used as a local file path.
            File file = new File(media.getOriginal_uri());
            Device device = new Device();
            // The device is identified by Settings.Secure.ANDROID_ID.
            device.setDeviceID(Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID));
            DeviceRequest request = new DeviceRequest();
            request.setDevice(device);
            request.setName(file.getName());
            request.setTags("");
            request.setContent_flag(media.getContentflagIntegers());
            // Creation date in epoch milliseconds as text: the media's formatted date when
            // present, otherwise the file's last-modified time.
            long created = media.getFormattedDate() != null ? media.getFormattedDate().getTime() : file.lastModified();
            request.setCreation_date(String.valueOf(created));

            HttpClient client = new HttpClient(uploadUrl);
            client.connectForMultipart();
            // The whole file is read into memory through convert before it is added as a part.
            client.addFilePart("file", file.getName(), convert(file.getAbsolutePath()));
            client.addFormPart("filedata", getJSONFromObject(request));
            client.finishMultipart();
            // Any non-null response from the client counts as success.
            return client.getResponse() != null;
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "upload of " + media.getOriginal_uri() + " failed", e);
            return false;
        }
    }

    // ------------------------------------------------------------ UI

    /** Dismisses old if showing, then shows and returns a new non-cancelable dialog. */
    public static ProgressDialog displayProgressDialog(String msg, Context ctx, ProgressDialog old) {
        // The old dialog is dismissed only while it is showing; the caller should keep the
        // returned dialog for the next call.
        if (old != null && old.isShowing()) {
            old.dismiss();
        }
        ProgressDialog dialog = new ProgressDialog(ctx);
        dialog.setMessage(msg);
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    public static void hideSoftKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Nothing happens when no view has focus, because there is no window token to hide the
        // keyboard from.
        if (focus != null && imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    private static boolean isEmpty(String s) {
        // Whitespace-only text counts as empty, but getMacBaseUrl returns a non-empty url
        // untrimmed.
        return s == null || s.trim().isEmpty();
    }
}
