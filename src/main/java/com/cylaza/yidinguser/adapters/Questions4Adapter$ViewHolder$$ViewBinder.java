/*
 * Fills the three view fields of a Questions4Adapter.ViewHolder from its inflated item view by id;
 * bind must run before those fields are read, and unbind clears them.
 */
package com.cylaza.yidinguser.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.cylaza.yidinguser.R;

public class Questions4Adapter$ViewHolder$$ViewBinder<T extends Questions4Adapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A missing id or wrong view type fails here, naming the field.
    view = finder.findRequiredView(source, R.id.iv_background, "field 'ivBackground'");
    target.ivBackground = finder.castView(view, R.id.iv_background, "field 'ivBackground'");
    view = finder.findRequiredView(source, R.id.tv_content, "field 'tvContent'");
    target.tvContent = finder.castView(view, R.id.tv_content, "field 'tvContent'");
    view = finder.findRequiredView(source, R.id.tv_date, "field 'tvDate'");
    target.tvDate = finder.castView(view, R.id.tv_date, "field 'tvDate'");
  }

  @Override public void unbind(T target) {
    // Drops the holder's references to all three views.
    target.ivBackground = null;
    target.tvContent = null;
    target.tvDate = null;
  }
}
