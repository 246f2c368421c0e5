/*
 * Wires ExpertsAdapter.ViewHolder's four view fields for ButterKnife: bind finds each view by id
 * in the source and casts it to the field's type, and unbind clears the fields again.
 * ButterKnife.bind(this, itemView) in the holder's constructor reaches this class by its name.
 */
package com.cylaza.yidinguser.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cylaza.yidinguser.R;

public class ExpertsAdapter$ViewHolder$$ViewBinder<T extends ExpertsAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is missing from the layout, and the quoted text names the
    // field in that error.
    view = finder.findRequiredView(source, R.id.iv_background, "field 'ivBackground'");
    target.ivBackground = finder.castView(view, R.id.iv_background, "field 'ivBackground'");
    view = finder.findRequiredView(source, R.id.tv_name, "field 'tvName'");
    target.tvName = finder.castView(view, R.id.tv_name, "field 'tvName'");
    view = finder.findRequiredView(source, R.id.tv_skills, "field 'tvSkills'");
    target.tvSkills = finder.castView(view, R.id.tv_skills, "field 'tvSkills'");
    view = finder.findRequiredView(source, R.id.tv_brief, "field 'tvBrief'");
    target.tvBrief = finder.castView(view, R.id.tv_brief, "field 'tvBrief'");
  }

  @Override public void unbind(T target) {
    target.ivBackground = null;
    target.tvName = null;
    target.tvSkills = null;
    target.tvBrief = null;
  }
}
