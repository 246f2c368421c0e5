/*
 * Binds the two text views of a UserInfoAdapter.ViewHolder from its item view, failing if either
 * id is absent, and clears them again on unbind.
 */
package com.cylaza.yidinguser.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cylaza.yidinguser.R;

public class UserInfoAdapter$ViewHolder$$ViewBinder<T extends UserInfoAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is missing, and the quoted field name goes into that
    // error.
    view = finder.findRequiredView(source, R.id.tv_typeName, "field 'tvTypeName'");
    target.tvTypeName = finder.castView(view, R.id.tv_typeName, "field 'tvTypeName'");
    view = finder.findRequiredView(source, R.id.tv_value, "field 'tvValue'");
    target.tvValue = finder.castView(view, R.id.tv_value, "field 'tvValue'");
  }

  @Override public void unbind(T target) {
    target.tvTypeName = null;
    target.tvValue = null;
  }
}
