package com.obvoTo.androidapp.async;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.obvoTo.androidapp.R;
import com.obvoTo.androidapp.constant.Constants;
import com.obvoTo.androidapp.model.MediaContent;
import com.obvoTo.androidapp.utility.ImageDownloadCallableMac;
import com.obvoTo.androidapp.utility.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * Downloads the originals of the selected web or MAC items, videos excepted (DownloadVideoAsyncTask
 * fetches those), into Utility.getStorageDir(ctx, DOWNLOAD_TYPE_ORIGINAL, isWeb) under their file
 * names, where the MAC pager also finds cached originals. Reports the count with a toast.
 */
public class DownloadWebMacImagesAsync extends AsyncTask<Void, Void, int[]> {

    private final Context context;
    private final List<MediaContent> items;
    private final boolean isWeb;

    public DownloadWebMacImagesAsync(Context context, List<MediaContent> selected, boolean isWeb) {
        this.context = context.getApplicationContext();
        // a copy: the caller clears its selection list while this runs
        this.items = new ArrayList<>(selected);
        this.isWeb = isWeb;
    }

    @Override
    protected int[] doInBackground(Void... voids) {
        int done = 0;
        int wanted = 0;
        for (int i = 0; i < items.size(); i++) {
            MediaContent m = items.get(i);
            if (m.getContentflagIntegers() == 4 || m.getOriginal_uri() == null || !m.getOriginal_uri().startsWith("http")) {
                continue;
            }
            wanted++;
            if (new ImageDownloadCallableMac(m.getOriginal_uri(), m.getFileName(), context,
                    Constants.DOWNLOAD_TYPE_ORIGINAL, i, isWeb).call()) {
                done++;
            }
        }
        return new int[]{done, wanted};
    }

    @Override
    protected void onPostExecute(int[] result) {
        if (result[1] > 0) {
            Toast.makeText(context, context.getString(R.string.download_result, result[0], result[1],
                    Utility.getStorageDir(context, Constants.DOWNLOAD_TYPE_ORIGINAL, isWeb)), Toast.LENGTH_LONG).show();
        }
    }
}
