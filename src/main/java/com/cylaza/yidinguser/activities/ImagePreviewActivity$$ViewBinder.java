/*
 * Connects ImagePreviewActivity's toolbar and image frame to the views with those ids in the
 * inflated layout, and fails if either view is absent or of another type. unbind sets both fields
 * back to null.
 */
package com.cylaza.yidinguser.activities;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import com.cylaza.yidinguser.R;

public class ImagePreviewActivity$$ViewBinder<T extends ImagePreviewActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.fl_image, "field 'flImage'");
    target.flImage = finder.castView(view, R.id.fl_image, "field 'flImage'");
  }

  @Override public void unbind(T target) {
    target.toolbar = null;
    target.flImage = null;
  }
}
