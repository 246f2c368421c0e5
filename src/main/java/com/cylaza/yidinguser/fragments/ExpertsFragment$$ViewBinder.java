/*
 * Fills ExpertsFragment's experts list, swipe-refresh container and toolbar fields by looking each
 * view up by id in the source and casting it to the field's type, then clears the same three
 * fields on unbind. The description string passed to findRequiredView names the field in
 * ButterKnife's failure message when a view is missing.
 */
package com.cylaza.yidinguser.fragments;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import com.cylaza.yidinguser.R;

public class ExpertsFragment$$ViewBinder<T extends ExpertsFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rv_experts, "field 'rvExperts'");
    target.rvExperts = finder.castView(view, R.id.rv_experts, "field 'rvExperts'");
    view = finder.findRequiredView(source, R.id.swipeContainer, "field 'swipeContainer'");
    target.swipeContainer = finder.castView(view, R.id.swipeContainer, "field 'swipeContainer'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
  }

  @Override
  public void unbind(T target) {
    // Nulling the fields drops the fragment's references to the destroyed view hierarchy.
    target.rvExperts = null;
    target.swipeContainer = null;
    target.toolbar = null;
  }
}
