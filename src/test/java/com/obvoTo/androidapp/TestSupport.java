package com.obvoTo.androidapp;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.obvoTo.androidapp.fragment.GalleryFragment;
import com.obvoTo.androidapp.fragment.GalleryRecyclerFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.function.BooleanSupplier;

/** Shared steps of the job tests: waiting for background work, finding the grid, making pictures. */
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
}
