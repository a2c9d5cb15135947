/*
 * The background loop filters the selection and calls rotate for each image file. When rotate
 * succeeds, the loop re-reads that item's DB row and stores the file's new length. rotate decodes
 * the file, draws a turned copy, writes it to a hidden temp file beside the original, renames it
 * over the original, then restores the old modification time; formatOf decides whether a file is
 * handled at all. A failure on one file is logged and the loop moves on to the next.
 */
package com.obvoTo.androidapp.async;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.util.Log;

import com.obvoTo.androidapp.interfaces.RotateImagesListener;
import com.obvoTo.androidapp.model.MediaContent;
import com.obvoTo.androidapp.utility.DatabaseHandler;
import com.obvoTo.androidapp.utility.ThumbnailUtility;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Turns the selected image files (content flag 1) by 90 degrees clockwise, writing each back to its own file
 * in its own format (JPEG, PNG or WebP; other formats are left alone), then hands the same list to the
 * listener on the UI thread. A file keeps its modification time, so it keeps its place by date.
 */
public class RotateImagesAsync extends AsyncTask<Void, Void, ArrayList<MediaContent>> {

    private static final String TAG = "RotateImagesAsync";
    /**
     * Passed for every format; Android ignores the quality value for PNG.
     */
    private static final int JPEG_QUALITY = 95;

    private final Context context;
    private final ArrayList<MediaContent> selected;
    private final RotateImagesListener listener;

    public RotateImagesAsync(Context context, ArrayList<MediaContent> selected, RotateImagesListener listener) {
        this.context = context.getApplicationContext();
        this.selected = selected;
        this.listener = listener;
    }

    @Override
    protected ArrayList<MediaContent> doInBackground(Void... voids) {
        DatabaseHandler db = DatabaseHandler.getInstance(context);
        // The loop walks a copy of the selection. The list returned is the caller's own, with its
        // entries unchanged; only the DB rows get the new size.
        for (MediaContent m : new ArrayList<>(selected)) {
            // Only items with content flag 1 and a path are handled, and original_uri is used as a
            // plain file path.
            if (m.getContentflagIntegers() != 1 || m.getOriginal_uri() == null) {
                continue;
            }
            File file = new File(m.getOriginal_uri());
            try {
                if (rotate(file)) {
                    MediaContent row = db.getMediaContentById(context, m.getFileId());
                    // The size is read again from disk because re-encoding changes it; lengths
                    // past int range are clamped to Integer.MAX_VALUE.
                    row.setSize((int) Math.min(Integer.MAX_VALUE, file.length()));
                    db.insertOrUpdateMedia(row);
                }
            } catch (IOException | RuntimeException | OutOfMemoryError e) {
                Log.e(TAG, "Could not rotate " + file, e);
            }
        }
        return selected;
    }

    @Override
    protected void onPostExecute(ArrayList<MediaContent> list) {
        if (listener != null) {
            listener.onImagesRotated(list);
        }
    }

    /** Rotates one file in place; false when its format cannot be written back. */
    private static boolean rotate(File file) throws IOException {
        Bitmap.CompressFormat format = formatOf(file.getName());
        if (format == null || !file.isFile()) {
            return false;
        }
        Bitmap source = ThumbnailUtility.decode(file.getAbsolutePath(), new BitmapFactory.Options());
        if (source == null) {
            return false;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(90);
        // Turning swaps the sides, so a 4000×3000 image becomes 3000×4000; filtering smooths the
        // resampling.
        Bitmap rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        // The time is read before the write, because the write changes it.
        long lastModified = file.lastModified();
        // The temp file sits in the same directory so renameTo stays on one file system; for
        // example, "photo.jpg" is written as ".photo.jpg.rotating".
        File temp = new File(file.getParentFile(), "." + file.getName() + ".rotating");
        ThumbnailUtility.writeAndRecycle(rotated, source, format, JPEG_QUALITY, temp);
        // If the rename fails, the temp file is removed and the original stays untouched.
        if (!temp.renameTo(file)) {
            temp.delete();
            throw new IOException("Could not replace " + file);
        }
        file.setLastModified(lastModified);
        return true;
    }

    /**
     * WEBP is a deprecated constant, hence the suppression.
     */
    @SuppressWarnings("deprecation")
    private static Bitmap.CompressFormat formatOf(String name) {
        // Locale.US makes ".JPG" lower-case to ".jpg" whatever the device language is.
        String lower = name.toLowerCase(Locale.US);
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
            return Bitmap.CompressFormat.JPEG;
        } else if (lower.endsWith(".png")) {
            return Bitmap.CompressFormat.PNG;
        } else if (lower.endsWith(".webp")) {
            return Bitmap.CompressFormat.WEBP;
        }
        return null;
    }
}
