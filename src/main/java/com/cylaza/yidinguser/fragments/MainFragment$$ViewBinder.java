/*
 * Fills MainFragment's toolbar, floating action button, thread list and swipe-refresh container
 * fields by looking each view up by id and casting it to the field's type, and routes the button's
 * clicks to fabClick. unbind nulls the same four fields.
 */
package com.cylaza.yidinguser.fragments;

import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cylaza.yidinguser.R;

public class MainFragment$$ViewBinder<T extends MainFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.fab, "field 'fab' and method 'fabClick'");
    target.fab = finder.castView(view, R.id.fab, "field 'fab'");
    // ButterKnife's DebouncingOnClickListener drops a repeat tap that arrives before the previous
    // one has been handled, then passes the click on to fabClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.fabClick();
      }
    });
    view = finder.findRequiredView(source, R.id.rv_threads, "field 'rvThreads'");
    target.rvThreads = finder.castView(view, R.id.rv_threads, "field 'rvThreads'");
    view = finder.findRequiredView(source, R.id.swipeContainer, "field 'swipeContainer'");
    target.swipeContainer = finder.castView(view, R.id.swipeContainer, "field 'swipeContainer'");
  }

  @Override
  public void unbind(T target) {
    // The click listener set in bind stays on the view; only the fragment's references are
    // cleared.
    target.toolbar = null;
    target.fab = null;
    target.rvThreads = null;
    target.swipeContainer = null;
  }
}
