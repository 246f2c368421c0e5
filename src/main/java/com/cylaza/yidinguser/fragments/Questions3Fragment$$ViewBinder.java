/*
 * Connects Questions3Fragment's thread list and swipe container to their views by id: bind looks
 * each one up in source, casts it and stores it on the target, and unbind nulls both fields again.
 */
package com.cylaza.yidinguser.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.cylaza.yidinguser.R;

public class Questions3Fragment$$ViewBinder<T extends Questions3Fragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description if the layout has no view with this
    // id, so ids here must match the inflated layout.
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
