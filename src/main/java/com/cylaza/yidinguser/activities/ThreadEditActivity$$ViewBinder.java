/*
 * Binds ThreadEditActivity's views to its fields and click handlers. bind looks up each required
 * view in the source by id, casts it into the matching field, and wraps each click handler in a
 * DebouncingOnClickListener that calls the target. unbind clears the five view fields that bind
 * filled.
 */
package com.cylaza.yidinguser.activities;

import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cylaza.yidinguser.R;

public class ThreadEditActivity$$ViewBinder<T extends com.cylaza.yidinguser.activities.ThreadEditActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws, quoting the given description, when the id is not found in the
    // source, so every id used here must exist in the activity's layout.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    // This single lookup serves both the btnSubmit field and the click listener attached just
    // below, so the view is fetched once and reused.
    view = finder.findRequiredView(source, R.id.btn_submit, "field 'btnSubmit' and method 'submitClick'");
    target.btnSubmit = finder.castView(view, R.id.btn_submit, "field 'btnSubmit'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.submitClick();
      }
    });
    // The fab view is handled the same way: one lookup fills the field and also receives the
    // listener that calls fabClick.
    view = finder.findRequiredView(source, R.id.fab, "field 'fab' and method 'fabClick'");
    target.fab = finder.castView(view, R.id.fab, "field 'fab'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.fabClick();
      }
    });
    view = finder.findRequiredView(source, R.id.et_content, "field 'etContent'");
    target.etContent = finder.castView(view, R.id.et_content, "field 'etContent'");
    view = finder.findRequiredView(source, R.id.gridLayout, "field 'gridLayout'");
    target.gridLayout = finder.castView(view, R.id.gridLayout, "field 'gridLayout'");
    // The six image slots get no field. Each listener passes the clicked view itself to
    // cardViewClick, which reads that view's tag to tell the slots apart.
    view = finder.findRequiredView(source, R.id.iv_image1, "method 'cardViewClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.cardViewClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_image2, "method 'cardViewClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.cardViewClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_image3, "method 'cardViewClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.cardViewClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_image4, "method 'cardViewClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.cardViewClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_image5, "method 'cardViewClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.cardViewClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_image6, "method 'cardViewClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.cardViewClick(p0);
      }
    });
  }

  /**
   * Only the five field references are nulled here; the click listeners set in bind stay attached
   * to their views.
   */
  @Override public void unbind(T target) {
    target.toolbar = null;
    target.btnSubmit = null;
    target.fab = null;
    target.etContent = null;
    target.gridLayout = null;
  }
}
