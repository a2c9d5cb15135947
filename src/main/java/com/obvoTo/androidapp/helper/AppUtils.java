package com.obvoTo.androidapp.helper;

import android.content.Context;

import java.util.Locale;

/** Small display helpers. */
public class AppUtils {

    /** Screen height in pixels. */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** Bytes as megabytes with two decimals, e.g. "2.35 MB". */
    public static String chaneBytesToMB(long bytes) {
        return String.format(Locale.US, "%.2f MB", bytes / (1024.0 * 1024.0));
    }
}
