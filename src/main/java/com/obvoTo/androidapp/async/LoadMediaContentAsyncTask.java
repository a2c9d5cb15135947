/*
 * Every path runs through load(), whose first branch is the trash: a nonzero trashSubNavType, or
 * navType 53, wins over any other navType. Each other navType maps to one DatabaseHandler query.
 * Several of them first run scanLocalMedia, so the rows match the files as they are now. Every
 * convenience constructor chains to the four-argument one and sets just the one extra field its
 * navType reads. Any exception thrown during the load is logged and handed to the listener as an
 * empty list.
 */
package com.obvoTo.androidapp.async;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.obvoTo.androidapp.constant.Constants;
import com.obvoTo.androidapp.interfaces.AsyncResponse;
import com.obvoTo.androidapp.model.MediaContent;
import com.obvoTo.androidapp.model.web.ConnectionWeb;
import com.obvoTo.androidapp.utility.DatabaseHandler;
import com.obvoTo.androidapp.utility.ThumbnailUtility;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Loads the media list of one navType off the UI thread and hands it to the listener once, on the UI thread.
 * Local lists (50 photos, 51 videos, 56 all, 63 similar, 64/65/66 pickers) first scan the device's DCIM folder
 * into the media table. 53 is the trash (54 web, 55 MAC), 59/60 a web / MAC connection (read from its server
 * first when nothing is stored yet), 62 the favourites, 63 the images that look like a given one, 68 the rows
 * with the given file ids. Albums, events and tags are read by the fragment itself.
 */
public class LoadMediaContentAsyncTask extends AsyncTask<Void, Void, ArrayList<MediaContent>> {

    /** Largest mean absolute grey difference (0..255) of two 16x16 thumbnails that still counts as similar. */
    public static final double SIMILARITY_THRESHOLD = 10.0;
    /**
     * The edge of the grey grid that findSimilar compares, giving 16 x 16 = 256 values per image.
     */
    private static final int GREY_SIZE = 16;
    private static final String TAG = "LoadMediaContent";

    private final Context context;
    private final int navType;
    private final AsyncResponse listener;
    /**
     * Stays 0 unless the trash constructor sets it; any nonzero value sends load down the trash
     * path.
     */
    private int trashSubNavType;
    private String webConnectionId;
    private MediaContent mediaContentForSimilarPhotos;
    private ArrayList<String> selectedFileIds;

    /** Trash list narrowed by trashSubNavType (54 web, 55 MAC, anything else all). The boolean changes nothing. */
    public LoadMediaContentAsyncTask(Context context, int navType, int trashSubNavType, boolean flag,
                                     AsyncResponse listener) {
        this(context, navType, flag, listener);
        this.trashSubNavType = trashSubNavType;
    }

    /** The rows of one web (59) or MAC (60) connection. */
    public LoadMediaContentAsyncTask(Context context, int navType, String webConnectionId,
                                     String webConnectionServerName, boolean flag, AsyncResponse listener) {
        this(context, navType, flag, listener);
        this.webConnectionId = webConnectionId;
    }

    /** Images similar to the given one (63). */
    public LoadMediaContentAsyncTask(Context context, int navType, MediaContent mediaContentForSimilarPhotos,
                                     boolean flag, AsyncResponse listener) {
        this(context, navType, flag, listener);
        this.mediaContentForSimilarPhotos = mediaContentForSimilarPhotos;
    }

    /** The rows with the given file ids, in that order (68). */
    public LoadMediaContentAsyncTask(Context context, int navType, ArrayList<String> selectedFileIds, boolean flag,
                                     AsyncResponse listener) {
        this(context, navType, flag, listener);
        this.selectedFileIds = selectedFileIds;
    }

    public LoadMediaContentAsyncTask(Context context, int navType, boolean flag, AsyncResponse listener) {
        // The application context, so a task that outlives its screen holds no activity.
        this.context = context.getApplicationContext();
        this.navType = navType;
        this.listener = listener;
    }

