/*
 * Fills the two TextView fields of an AritcleActivity from its inflated layout and clears them
 * again: bind looks each view up by id and casts it to the field's type, and unbind sets both
 * fields back to null.
 */
package com.cylaza.yidinguser.activities;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cylaza.yidinguser.R;

public class AritcleActivity$$ViewBinder<T extends AritcleActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_content, "field 'tvContent'");
    target.tvContent = finder.castView(view, R.id.tv_content, "field 'tvContent'");
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tv_title, "field 'tvTitle'");
  }

  @Override public void unbind(T target) {
    target.tvContent = null;
    target.tvTitle = null;
  }
}
