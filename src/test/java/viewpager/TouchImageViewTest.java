package viewpager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import in.championswimmer.sfg.lib.SimpleFingerGestures;

/** Zoom, horizontal scrolling and taps of the pager's zoomable image view. */
@RunWith(RobolectricTestRunner.class)
public class TouchImageViewTest {

    private TouchImageView view;

    @Before
    public void setUp() {
        view = new TouchImageView(RuntimeEnvironment.getApplication());
        // 200x100 image in a 400x400 view: fitted (zoom 1) at scale 2, 400x200 on screen.
        view.setImageBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
    }

    private void layOut() {
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 400);
    }

    @Test
    public void setZoomBeforeLayoutIsAppliedAfterLayout() {
        view.setZoom(2f);
        layOut();

        assertEquals(2f, view.getCurrentZoom(), 0.001f);
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        assertEquals(4f, values[Matrix.MSCALE_X], 0.001f);
        // centred: 800 px wide image in a 400 px view
        assertEquals(-200f, values[Matrix.MTRANS_X], 0.001f);
    }

    @Test
    public void onlyAZoomedImageCanScrollHorizontally() {
        layOut();
        assertFalse(view.canScrollHorizontally(1));
        assertFalse(view.canScrollHorizontally(-1));

        view.setZoom(2f);
        assertTrue(view.canScrollHorizontally(1));
        assertTrue(view.canScrollHorizontally(-1));
        assertTrue(view.canScrollHorizontallyFroyo(1));
    }

    @Test
    public void singleTapClicksEvenWithAConsumingGestureListener() {
        final int[] clicks = {0};
        view.setOnClickListener(v -> clicks[0]++);
        SimpleFingerGestures gestures = new SimpleFingerGestures();
        gestures.setConsumeTouchEvents(true);
        view.setOnTouchListener(gestures);
        layOut();

        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        assertEquals(1, clicks[0]);
    }
}
