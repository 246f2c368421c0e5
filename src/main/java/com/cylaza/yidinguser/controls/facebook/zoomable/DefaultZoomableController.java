/*
 * Turns touch events into a single Matrix, transform, and reports each change to the listener.
 * Down and up events call startGesture, which snapshots transform and the positions of at most two
 * pointers. Each move rebuilds transform from that snapshot in updateGesture, scaling by the ratio
 * of finger distances and shifting by the travel of the fingers' centre, then limitTranslation
 * corrects it against the bounds from setImageBounds and setViewBounds. Because every move starts
 * from the snapshot, its result depends only on the snapshot and the current positions, not on
 * earlier moves.
 */
package com.cylaza.yidinguser.controls.facebook.zoomable;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;

/**
 * Turns touches into a transform: one finger drags, two fingers pinch-zoom about their centre.
 * The scale stays between MIN_SCALE and MAX_SCALE. Once image and view bounds are known, a zoomed
 * image is kept covering the view and an image smaller than the view is kept centred.
 */
public class DefaultZoomableController implements ZoomableController {
    /**
     * Limits on the absolute scale of transform as read from MSCALE_X; 1 is the image at its
     * unzoomed size, so pinching never shrinks it below that.
     */
    private static final float MIN_SCALE = 1.0f;
    private static final float MAX_SCALE = 3.0f;

    private boolean enabled = true;
    private Listener listener;
    private final RectF imageBounds = new RectF();
    private final RectF viewBounds = new RectF();
    private final Matrix transform = new Matrix();

    // The transform and the pointers' positions when the current gesture (re)started. A pointer
    // going down or up restarts it, so the remaining fingers continue from where they are.
    private final Matrix startTransform = new Matrix();
    private int pointerCount;
    private final int[] pointerIds = new int[2];
    private final float[] startX = new float[2];
    private final float[] startY = new float[2];
    private final float[] values = new float[9];
    private final RectF tempRect = new RectF();

    @Override
    public Matrix getTransform() {
        return transform;
    }

    @Override
    public float getScaleFactor() {
        // Reading only the x scale is enough because updateGesture always scales x and y by the
        // same factor.
        transform.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * Disabling resets the transform, so the image is shown unzoomed again.
     */
    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) {
            // With no tracked pointers, no move applies until a new down event starts a gesture.
            pointerCount = 0;
            transform.reset();
            notifyListener();
        }
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void setImageBounds(RectF imageBounds) {
        this.imageBounds.set(imageBounds);
    }

    @Override
    public void setViewBounds(RectF viewBounds) {
        this.viewBounds.set(viewBounds);
    }

    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enabled) {
            return false;
        }
        // Returning true for every event, even unhandled ones, keeps the view receiving the rest
        // of the gesture after ACTION_DOWN.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                startGesture(event);
                break;
            case MotionEvent.ACTION_MOVE:
                updateGesture(event);
                break;
            case MotionEvent.ACTION_CANCEL:
                pointerCount = 0;
                break;
        }
        return true;
    }

    private void startGesture(MotionEvent event) {
        startTransform.set(transform);
        int action = event.getActionMasked();
        // The pointer of an UP event is leaving and no longer takes part.
        int leaving = (action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_UP)
                ? event.getActionIndex() : -1;
        pointerCount = 0;
        for (int i = 0; i < event.getPointerCount() && pointerCount < 2; i++) {
            if (i == leaving) {
                continue;
            }
            pointerIds[pointerCount] = event.getPointerId(i);
            startX[pointerCount] = event.getX(i);
            startY[pointerCount] = event.getY(i);
            pointerCount++;
        }
    }

    private void updateGesture(MotionEvent event) {
        if (pointerCount == 0) {
            return;
        }
        float[] x = new float[2];
        float[] y = new float[2];
        for (int i = 0; i < pointerCount; i++) {
            int index = event.findPointerIndex(pointerIds[i]);
            // A negative index means a tracked pointer is no longer in the event, so a fresh start
            // is taken from the pointers still present.
            if (index < 0) {
                startGesture(event);
                return;
            }
            x[i] = event.getX(index);
            y[i] = event.getY(index);
        }
        float startCenterX = center(startX);
        float startCenterY = center(startY);
        float centerX = center(x);
        float centerY = center(y);

        transform.set(startTransform);
        if (pointerCount == 2) {
            // startDistance is 0 when both fingers started on the same point, and the guard then
            // skips scaling instead of dividing by zero.
            float startDistance = (float) Math.hypot(startX[1] - startX[0], startY[1] - startY[0]);
            float distance = (float) Math.hypot(x[1] - x[0], y[1] - y[0]);
            if (startDistance > 0) {
                startTransform.getValues(values);
                float startScale = values[Matrix.MSCALE_X];
                // Example: startScale 1 and fingers moving from 100 to 250 pixels apart give 2.5,
                // so factor 2.5; moving to 400 apart would give 4, clamped to 3.
                float scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, startScale * distance / startDistance));
                float factor = scale / startScale;
                transform.postScale(factor, factor, startCenterX, startCenterY);
            }
        }
        // The point under the fingers' starting centre follows the fingers.
        transform.postTranslate(centerX - startCenterX, centerY - startCenterY);
        limitTranslation();
        notifyListener();
    }

    private float center(float[] coordinates) {
        return pointerCount == 2 ? (coordinates[0] + coordinates[1]) / 2 : coordinates[0];
    }

    private void limitTranslation() {
        // Both bounds stay empty until the view reports them, and until then the translation is
        // not limited.
        if (imageBounds.isEmpty() || viewBounds.isEmpty()) {
            return;
        }
        transform.mapRect(tempRect, imageBounds);
        float dx = offset(tempRect.left, tempRect.right, viewBounds.left, viewBounds.right);
        float dy = offset(tempRect.top, tempRect.bottom, viewBounds.top, viewBounds.bottom);
        transform.postTranslate(dx, dy);
    }

    private float offset(float imageStart, float imageEnd, float viewStart, float viewEnd) {
        // Example on a view spanning 0 to 100: an image from 10 to 70 fits and is centred by 50 -
        // 40 = +10; a wider one from 10 to 210 leaves a gap at the start and moves by -10; one
        // from -150 to 50 leaves a gap at the end and moves by +50.
        if (imageEnd - imageStart <= viewEnd - viewStart) {
            return (viewStart + viewEnd) / 2 - (imageStart + imageEnd) / 2;
        }
        if (imageStart > viewStart) {
            return viewStart - imageStart;
        }
        if (imageEnd < viewEnd) {
            return viewEnd - imageEnd;
        }
        return 0;
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onTransformChanged(transform);
        }
    }
}
