/*
 * doInBackground works through a copy of the items and builds each one's like url from the
 * connection of its source. It then posts the flag there, counting each item whose url could not
 * be built or whose request got no reply. Local items are skipped and are not counted.
 */
package com.obvoTo.androidapp.async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.obvoTo.androidapp.constant.Constants;
import com.obvoTo.androidapp.constant.URLConstants;
import com.obvoTo.androidapp.model.MediaContent;
import com.obvoTo.androidapp.model.web.ConnectionWeb;
import com.obvoTo.androidapp.network.HttpClient;
import com.obvoTo.androidapp.utility.DatabaseHandler;
import com.obvoTo.androidapp.utility.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the servers the new favourite flag of the web and MAC items among the given ones (the
 * local DB is already updated by the caller; local items need nothing more).
 */
public class UpdateLikeStatusAsync extends AsyncTask<Void, Void, Integer> {

    private static final String TAG = "UpdateLikeStatus";

    private final Context context;
    private final List<MediaContent> items;
    private final int isFavourite;

    public UpdateLikeStatusAsync(Context context, ArrayList<MediaContent> selected, int isFavourite) {
        this.context = context.getApplicationContext();
        // The copy keeps later changes to the caller's selection out of the running loop.
        this.items = new ArrayList<>(selected);
        this.isFavourite = isFavourite;
    }

    /** Returns how many server calls failed. */
    @Override
    protected Integer doInBackground(Void... voids) {
        DatabaseHandler db = DatabaseHandler.getInstance(context);
        int failed = 0;
        for (MediaContent m : items) {
            String url;
            if (m.getSource() == Constants.MEDIA_SOURCE_WEB) {
                ConnectionWeb conn = db.getConnectionByAlbumID(m.getConnId());
                url = conn == null ? null : conn.getBaseUrl() + URLConstants.WEB_LIKE + m.getFileId();
            } else if (m.getSource() == Constants.MEDIA_SOURCE_MAC) {
                ConnectionWeb conn = db.getMACConnection(m.getConnId());
                // A MAC item without its own connection row falls back to the app's MAC base url.
                String base = conn != null ? conn.getBaseUrl() : Utility.getMacBaseUrl(context);
                url = base == null ? null : base + URLConstants.MAC_LIKE + m.getFileId();
            } else {
                continue;
            }
            if (url == null || new HttpClient(url + URLConstants.PARAM_FAV + isFavourite).doPost("") == null) {
                failed++;
                Log.w(TAG, "like of " + m.getFileId() + " not stored on its server");
            }
        }
        return failed;
    }
}
