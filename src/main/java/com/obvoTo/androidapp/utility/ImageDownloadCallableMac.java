/*
 * Downloads one url in the background and reports success as a Boolean. call() resolves the target
 * inside the folder that Utility.getStorageDir gives for the type and isWeb flag, and returns
 * early when the file already exists. Otherwise it streams the HTTP body into the sibling ".part"
 * file and renames it into place. On any IO or runtime failure it logs the position, deletes the
 * partial file and returns false. The connection is disconnected on every path.
 */
package com.obvoTo.androidapp.utility;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

/**
 * Downloads one url into Utility.getStorageDir(ctx, type, isWeb) + fileName, through a ".part"
 * file that is renamed when complete, so a cached file is never a partial one.
 */
public class ImageDownloadCallableMac implements Callable<Boolean> {

    private static final String TAG = "ImageDownloadCallable";

    private final String downloadUrl;
    private final String fileName;
    private final Context context;
    private final int type;
    private final int position;
    private final boolean isWeb;

    public ImageDownloadCallableMac(String downloadUrl, String fileName, Context context, int type, int position, boolean isWeb) {
        this.downloadUrl = downloadUrl;
        this.fileName = fileName;
        // Keeps the application context, so a queued job does not hold on to the activity that
        // created it.
        this.context = context.getApplicationContext();
        this.type = type;
        this.position = position;
        this.isWeb = isWeb;
    }

    /** Nothing to keep: the job runs on the pool it is queued to. */
    public void setCustomThreadPoolManager(DownloadThreadPoolManager manager) {
    }

    /** True when the file is in place afterwards. */
    @Override
    public Boolean call() {
        File dir = new File(Utility.getStorageDir(context, type, isWeb));
        File target = new File(dir, fileName);
        File part = new File(dir, fileName + ".part");
        HttpURLConnection c = null;
        try {
            // Rejects a fileName such as "../x" that resolves outside dir; the appended separator
            // also stops a sibling folder whose name merely starts with dir's name.
            if (!target.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                throw new IOException("Invalid file name: " + fileName);
            }
            // A target only appears through the rename below, so an existing one counts as
            // complete and needs no network.
            if (target.exists()) {
                return true;
            }
            // Checking isDirectory first keeps mkdirs returning false on an existing folder from
            // being taken as a failure.
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("Cannot create " + dir);
            }
            c = (HttpURLConnection) new URL(downloadUrl).openConnection();
            c.setConnectTimeout(15000);
            c.setReadTimeout(30000);
            // Any status other than 200, even another 2xx, returns false before anything is
            // written.
            if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.w(TAG, downloadUrl + " answered " + c.getResponseCode());
                return false;
            }
            try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            }
            // The rename stays inside one directory; when it fails, the catch below deletes the
            // ".part" file.
            if (!part.renameTo(target)) {
                throw new IOException("Cannot rename " + part);
            }
            return true;
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "download of item " + position + " failed: " + e);
            // Drops any partial file so the next attempt starts fresh; the result of delete is
            // ignored.
            part.delete();
            return false;
        } finally {
            if (c != null) {
                c.disconnect();
            }
        }
    }
}
