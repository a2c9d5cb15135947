/*
 * Reads and writes the app's settings through one lazily created instance bound to the application
 * context, so every caller reaches the same preferences file whatever context it passes. Each
 * getter supplies its own fallback when the key was never written. Each setter stores with
 * apply(), which updates memory at once and writes to disk later, so a read right after a write
 * already sees the new value.
 */
package com.obvoTo.androidapp.helper;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's settings, kept in one SharedPreferences file. */
public class AppSharedPreference {
    private static final String PREF_NAME = "app_preferences";
    private static final String THUMBNAIL_SIZE = "thumbnail_size";
    private static final String ARRANGE_BY = "arrange_by";
    private static final String AUTO_UPLOAD = "auto_upload";
    private static final String AUTO_SYNC_PERMISSION_ASKED = "auto_sync_permission_asked";
    private static final String AUTO_SAVE = "auto_save";
    private static final String LOGGED_IN = "logged_in";
    private static final String LOGGED_IN_USER_ID = "logged_in_user_id";
    private static final String LOGGED_IN_USER_PASSWORD = "logged_in_user_password";
    private static final String MAC_URL_ADDRESS = "mac_url_address";
    /**
     * Created by the first getInstance call and then kept for the process; the synchronized
     * accessor stops two threads from each building one.
     */
    private static AppSharedPreference instance;
    private final SharedPreferences preferences;

    private AppSharedPreference(Context context) {
        // The application context is taken so the singleton keeps no activity alive after that
        // activity is destroyed.
        preferences = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized AppSharedPreference getInstance(Context context) {
        if (instance == null) {
            instance = new AppSharedPreference(context);
        }
        return instance;
    }

    public int getThumbnailSize() {
        // Gives 2 when no size has ever been stored.
        return preferences.getInt(THUMBNAIL_SIZE, 2);
    }

    public void setThumbnailSize(int thumbnailSize) {
        preferences.edit().putInt(THUMBNAIL_SIZE, thumbnailSize).apply();
    }

    public int getArrangeByPref() {
        // Gives 0 when nothing is stored; CreateSectionMediaMapAsync treats any value outside 1-5
        // as the single section "All".
        return preferences.getInt(ARRANGE_BY, 0);
    }

    public void setArrangeByPref(int arrangeBy) {
        // GalleryFragment.setArrangeByList writes this each time a list changes its arrangement,
        // so the choice outlives the screen.
        preferences.edit().putInt(ARRANGE_BY, arrangeBy).apply();
    }

    public boolean isAutoUpload() {
        // Like the other flags here, it reads false until something stores true.
        return preferences.getBoolean(AUTO_UPLOAD, false);
    }

    public void setAutoUpload(boolean autoUpload) {
        preferences.edit().putBoolean(AUTO_UPLOAD, autoUpload).apply();
    }

    public boolean isAutoSyncPermissionAsked() {
        return preferences.getBoolean(AUTO_SYNC_PERMISSION_ASKED, false);
    }

    public void setAutoSyncPermissionAsked(boolean asked) {
        preferences.edit().putBoolean(AUTO_SYNC_PERMISSION_ASKED, asked).apply();
    }

    public boolean isAutoSave() {
        return preferences.getBoolean(AUTO_SAVE, false);
    }

    public boolean isLoggedIn() {
        return preferences.getBoolean(LOGGED_IN, false);
    }

    public String getLoggedInUserId() {
        return preferences.getString(LOGGED_IN_USER_ID, "");
    }

    public String getLoggedInUserPassword() {
        return preferences.getString(LOGGED_IN_USER_PASSWORD, "");
    }

    public String getMACUrlAddress() {
        // Gives null when no address is stored, so a caller must check before building a URL;
        // URLConstants appends its paths to a base with no trailing slash.
        return preferences.getString(MAC_URL_ADDRESS, null);
    }
}
