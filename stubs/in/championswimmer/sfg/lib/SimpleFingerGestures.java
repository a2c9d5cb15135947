/*
 * Stand-in for SimpleFingerGestures (in.championswimmer:SimpleFingerGestures_Android_Library), which no
 * registry here serves: not the real library. Written from the app's callers only.
 */
package in.championswimmer.sfg.lib;

import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

/**
 * A touch listener that watches one gesture from the first finger down to the last finger up and reports it
 * when it is a swipe (the dominant axis of the fingers' mean movement, at least {@link #MIN_SWIPE_PX}); pinch
 * and double tap are not detected. {@link #onTouch} returns the value given to {@link #setConsumeTouchEvents}.
 */
public class SimpleFingerGestures implements View.OnTouchListener {

    private static final String TAG = "SimpleFingerGestures";
    static final float MIN_SWIPE_PX = 100f;

    /** Told about each finished swipe (pinch and double tap are never reported); the return value is not used. */
    public interface OnFingerGestureListener {
        boolean onSwipeUp(int fingers, long gestureDuration, double gestureDistance);

        boolean onSwipeDown(int fingers, long gestureDuration, double gestureDistance);

        boolean onSwipeLeft(int fingers, long gestureDuration, double gestureDistance);

        boolean onSwipeRight(int fingers, long gestureDuration, double gestureDistance);

        boolean onPinch(int fingers, long gestureDuration, double gestureDistance);

        boolean onUnpinch(int fingers, long gestureDuration, double gestureDistance);

        boolean onDoubleTap(int fingers);
    }

    private boolean debug;
    private boolean consumeTouchEvents;
    private OnFingerGestureListener listener;

    /** Per pointer id: {startX, startY, lastX, lastY}. */
    private final SparseArray<float[]> pointers = new SparseArray<>();
    private int fingers;
    private long gestureStart;

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setConsumeTouchEvents(boolean consumeTouchEvents) {
        this.consumeTouchEvents = consumeTouchEvents;
    }

    public void setOnFingerGestureListener(OnFingerGestureListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pointers.clear();
                fingers = 1;
                gestureStart = event.getEventTime();
                addPointer(event, event.getActionIndex());
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                addPointer(event, event.getActionIndex());
                fingers = Math.max(fingers, pointers.size());
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_POINTER_UP:
                updatePointers(event);
                break;
            case MotionEvent.ACTION_UP:
                updatePointers(event);
                finishGesture(event.getEventTime());
                pointers.clear();
                break;
            case MotionEvent.ACTION_CANCEL:
                pointers.clear();
                break;
            default:
                break;
        }
        return consumeTouchEvents;
    }

    private void addPointer(MotionEvent event, int index) {
        float x = event.getX(index);
        float y = event.getY(index);
        pointers.put(event.getPointerId(index), new float[]{x, y, x, y});
    }

    private void updatePointers(MotionEvent event) {
        for (int i = 0; i < event.getPointerCount(); i++) {
            float[] p = pointers.get(event.getPointerId(i));
            if (p != null) {
                p[2] = event.getX(i);
                p[3] = event.getY(i);
            }
        }
    }

    private void finishGesture(long endTime) {
        long duration = endTime - gestureStart;
        int n = pointers.size();
        if (n == 0) {
            return;
        }
        float dx = 0;
        float dy = 0;
        for (int i = 0; i < n; i++) {
            float[] p = pointers.valueAt(i);
            dx += p[2] - p[0];
            dy += p[3] - p[1];
        }
        dx /= n;
        dy /= n;

        double moved = Math.hypot(dx, dy);
        if (Math.max(Math.abs(dx), Math.abs(dy)) >= MIN_SWIPE_PX) {
            if (Math.abs(dx) > Math.abs(dy)) {
                log(dx > 0 ? "swipe right" : "swipe left", moved);
                if (listener != null) {
                    if (dx > 0) {
                        listener.onSwipeRight(fingers, duration, moved);
                    } else {
                        listener.onSwipeLeft(fingers, duration, moved);
                    }
                }
            } else {
                log(dy > 0 ? "swipe down" : "swipe up", moved);
                if (listener != null) {
                    if (dy > 0) {
                        listener.onSwipeDown(fingers, duration, moved);
                    } else {
                        listener.onSwipeUp(fingers, duration, moved);
                    }
                }
            }
        }
    }

    private void log(String gesture, double distance) {
        if (debug) {
            Log.d(TAG, gesture + " fingers=" + fingers + " distance=" + distance);
        }
    }
}
