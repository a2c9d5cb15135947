package com.obvoTo.androidapp.async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.obvoTo.androidapp.constant.URLConstants;
import com.obvoTo.androidapp.network.HttpClient;

/**
 * Deletes a file permanently on a web server: execute(fileId, baseUrl), baseUrl without a
 * trailing "/". Started from a worker thread, so it touches no views.
 */
public class DeleteDataFromTrashAsync extends AsyncTask<String, Void, Boolean> {

    private static final String TAG = "DeleteDataFromTrash";

    public DeleteDataFromTrashAsync(Context context) {
    }

    @Override
    protected Boolean doInBackground(String... params) {
        String fileId = params[0];
        String baseUrl = params[1];
        boolean ok = new HttpClient(baseUrl + URLConstants.WEB_DELETE + fileId).doPost("") != null;
        if (!ok) {
            Log.w(TAG, "server delete of " + fileId + " at " + baseUrl + " failed");
        }
        return ok;
    }
}
