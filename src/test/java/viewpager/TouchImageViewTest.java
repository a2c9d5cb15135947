/*
 * Checks that a single tap still reaches the click listener when the touch listener set on the
 * view consumes events, since onTouchEvent runs its own gesture detectors before calling that
 * listener.
 */
package viewpager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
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

/** Taps of the pager's zoomable image view. */
@RunWith(RobolectricTestRunner.class)
public class TouchImageViewTest {

    private TouchImageView view;

    @Before
    public void setUp() {
        view = new TouchImageView(RuntimeEnvironment.getApplication());
        view.setImageBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
    }

    /**
     * A 400 by 400 size lets canApply hold, so the 200 by 100 image is fitted at zoom 1.
     */
    private void layOut() {
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 400);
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
        // onSingleTapConfirmed fires only after the double-tap wait runs out, so the looper must
        // advance time rather than just idle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        // A one-element array holds the count because the lambda cannot change a local.
        assertEquals(1, clicks[0]);
    }
}
