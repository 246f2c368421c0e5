/*
 * Declares a controller that turns touch events into a transform Matrix for an image placed within
 * view bounds, reports its scale factor, can be switched on or off, and tells a Listener the new
 * transform when it changes.
 */
package com.cylaza.yidinguser.controls.facebook.zoomable;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;

public interface ZoomableController {

  Matrix getTransform();

  float getScaleFactor();

  void setEnabled(boolean enabled);

  boolean isEnabled();

  void setImageBounds(RectF imageBounds);

  void setViewBounds(RectF viewBounds);

  boolean onTouchEvent(MotionEvent event);

  interface Listener {
    void onTransformChanged(Matrix transform);
  }

  void setListener(Listener listener);
}
