package com.obvoTo.androidapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.obvoTo.androidapp.fragment.GalleryFragment;
import com.obvoTo.androidapp.fragment.GalleryRecyclerFragment;
import com.obvoTo.androidapp.helper.AppSharedPreference;
import com.obvoTo.androidapp.model.web.ConnectionWeb;
import com.obvoTo.androidapp.utility.DatabaseHandler;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Shared steps of the job tests: waiting for background work, finding the grid, making pictures, and seeding
 * rows and settings that the app only reads (the screens that write them are not in this project).
 */
public final class TestSupport {

    private TestSupport() {
    }

    /** Runs the main looper and lets background threads work until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static GalleryRecyclerFragment grid(FragmentActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof GalleryFragment) {
                for (Fragment child : f.getChildFragmentManager().getFragments()) {
                    if (child instanceof GalleryRecyclerFragment) {
                        return (GalleryRecyclerFragment) child;
                    }
                }
            }
        }
        return null;
    }

    public static File dcim() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dir.mkdirs();
        return dir;
    }

    /** Writes a real JPEG of one colour (needs GraphicsMode NATIVE). */
    public static File picture(File dir, String name, int color, int width, int height) throws Exception {
        dir.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(color);
        File file = new File(dir, name);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    public static File picture(File dir, String name) throws Exception {
        return picture(dir, name, Color.rgb(200, 60, 40), 64, 48);
    }

    private static SQLiteDatabase database() {
        return DatabaseHandler.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    /** Stores (or replaces) a row of the table from column and value pairs. */
    private static void insertRow(String table, String... columnsAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            values.put(columnsAndValues[i], columnsAndValues[i + 1]);
        }
        database().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** A web connection row, or a MAC connection row when isMac. */
    public static void insertConnection(ConnectionWeb connection, boolean isMac) {
        insertRow("connections", "conn_id", connection.getConnId(), "conn_name", connection.getConnName(), "base_url",
                connection.getBaseUrl(), "server_name", connection.getServerName(), "is_mac", isMac ? "1" : "0");
    }

    /** The event and these media rows as its members. */
    public static void insertEventMedia(String eventName, String... fileIds) {
        insertRow("events", "event_name", eventName);
        for (String fileId : fileIds) {
            insertRow("event_media", "event_name", eventName, "file_id", fileId);
        }
    }

    /** The tag and these media rows as tagged with it. */
    public static void insertTagMedia(String tagName, String... fileIds) {
        insertRow("tags", "tag_name", tagName);
        for (String fileId : fileIds) {
            insertRow("tag_media", "tag_name", tagName, "file_id", fileId);
        }
    }

    /** The stored item count of the album, -1 when none is stored. */
    public static long getAlbumCount(String albumName) {
        return DatabaseUtils.longForQuery(database(),
                "SELECT COALESCE((SELECT count FROM album_count WHERE album_name = ?), -1)", new String[]{albumName});
    }

    public static String getAlbumImage(String albumName) {
        return DatabaseUtils.stringForQuery(database(), "SELECT album_image FROM albums WHERE album_name = ?",
                new String[]{albumName});
    }

    /** The editor of the SharedPreferences that AppSharedPreference keeps for the whole process. */
    private static SharedPreferences.Editor settings() throws ReflectiveOperationException {
        Field preferences = AppSharedPreference.class.getDeclaredField("preferences");
        preferences.setAccessible(true);
        AppSharedPreference settings = AppSharedPreference.getInstance(RuntimeEnvironment.getApplication());
        return ((SharedPreferences) preferences.get(settings)).edit();
    }

    public static void setAutoSave(boolean autoSave) throws ReflectiveOperationException {
        settings().putBoolean("auto_save", autoSave).apply();
    }

    public static void setMACUrlAddress(String url) throws ReflectiveOperationException {
        settings().putString("mac_url_address", url).apply();
    }
}
