/*
 * Runs one ImageDownloadCallableMac call on a worker thread and reports the result with a toast
 * naming the file.
 */
package com.obvoTo.androidapp.async;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.obvoTo.androidapp.R;
import com.obvoTo.androidapp.constant.Constants;
import com.obvoTo.androidapp.constant.URLConstants;
import com.obvoTo.androidapp.utility.ImageDownloadCallableMac;

/**
 * Downloads one video: execute(url, fileName). It lands beside the downloaded images, in
 * Utility.getStorageDir(ctx, DOWNLOAD_TYPE_ORIGINAL, isWeb), isWeb when the url is a "speedyfs" one.
 */
public class DownloadVideoAsyncTask extends AsyncTask<String, Void, Boolean> {

    private final Context context;
    private String fileName;

    public DownloadVideoAsyncTask(Context context) {
        // The application context keeps the task from holding an activity, and it still serves for
        // the toast.
        this.context = context.getApplicationContext();
    }

    @Override
    protected Boolean doInBackground(String... params) {
        String url = params[0];
        // Kept in a field because onPostExecute, on the UI thread, formats it into the toast.
        fileName = params[1];
        // A missing url or file name returns false without starting a download, and the failure
        // toast is shown.
        if (url == null || fileName == null) {
            return false;
        }
        // A plain substring test on the url, which picks the storage folder the file lands in.
        boolean isWeb = url.contains(URLConstants.WEB_ROOT);
        return new ImageDownloadCallableMac(url, fileName, context, Constants.DOWNLOAD_TYPE_ORIGINAL, 0, isWeb).call();
    }

    @Override
    protected void onPostExecute(Boolean ok) {
        // Both string resources take the file name as their format argument.
        Toast.makeText(context, context.getString(ok ? R.string.download_video_done : R.string.download_video_failed,
                fileName), Toast.LENGTH_SHORT).show();
    }
}
