/*
 * Fills the four view fields of a QuestionsEditAdapter.ViewHolder from its inflated item view,
 * looking each up by id; bind must run before those fields are read, and unbind clears them again.
 */
package com.cylaza.yidinguser.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.cylaza.yidinguser.R;

public class QuestionsEditAdapter$ViewHolder$$ViewBinder<T extends QuestionsEditAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A missing id or a view of the wrong type fails here, and the quoted field name appears in
    // the error.
    view = finder.findRequiredView(source, R.id.iv_background, "field 'ivBackground'");
    target.ivBackground = finder.castView(view, R.id.iv_background, "field 'ivBackground'");
    view = finder.findRequiredView(source, R.id.tv_content, "field 'tvContent'");
    target.tvContent = finder.castView(view, R.id.tv_content, "field 'tvContent'");
    view = finder.findRequiredView(source, R.id.tv_date, "field 'tvDate'");
    target.tvDate = finder.castView(view, R.id.tv_date, "field 'tvDate'");
    view = finder.findRequiredView(source, R.id.tv_status, "field 'tvStatus'");
    target.tvStatus = finder.castView(view, R.id.tv_status, "field 'tvStatus'");
  }

  @Override public void unbind(T target) {
    // Nulling every field drops the holder's references to the four views.
    target.ivBackground = null;
    target.tvContent = null;
    target.tvDate = null;
    target.tvStatus = null;
  }
}
