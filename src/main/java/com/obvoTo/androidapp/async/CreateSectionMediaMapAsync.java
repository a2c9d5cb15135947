package com.obvoTo.androidapp.async;

import android.content.Context;
import android.os.AsyncTask;

import com.obvoTo.androidapp.interfaces.SectionMediaMapListener;
import com.obvoTo.androidapp.model.MediaContent;
import com.obvoTo.androidapp.utility.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Groups an already sorted media list into sections, in the list's order, off the UI thread, and hands the
 * section → items map to the listener on the UI thread (an empty list gives an empty map). Arrangements:
 * 1 first letter of the name ("#" for non-letters), 2 size band, 3 day, 4 month, 5 year; any other value
 * gives one section "All".
 */
public class CreateSectionMediaMapAsync extends AsyncTask<Integer, Void, Map<String, List<MediaContent>>> {

    public static final String SECTION_ALL = "All";
    public static final String SECTION_NO_DATE = "Unknown";
    private static final int MB = 1024 * 1024;

    private final ArrayList<MediaContent> sortedList;
    private final SectionMediaMapListener listener;

    /** isReload is kept for the call form; the map is built the same way either way. */
    public CreateSectionMediaMapAsync(Context context, ArrayList<MediaContent> sortedList, boolean isReload,
                                      SectionMediaMapListener listener) {
        // A copy, so the fragment may change its list while the map is built.
        this.sortedList = sortedList == null ? new ArrayList<>() : new ArrayList<>(sortedList);
        this.listener = listener;
    }

    /** Builds the map for the arrangement; the listener hears once. */
    public void gettingData(int arrangeByValue) {
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, arrangeByValue);
    }

    @Override
    protected Map<String, List<MediaContent>> doInBackground(Integer... arrangeBy) {
        int arrangeByValue = arrangeBy[0];
        SimpleDateFormat keyFormat = null;
        if (arrangeByValue == 3) {
            keyFormat = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
        } else if (arrangeByValue == 4) {
            keyFormat = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
        } else if (arrangeByValue == 5) {
            keyFormat = new SimpleDateFormat("yyyy", Locale.getDefault());
        }
        Map<String, List<MediaContent>> map = new LinkedHashMap<>();
        for (MediaContent m : sortedList) {
            String key;
            if (arrangeByValue == 1) {
                key = letterKey(m.getFileName());
            } else if (arrangeByValue == 2) {
                key = sizeKey(m.getSize());
            } else if (keyFormat != null) {
                Date date = m.getFormattedDate() != null ? m.getFormattedDate() : Utility.convertStringToDate(m.getDate());
                key = date == null ? SECTION_NO_DATE : keyFormat.format(date);
            } else {
                key = SECTION_ALL;
            }
            List<MediaContent> section = map.get(key);
            if (section == null) {
                section = new ArrayList<>();
                map.put(key, section);
            }
            section.add(m);
        }
        return map;
    }

    @Override
    protected void onPostExecute(Map<String, List<MediaContent>> map) {
        if (listener != null) {
            listener.onSectionMediaMapCreated(map);
        }
    }

    /** Upper-cased first letter; "#" for a name that does not start with a letter a-z (as the fast-scroll index). */
    private static String letterKey(String name) {
        if (name == null || name.isEmpty()) {
            return "#";
        }
        char first = name.charAt(0);
        if ((first >= 'a' && first <= 'z') || (first >= 'A' && first <= 'Z')) {
            return String.valueOf(first).toUpperCase(Locale.US);
        }
        return "#";
    }

    private static String sizeKey(int bytes) {
        if (bytes < MB) {
            return "Below 1 MB";
        } else if (bytes < 5 * MB) {
            return "1 MB - 5 MB";
        } else if (bytes < 10 * MB) {
            return "5 MB - 10 MB";
        }
        return "Above 10 MB";
    }
}
