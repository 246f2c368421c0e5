/*
 * Binds the activity's views and click handlers, and later releases them. bind looks up each view
 * by id and stores it in the matching activity field. For the submit button, the help button and
 * the six image slots it also attaches a click listener that calls back into the activity. unbind
 * clears the same fields.
 */
package com.cylaza.yidinguser.activities;

import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cylaza.yidinguser.R;

public class ThreadActivity$$ViewBinder<T extends ThreadActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Works through the views in a fixed sequence, reusing one local variable for each lookup. Each
   * listener is attached to the view just found, before the variable is reassigned to the next
   * view. The final `target` lets the anonymous listeners call the activity once bind has
   * returned.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws instead of returning null when the id is absent from the layout. The
    // quoted description is what its error message names, so a missing view fails at bind time
    // rather than later with a null field.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.btn_submit, "field 'btnSubmit' and method 'submitClick'");
    target.btnSubmit = finder.castView(view, R.id.btn_submit, "field 'btnSubmit'");
    // submitClick takes no arguments, so the clicked view p0 is dropped here.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.submitClick();
      }
    });
    view = finder.findRequiredView(source, R.id.fab, "field 'fab' and method 'fabClick'");
    target.fab = finder.castView(view, R.id.fab, "field 'fab'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.fabClick();
      }
    });
    view = finder.findRequiredView(source, R.id.et_content, "field 'etContent'");
    target.etContent = finder.castView(view, R.id.et_content, "field 'etContent'");
    // All six image slots share cardViewClick and pass on the clicked view p0. The activity tells
    // the slots apart only by reading that view's tag.
    view = finder.findRequiredView(source, R.id.iv_image1, "field 'ivImage1' and method 'cardViewClick'");
    target.ivImage1 = finder.castView(view, R.id.iv_image1, "field 'ivImage1'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.cardViewClick(p0);
      }
    });
    // The cards are bound as fields but get no listener; only the ImageView inside each card
    // reacts to taps.
    view = finder.findRequiredView(source, R.id.cardView1, "field 'cardView1'");
    target.cardView1 = finder.castView(view, R.id.cardView1, "field 'cardView1'");
    view = finder.findRequiredView(source, R.id.iv_image2, "field 'ivImage2' and method 'cardViewClick'");
    target.ivImage2 = finder.castView(view, R.id.iv_image2, "field 'ivImage2'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.cardViewClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.cardView2, "field 'cardView2'");
    target.cardView2 = finder.castView(view, R.id.cardView2, "field 'cardView2'");
    view = finder.findRequiredView(source, R.id.iv_image3, "field 'ivImage3' and method 'cardViewClick'");
    target.ivImage3 = finder.castView(view, R.id.iv_image3, "field 'ivImage3'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.cardViewClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.cardView3, "field 'cardView3'");
    target.cardView3 = finder.castView(view, R.id.cardView3, "field 'cardView3'");
    view = finder.findRequiredView(source, R.id.iv_image4, "field 'ivImage4' and method 'cardViewClick'");
    target.ivImage4 = finder.castView(view, R.id.iv_image4, "field 'ivImage4'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.cardViewClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.cardView4, "field 'cardView4'");
    target.cardView4 = finder.castView(view, R.id.cardView4, "field 'cardView4'");
    view = finder.findRequiredView(source, R.id.iv_image5, "field 'ivImage5' and method 'cardViewClick'");
    target.ivImage5 = finder.castView(view, R.id.iv_image5, "field 'ivImage5'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.cardViewClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.cardView5, "field 'cardView5'");
    target.cardView5 = finder.castView(view, R.id.cardView5, "field 'cardView5'");
    view = finder.findRequiredView(source, R.id.iv_image6, "field 'ivImage6' and method 'cardViewClick'");
    target.ivImage6 = finder.castView(view, R.id.iv_image6, "field 'ivImage6'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.cardViewClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.cardView6, "field 'cardView6'");
    target.cardView6 = finder.castView(view, R.id.cardView6, "field 'cardView6'");
    view = finder.findRequiredView(source, R.id.gridLayout, "field 'gridLayout'");
    target.gridLayout = finder.castView(view, R.id.gridLayout, "field 'gridLayout'");
  }

  /**
   * Nulls the same seventeen fields that bind set, so the activity no longer holds its views. Any
   * field later added to bind needs a matching line here.
   */
  @Override public void unbind(T target) {
    target.toolbar = null;
    target.btnSubmit = null;
    target.fab = null;
    target.etContent = null;
    target.ivImage1 = null;
    target.cardView1 = null;
    target.ivImage2 = null;
    target.cardView2 = null;
    target.ivImage3 = null;
    target.cardView3 = null;
    target.ivImage4 = null;
    target.cardView4 = null;
    target.ivImage5 = null;
    target.cardView5 = null;
    target.ivImage6 = null;
    target.cardView6 = null;
    target.gridLayout = null;
  }
}
