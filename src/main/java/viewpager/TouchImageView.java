package viewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view that fits its image in the view (zoom 1) and lets the user pinch-zoom, pan within the image's
 * bounds and double-tap to zoom in or back out. A single tap is a click. A listener given to
 * {@link #setOnTouchListener} is called with every event in addition to this view's own handling, so a gesture
 * listener that consumes events does not stop zoom, pan or clicks. {@link #setZoom} may be called before the
 * first layout; it is applied once the view has a size and an image.
 */
public class TouchImageView extends AppCompatImageView {

    private static final float MIN_ZOOM = 1f;
    private static final float MAX_ZOOM = 4f;
    /** setZoom may go a little below the fitted size (the app asks for 0.99). */
    private static final float MIN_SET_ZOOM = 0.75f;
    private static final float DOUBLE_TAP_ZOOM = 2.5f;

    private Matrix matrix;
    private float zoom = 1f;
    private float transX;
    private float transY;
    /** False when transX/transY do not yet belong to the current image and size. */
    private boolean positioned;
    private Float pendingZoom;

    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    private OnTouchListener userTouchListener;
    private float lastX;
    private float lastY;
    private int activePointerId = -1;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        matrix = new Matrix();
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        gestureDetector = new GestureDetector(context, new TapListener());
        setClickable(true);
    }

    /** The view places the image itself; any other scale type is ignored. */
    @Override
    public void setScaleType(ScaleType scaleType) {
        super.setScaleType(ScaleType.MATRIX);
    }

    /** Keeps the listener and calls it from this view's own touch handling (see the class comment). */
    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        userTouchListener = listener;
    }

    /** setImageBitmap and setImageResource end here too. */
    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        imageChanged();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        imageChanged();
    }

    /** Sets the zoom (1 = the image fitted in the view) and centres the image; kept until it can be applied. */
    public void setZoom(float scale) {
        float z = clamp(scale, MIN_SET_ZOOM, MAX_ZOOM);
        if (!canApply()) {
            pendingZoom = z;
            return;
        }
        pendingZoom = null;
        zoom = z;
        positioned = false;
        applyMatrix();
    }

    /**
     * Whether the image can still move in the given direction: negative = towards its left edge, positive =
     * towards its right edge. False when the image is not wider than the view.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        if (!canApply()) {
            return false;
        }
        if (pendingZoom != null || !positioned) {
            applyPendingOrMatrix();
        }
        float imageWidth = getDrawable().getIntrinsicWidth() * baseScale() * zoom;
        float viewWidth = viewWidth();
        if (imageWidth <= viewWidth + 1) {
            return false;
        }
        if (direction < 0) {
            return transX < -1;
        }
        if (direction > 0) {
            return transX + imageWidth > viewWidth + 1;
        }
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        positioned = false;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        applyPendingOrMatrix();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (pendingZoom != null || !positioned) {
            applyPendingOrMatrix();
        }
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                trackPointer(event, 0);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (event.getPointerId(event.getActionIndex()) == activePointerId) {
                    trackPointer(event, event.getActionIndex() == 0 ? 1 : 0);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int index = event.findPointerIndex(activePointerId);
                if (index < 0) {
                    trackPointer(event, 0);
                    index = 0;
                }
                float x = event.getX(index);
                float y = event.getY(index);
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1 && canApply()) {
                    applyMatrix();
                    transX += x - lastX;
                    transY += y - lastY;
                    applyMatrix();
                }
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                activePointerId = -1;
                break;
            default:
                break;
        }
        if (userTouchListener != null) {
            userTouchListener.onTouch(this, event);
        }
        return true;
    }

    private void trackPointer(MotionEvent event, int index) {
        activePointerId = event.getPointerId(index);
        lastX = event.getX(index);
        lastY = event.getY(index);
    }

    private void imageChanged() {
        positioned = false;
        applyPendingOrMatrix();
    }

    private void applyPendingOrMatrix() {
        if (matrix == null) {
            return;
        }
        if (pendingZoom != null && canApply()) {
            setZoom(pendingZoom);
        } else {
            applyMatrix();
        }
    }

    /** Multiplies the zoom by factor (within the pinch limits), keeping the view point (fx, fy) still. */
    private void zoomBy(float factor, float fx, float fy) {
        if (!canApply()) {
            return;
        }
        applyMatrix();
        float newZoom = clamp(zoom * factor, Math.min(MIN_ZOOM, zoom), MAX_ZOOM);
        float applied = newZoom / zoom;
        transX = fx - (fx - transX) * applied;
        transY = fy - (fy - transY) * applied;
        zoom = newZoom;
        applyMatrix();
    }

    private boolean canApply() {
        Drawable d = getDrawable();
        return matrix != null && viewWidth() > 0 && viewHeight() > 0 && d != null
                && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0;
    }

    /** The scale that fits the whole image in the view (zoom 1). */
    private float baseScale() {
        Drawable d = getDrawable();
        return Math.min(viewWidth() / d.getIntrinsicWidth(), viewHeight() / d.getIntrinsicHeight());
    }

    /** Centres a new image, keeps the image within the view's edges, and sets the matrix. */
    private void applyMatrix() {
        if (!canApply()) {
            return;
        }
        Drawable d = getDrawable();
        float scale = baseScale() * zoom;
        float imageWidth = d.getIntrinsicWidth() * scale;
        float imageHeight = d.getIntrinsicHeight() * scale;
        if (!positioned) {
            transX = (viewWidth() - imageWidth) / 2f;
            transY = (viewHeight() - imageHeight) / 2f;
            positioned = true;
        }
        transX = keepInside(transX, imageWidth, viewWidth());
        transY = keepInside(transY, imageHeight, viewHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate(transX, transY);
        setImageMatrix(matrix);
        invalidate();
    }

    /** A smaller image is centred; a larger one may not leave a gap at either edge. */
    private static float keepInside(float trans, float imageSize, float viewSize) {
        if (imageSize <= viewSize) {
            return (viewSize - imageSize) / 2f;
        }
        return clamp(trans, viewSize - imageSize, 0f);
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    private float viewWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private float viewHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    /** Pinch zoom around the fingers' focus point. */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
            return true;
        }
    }

    /** Single tap = click; double tap zooms in at the tap, or back to the fitted size when zoomed in. */
    private class TapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return performClick();
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (zoom > MIN_ZOOM + 0.01f) {
                zoomBy(MIN_ZOOM / zoom, e.getX(), e.getY());
            } else {
                zoomBy(DOUBLE_TAP_ZOOM / zoom, e.getX(), e.getY());
            }
            return true;
        }
    }
}
