/*
 * Launches HomeActivity under Robolectric with native graphics on a 360x640 dp xhdpi screen, with
 * pictures already placed in the device's DCIM folder. It waits until the gallery grid is ready,
 * draws the window's decor view into a bitmap and writes that bitmap as a PNG. The pictures are
 * copied before setup() so the grid sees them on its first load. The toolbar check runs last,
 * after the screenshot is written.
 */
package com.obvoTo.androidapp.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;

import com.obvoTo.androidapp.R;
import com.obvoTo.androidapp.TestSupport;
import com.obvoTo.androidapp.ui.common.HomeActivity;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start: HomeActivity shows GalleryFragment with the local-media grid (navType 56) and saves the
 * window as target/screenshots/home.png. With -Dpictures=DIR the pictures of DIR are copied into the
 * device's DCIM folder first (README's start command).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeActivityStartTest {

    @Test
    public void startsHomeWithTheLocalMediaGrid() throws Exception {
        // When the "pictures" property is unset or empty, one generated start.jpg is written
        // instead, so the grid still has a cell to show.
        String pictures = System.getProperty("pictures");
        if (pictures != null && !pictures.isEmpty()) {
            FileUtils.copyDirectory(new File(pictures), TestSupport.dcim());
        } else {
            TestSupport.picture(TestSupport.dcim(), "start.jpg");
        }
        // The controller is closed when the block exits, including when an assertion fails, so the
        // activity does not outlive the test.
        try (ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup()) {
            HomeActivity activity = controller.get();
            GalleryRecyclerFragment grid = TestSupport.grid(activity);
            assertNotNull(grid);
            assertTrue(grid.getParentFragment() instanceof GalleryFragment);
            assertNotNull(grid.gridRecyclerView);
            assertNotNull(grid.pullToRefresh);
            assertNotNull(grid.messageTextView);
            // These waits must stay in this order: children need an adapter, and the drawable
            // check needs children. With zero children that check passes at once, so the
            // child-count wait is what makes it meaningful.
            TestSupport.waitFor(() -> grid.gridRecyclerView.getAdapter() != null);
            TestSupport.waitFor(() -> grid.gridRecyclerView.getChildCount() > 0);
            TestSupport.waitFor(() -> everyShownCellHasItsPicture(grid));

            View root = activity.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out pixel size; at xhdpi (2x) the 360x640 dp
            // qualifier gives a window of about 720x1280 pixels.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The relative path resolves against the test run's working directory, and mkdirs
            // creates target/screenshots when it is missing.
            File png = new File("target/screenshots/home.png");
            png.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(png)) {
                // compress returns false when the PNG could not be written; PNG is lossless, so
                // the quality value 100 has no effect.
                assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
            }
            System.out.println("Screenshot -> " + png.getAbsolutePath());
            assertEquals(View.VISIBLE, activity.toolbar.getVisibility());
        }
    }

    /**
     * Checks only the laid-out children. A child without a grid_item_image view, such as a header
     * row, is skipped, so a grid showing only such rows also counts as ready.
     */
    private static boolean everyShownCellHasItsPicture(GalleryRecyclerFragment grid) {
        for (int i = 0; i < grid.gridRecyclerView.getChildCount(); i++) {
            ImageView cell = grid.gridRecyclerView.getChildAt(i).findViewById(R.id.grid_item_image);
            if (cell != null && cell.getDrawable() == null) {
                return false;
            }
        }
        return true;
    }
}
