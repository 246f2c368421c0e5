/*
 * Fills a Questions2Fragment's RecyclerView and SwipeRefreshLayout fields from its view by id, and
 * sets them back to null when unbound.
 */
package com.cylaza.yidinguser.fragments;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.cylaza.yidinguser.R;

public class Questions2Fragment$$ViewBinder<T extends Questions2Fragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A missing id fails immediately, naming the field in the message rather than leaving it null.
    view = finder.findRequiredView(source, R.id.rv_threads, "field 'rvThreads'");
    target.rvThreads = finder.castView(view, R.id.rv_threads, "field 'rvThreads'");
    view = finder.findRequiredView(source, R.id.swipeContainer, "field 'swipeContainer'");
    target.swipeContainer = finder.castView(view, R.id.swipeContainer, "field 'swipeContainer'");
  }

  @Override
  public void unbind(T target) {
    // Releases the view references once the fragment's view is destroyed.
    target.rvThreads = null;
    target.swipeContainer = null;
  }
}
