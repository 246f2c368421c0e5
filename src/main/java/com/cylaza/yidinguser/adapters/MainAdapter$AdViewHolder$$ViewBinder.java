/*
 * Wires MainAdapter.AdViewHolder's pager and line indicator for ButterKnife: bind finds each by id
 * in the source and casts it to the field's type, failing with the quoted field name if the id is
 * missing, and unbind sets both fields back to null.
 */
package com.cylaza.yidinguser.adapters;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.viewpagerindicator.LinePageIndicator;
import com.cylaza.yidinguser.R;

public class MainAdapter$AdViewHolder$$ViewBinder<T extends MainAdapter.AdViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.viewPager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.viewPager, "field 'viewPager'");
    view = finder.findRequiredView(source, R.id.indicator, "field 'indicator'");
    target.indicator = finder.castView(view, R.id.indicator, "field 'indicator'");
  }

  @Override public void unbind(T target) {
    target.viewPager = null;
    target.indicator = null;
  }
}