    /** Starts the load; the listener hears once. */
    public void gettingData() {
        // The thread pool lets this run alongside other tasks instead of queueing behind them on
        // AsyncTask's default serial executor.
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected ArrayList<MediaContent> doInBackground(Void... voids) {
        try {
            return load();
        } catch (Exception e) {
            Log.e(TAG, "Loading navType " + navType + " failed", e);
            return new ArrayList<>();
        }
    }

    @Override
    protected void onPostExecute(ArrayList<MediaContent> result) {
        if (listener != null) {
            listener.processFinish(result);
        }
    }

    private ArrayList<MediaContent> load() {
        DatabaseHandler db = DatabaseHandler.getInstance(context);
        if (trashSubNavType != 0 || navType == 53) {
            if (trashSubNavType == 54) {
                return db.getTrashMedia(Constants.MEDIA_SOURCE_WEB);
            } else if (trashSubNavType == 55) {
                return db.getTrashMedia(Constants.MEDIA_SOURCE_MAC);
            }
            return db.getTrashMedia(-1);
        }
        switch (navType) {
            case 50:
                // Flags 1 and 4 are the image and video codes that contentFlagOf assigns during
                // the scan.
                scanLocalMedia(db);
                return db.getLocalMediaByFlag(1);
            case 51:
                scanLocalMedia(db);
                return db.getLocalMediaByFlag(4);
            // These navTypes get all local media, whatever its content flag.
            case 56:
            case 64:
            case 65:
            case 66:
                scanLocalMedia(db);
                return db.getLocalMedia();
            case 59:
            case 60:
                return loadConnection(db);
            case 62:
                return db.getFavouriteMedia();
            case 63:
                // Scanning first means similarity is checked against the files on the device now.
                scanLocalMedia(db);
                return findSimilar(db);
            case 68:
                return db.getMediaByIds(selectedFileIds);
            default:
                Log.w(TAG, "navType " + navType + " is not loaded here");
                return new ArrayList<>();
        }
    }

    private ArrayList<MediaContent> loadConnection(DatabaseHandler db) {
        boolean isWeb = navType == 59;
        int source = isWeb ? Constants.MEDIA_SOURCE_WEB : Constants.MEDIA_SOURCE_MAC;
        ArrayList<MediaContent> rows = db.getConnectionMedia(webConnectionId, source);
        // Fetches from the server when nothing is stored for the connection. For MAC it also
        // fetches whenever Constants.restResponse is null, the listing that the gallery adapter's
        // openMacPager searches for a photo's position.
        if (rows.isEmpty() || (!isWeb && Constants.restResponse == null)) {
            ConnectionWeb connection = isWeb ? db.getConnectionByAlbumID(webConnectionId)
                    : db.getMACConnection(webConnectionId);
            // An unknown connection id skips the fetch and returns the empty first result.
            if (connection != null) {
                // A failed fetch is only logged. The table is read again either way, so the
                // listener gets whatever rows it holds, possibly none.
                if (!RefreshWebDirectoryAsync.fetchIntoDb(context, connection, navType)) {
                    Log.w(TAG, "Listing of connection " + webConnectionId + " could not be read");
                }
                rows = db.getConnectionMedia(webConnectionId, source);
            }
        }
        return rows;
    }

    /** Reads every media file under DCIM into the media table and drops rows of local files that are gone. */
    private static void scanLocalMedia(DatabaseHandler db) {
        // Only the public DCIM tree is walked; media elsewhere on storage never enters the table
        // here.
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        List<MediaContent> found = new ArrayList<>();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        collect(dcim, found, format);
        db.syncLocalMedia(found);
    }

    private static void collect(File dir, List<MediaContent> found, SimpleDateFormat format) {
        // listFiles gives null for a folder that cannot be read; such a folder is skipped without
        // error.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Entries with a leading dot are skipped, folders included, so hidden trees are never
            // walked.
            if (file.getName().startsWith(".")) {
                continue;
            }
            if (file.isDirectory()) {
                collect(file, found, format);
                continue;
            }
            int flag = contentFlagOf(file.getName());
            if (flag == 0) {
                continue;
            }
            String path = file.getAbsolutePath();
            MediaContent m = new MediaContent();
            // The absolute path serves as the file id, which is how findSimilar leaves the
            // reference image out of its results.
            m.setFileId(path);
            m.setFileName(file.getName());
            // Lengths beyond Integer.MAX_VALUE are clamped rather than cast with wrap-around; a 3
            // GiB file is stored as 2147483647.
            m.setSize((int) Math.min(Integer.MAX_VALUE, file.length()));
            // Written in a fixed pattern with Locale.US, so the stored text uses the same digits
            // whatever the device locale.
            m.setDate(format.format(new Date(file.lastModified())));
            // The thumbnail URI is the path behind the Constants.SD_CARD_URL prefix. The original
            // URI is the bare path, which greyThumbnail opens as a file.
            m.setThumbImageUri(Constants.SD_CARD_URL + path);
            m.setOriginal_uri(path);
            m.setContentflagIntegers(flag);
            m.setSource(Constants.MEDIA_SOURCE_LOCAL);
            found.add(m);
        }
    }

