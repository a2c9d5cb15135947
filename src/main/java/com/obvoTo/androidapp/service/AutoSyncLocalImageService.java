package com.obvoTo.androidapp.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.obvoTo.androidapp.constant.URLConstants;
import com.obvoTo.androidapp.helper.AppSharedPreference;
import com.obvoTo.androidapp.model.MediaContent;
import com.obvoTo.androidapp.utility.DatabaseHandler;
import com.obvoTo.androidapp.utility.Utility;

/**
 * Auto upload: when AppSharedPreference.isAutoUpload() is on, uploads in a background thread every
 * local media row not yet uploaded to the MAC (Utility.getMacBaseUrl), marks each uploaded one,
 * then stops itself.
 */
public class AutoSyncLocalImageService extends Service {

    private static final String TAG = "AutoSyncService";
    private static final String TARGET = "MAC";

    private Thread worker;

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        if (!AppSharedPreference.getInstance(this).isAutoUpload()) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        if (worker != null && worker.isAlive()) {
            return START_NOT_STICKY; // the running pass stops the service when done
        }
        final Context app = getApplicationContext();
        worker = new Thread(() -> {
            int uploaded = syncOnce(app);
            Log.i(TAG, uploaded + " file(s) uploaded");
            stopSelf();
        }, TAG);
        worker.start();
        return START_NOT_STICKY;
    }

    /** One pass: uploads the local rows not yet on the MAC; returns how many were uploaded. */
    private static int syncOnce(Context ctx) {
        String macUrl = Utility.getMacBaseUrl(ctx);
        if (macUrl == null) {
            return 0;
        }
        DatabaseHandler db = DatabaseHandler.getInstance(ctx);
        int uploaded = 0;
        for (MediaContent m : db.getLocalMedia()) {
            if (db.isMediaUploaded(m.getFileId(), TARGET)) {
                continue;
            }
            if (Utility.uploadMediaFile(ctx, macUrl + URLConstants.MAC_UPLOAD, m)) {
                db.setMediaUploaded(m.getFileId(), TARGET);
                uploaded++;
            }
        }
        return uploaded;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
