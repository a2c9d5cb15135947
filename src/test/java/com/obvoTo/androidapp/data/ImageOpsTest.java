/*
 * Writes three 64 by 64 grey gradients as PNG files in DCIM/Pics. A navType 63 load with base.png
 * as its reference must return only the slightly brightened copy. It must leave out both the
 * reversed gradient and the reference file. Native graphics mode makes Bitmap pixels and PNG
 * encoding real, so the load compares actual image content.
 */
package com.obvoTo.androidapp.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

import com.obvoTo.androidapp.async.LoadMediaContentAsyncTask;
import com.obvoTo.androidapp.model.MediaContent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** Similar photos (63) work on real image files. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageOpsTest {
    private Application app;
    private File dir;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Await.freshDb(app);
        dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Pics");
        // mkdirs returns false when the folder already exists, so this also confirms that freshDb
        // emptied DCIM.
        assertTrue(dir.mkdirs());
    }

    /**
     * Each column x gets one grey level, so the image is a left-to-right ramp that is the same in
     * every row. The file is written as a lossless PNG, and its absolute path is returned.
     */
    private String image(String name, int shift, boolean invert) throws Exception {
        Bitmap b = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 64; x++) {
            // x runs from 0 to 63, so v goes from 0 to 255. For example, x = 32 gives 32 * 255 /
            // 63 = 129 by integer division.
            int v = x * 255 / 63;
            // invert mirrors the ramp, and shift brightens it with a clamp at 255. With shift 4, x
            // = 63 gives min(255, 259) = 255.
            v = Math.min(255, (invert ? 255 - v : v) + shift);
            for (int y = 0; y < 64; y++) {
                b.setPixel(x, y, Color.rgb(v, v, v));
            }
        }
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getAbsolutePath();
    }

    @Test
    public void similarPhotosAreTheNearIdenticalImagesOnly() throws Exception {
        String base = image("base.png", 0, false);
        image("near.png", 4, false);
        image("far.png", 0, true);
        MediaContent ref = new MediaContent();
        ref.setFileId(base);
        ref.setOriginal_uri(base);
        List<MediaContent> list = Await.load(l -> new LoadMediaContentAsyncTask(app, 63, ref, false, l));
        // The single result shows that the reference image itself is not listed.
        assertEquals(1, list.size());
        assertEquals("near.png", list.get(0).getFileName());
    }
}