    /** 1 image, 4 video, 16 pdf, 32 document, 0 for anything else (not listed). */
    private static int contentFlagOf(String name) {
        // The extension is the text after the last dot, lower-cased, so PHOTO.JPG counts as an
        // image. A name without a dot gives "" and flag 0, and "clip.backup.mp4" is judged by
        // "mp4" alone.
        int dot = name.lastIndexOf('.');
        String ext = dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
        switch (ext) {
            case "jpg":
            case "jpeg":
            case "png":
            case "gif":
            case "bmp":
            case "webp":
                return 1;
            case "mp4":
            case "3gp":
            case "mkv":
            case "webm":
            case "mov":
                return 4;
            case "pdf":
                return 16;
            case "doc":
            case "docx":
            case "txt":
            case "xls":
            case "xlsx":
            case "ppt":
            case "pptx":
                return 32;
            default:
                return 0;
        }
    }

    private ArrayList<MediaContent> findSimilar(DatabaseHandler db) {
        ArrayList<MediaContent> similar = new ArrayList<>();
        if (mediaContentForSimilarPhotos == null) {
            return similar;
        }
        // If the reference is missing or cannot be decoded, the result is an empty list.
        int[] reference = greyThumbnail(mediaContentForSimilarPhotos.getOriginal_uri());
        if (reference == null) {
            return similar;
        }
        // Only local images (flag 1) are candidates. Each one is decoded from its file, so the
        // cost grows with the number of photos.
        for (MediaContent candidate : db.getLocalMediaByFlag(1)) {
            if (candidate.getFileId().equals(mediaContentForSimilarPhotos.getFileId())) {
                continue;
            }
            int[] grey = greyThumbnail(candidate.getOriginal_uri());
            // The test is strict: a mean difference of exactly 10.0 does not count as similar.
            if (grey != null && meanDifference(reference, grey) < SIMILARITY_THRESHOLD) {
                similar.add(candidate);
            }
        }
        return similar;
    }

    /**
     * Both arrays come from greyThumbnail, so each has 256 entries. For example, if 64 cells
     * differ by 20 and the rest are equal, the result is 64 * 20 / 256 = 5.0, which counts as
     * similar.
     */
    private static double meanDifference(int[] a, int[] b) {
        long sum = 0;
        for (int i = 0; i < a.length; i++) {
            sum += Math.abs(a[i] - b[i]);
        }
        return (double) sum / a.length;
    }

    /** The GREY_SIZE x GREY_SIZE luminance values of the image file, or null when it cannot be decoded. */
    private static int[] greyThumbnail(String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        // Asks decodeSampled for GREY_SIZE * 2 = 32, then scales to exactly 16 x 16 with
        // filtering.
        Bitmap decoded = ThumbnailUtility.decodeSampled(path, GREY_SIZE * 2);
        if (decoded == null) {
            return null;
        }
        Bitmap small = Bitmap.createScaledBitmap(decoded, GREY_SIZE, GREY_SIZE, true);
        int[] pixels = new int[GREY_SIZE * GREY_SIZE];
        small.getPixels(pixels, 0, GREY_SIZE, 0, 0, GREY_SIZE, GREY_SIZE);
        // createScaledBitmap can return its input when the size already matches; this check makes
        // sure each distinct bitmap is recycled once.
        if (small != decoded) {
            small.recycle();
        }
        decoded.recycle();
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int r = (p >> 16) & 0xff;
            int g = (p >> 8) & 0xff;
            int b = p & 0xff;
            // Integer luma with weights 0.299, 0.587 and 0.114 scaled by 1000, with the alpha bits
            // ignored. White (255, 255, 255) gives 255000 / 1000 = 255, and pure red gives 299 *
            // 255 / 1000 = 76.
            pixels[i] = (299 * r + 587 * g + 114 * b) / 1000;
        }
        return pixels;
    }
}
