package com.obvoTo.androidapp.ui.common;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Analytics events. Firebase Analytics is not rebuilt here: each event is written to the log
 * (tag "FirebaseEvents") with its parameters.
 */
public class FirebaseEventsLogging {
    private static final String TAG = "FirebaseEvents";

    private final Context context;

    public FirebaseEventsLogging(Context context) {
        this.context = context;
    }

    public void logEvent(String eventName, Bundle params) {
        StringBuilder text = new StringBuilder(eventName);
        if (params != null) {
            for (String key : params.keySet()) {
                text.append(' ').append(key).append('=').append(params.get(key));
            }
        }
        if (context != null) {
            text.append(" (").append(context.getClass().getSimpleName()).append(')');
        }
        Log.i(TAG, text.toString());
    }
}
