/*
 * Connects Questions4Fragment's thread list and swipe container to their views by id: bind looks
 * each one up in source, casts it and assigns it, and unbind nulls both fields.
 */
package com.cylaza.yidinguser.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.cylaza.yidinguser.R;

public class Questions4Fragment$$ViewBinder<T extends Questions4Fragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // If the layout lacks this id, findRequiredView fails and names the field in its message, so
    // the ids must match the inflated layout.
    view = finder.findRequiredView(source, R.id.rv_threads, "field 'rvThreads'");
    target.rvThreads = finder.castView(view, R.id.rv_threads, "field 'rvThreads'");
    view = finder.findRequiredView(source, R.id.swipeContainer, "field 'swipeContainer'");
    target.swipeContainer = finder.castView(view, R.id.swipeContainer, "field 'swipeContainer'");
  }

  @Override public void unbind(T target) {
    target.rvThreads = null;
    target.swipeContainer = null;
  }
}
