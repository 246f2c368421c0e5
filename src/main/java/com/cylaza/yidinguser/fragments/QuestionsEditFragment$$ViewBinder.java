/*
 * Connects QuestionsEditFragment's thread list and swipe container to their views by id: bind
 * finds, casts and assigns each view, and unbind sets both fields back to null.
 */
package com.cylaza.yidinguser.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.cylaza.yidinguser.R;

public class QuestionsEditFragment$$ViewBinder<T extends QuestionsEditFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field name when the id is missing from the layout, so
    // binding depends on these ids existing.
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
