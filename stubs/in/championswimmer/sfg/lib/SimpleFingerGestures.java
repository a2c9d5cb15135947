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
 * A touch listener that watches one gesture from the first finger down to the last finger up and reports it:
 * a swipe (the dominant axis of the fingers' mean movement, at least {@link #MIN_SWIPE_PX}), a pinch or unpinch
 * (the distance between the first two fingers shrank or grew by at least {@link #MIN_PINCH_PX}), or a double tap
 * (two short, still taps with the same number of fingers within {@link #DOUBLE_TAP_MS}).
 * {@link #onTouch} returns the value given to {@link #setConsumeTouchEvents}.
 */
public class SimpleFingerGestures implements View.OnTouchListener {

    private static final String TAG = "SimpleFingerGestures";
    static final float MIN_SWIPE_PX = 100f;
    static final float MIN_PINCH_PX = 50f;
    static final float TAP_SLOP_PX = 30f;
    static final long TAP_MAX_MS = 300;
    static final long DOUBLE_TAP_MS = 300;

    /** Told about each finished gesture; the return value is not used by this class. */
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
    private int pinchIdA = -1;
    private int pinchIdB = -1;
    private double pinchStartDistance = -1;
    private long lastTapTime = -1;
    private int lastTapFingers;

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
                pinchIdA = -1;
                pinchIdB = -1;
                pinchStartDistance = -1;
                addPointer(event, event.getActionIndex());
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                addPointer(event, event.getActionIndex());
                fingers = Math.max(fingers, pointers.size());
                if (pinchIdB < 0 && event.getPointerCount() >= 2) {
                    pinchIdA = event.getPointerId(0);
                    pinchIdB = event.getPointerId(event.getActionIndex() == 0 ? 1 : event.getActionIndex());
                    pinchStartDistance = distance(last(pinchIdA), last(pinchIdB));
                }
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
                lastTapTime = -1;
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

    private float[] last(int id) {
        float[] p = pointers.get(id);
        return p == null ? null : new float[]{p[2], p[3]};
    }

    private static double distance(float[] a, float[] b) {
        if (a == null || b == null) {
            return -1;
        }
        return Math.hypot(a[0] - b[0], a[1] - b[1]);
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

        if (fingers >= 2 && pinchStartDistance >= 0) {
            double change = distance(last(pinchIdA), last(pinchIdB)) - pinchStartDistance;
            if (Math.abs(change) >= MIN_PINCH_PX) {
                lastTapTime = -1;
                log(change < 0 ? "pinch" : "unpinch", Math.abs(change));
                if (listener != null) {
                    if (change < 0) {
                        listener.onPinch(fingers, duration, Math.abs(change));
                    } else {
                        listener.onUnpinch(fingers, duration, change);
                    }
                }
                return;
            }
        }

        double moved = Math.hypot(dx, dy);
        if (Math.max(Math.abs(dx), Math.abs(dy)) >= MIN_SWIPE_PX) {
            lastTapTime = -1;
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
            return;
        }

        if (moved <= TAP_SLOP_PX && duration <= TAP_MAX_MS) {
            if (lastTapTime >= 0 && gestureStart - lastTapTime <= DOUBLE_TAP_MS && lastTapFingers == fingers) {
                lastTapTime = -1;
                log("double tap", 0);
                if (listener != null) {
                    listener.onDoubleTap(fingers);
                }
            } else {
                lastTapTime = endTime;
                lastTapFingers = fingers;
            }
        } else {
            lastTapTime = -1;
        }
    }

    private void log(String gesture, double distance) {
        if (debug) {
            Log.d(TAG, gesture + " fingers=" + fingers + " distance=" + distance);
        }
    }
}
