/*
 * Connects a SimpleDraweeView to the ZoomableController passed in: touches go to the controller
 * first, the view registers as its listener so each transform change calls invalidate, and onDraw
 * concatenates the transform onto the canvas before the normal drawing. The controller's bounds
 * are refreshed after every layout and when the drawee controller reports its final image, because
 * the actual image bounds depend on both the view size and the loaded image.
 */
package com.cylaza.yidinguser.controls.facebook.zoomable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.view.MotionEvent;

import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Drawee view that owns a ZoomableController: it hands the controller its touches and the view
 * and image bounds, and draws the image through the controller's transform.
 */
public class ZoomableDraweeView extends SimpleDraweeView implements ZoomableController.Listener {
    private final ZoomableController zoomableController;
    private final RectF imageBounds = new RectF();
    private final RectF viewBounds = new RectF();

    // The image bounds are known only once the final image is set.
    private final ControllerListener<Object> controllerListener = new BaseControllerListener<Object>() {
        @Override
        public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
            updateZoomableControllerBounds();
        }
    };

    public ZoomableDraweeView(Context context, ZoomableController zoomableController) {
        super(context);
        this.zoomableController = zoomableController;
        zoomableController.setListener(this);
        // FIT_CENTER fits the unzoomed image inside the view, so at scale 1 its actual image
        // bounds lie within the view bounds.
        getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
    }

    public ZoomableController getZoomableController() {
        return zoomableController;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void setController(DraweeController controller) {
        DraweeController oldController = getController();
        // The null checks matter if the superclass constructor calls this override: field
        // initializers run only after it returns, so controllerListener is still null then. Moving
        // the listener from the old controller to the new one keeps it on exactly one controller,
        // even when the same controller is set again.
        if (controllerListener != null && oldController instanceof AbstractDraweeController) {
            ((AbstractDraweeController) oldController).removeControllerListener(controllerListener);
        }
        super.setController(controller);
        if (controllerListener != null && controller instanceof AbstractDraweeController) {
            ((AbstractDraweeController) controller).addControllerListener(controllerListener);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateZoomableControllerBounds();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // DefaultZoomableController claims every event while enabled, so with it the superclass,
        // and its click handling, only sees touches while zoom is disabled.
        if (zoomableController.onTouchEvent(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Saving and restoring keeps the transform from affecting anything drawn on this canvas
        // after the view's content.
        int saveCount = canvas.save();
        canvas.concat(zoomableController.getTransform());
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }

    @Override
    public void onTransformChanged(Matrix transform) {
        invalidate();
    }

    private void updateZoomableControllerBounds() {
        getHierarchy().getActualImageBounds(imageBounds);
        // The view bounds are the area inside the padding, in the view's own coordinates.
        viewBounds.set(getPaddingLeft(), getPaddingTop(),
                getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        zoomableController.setImageBounds(imageBounds);
        zoomableController.setViewBounds(viewBounds);
    }
}
