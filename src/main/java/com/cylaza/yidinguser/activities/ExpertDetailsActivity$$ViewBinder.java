/*
 * Connects the eleven annotated views of an ExpertDetailsActivity to its layout. bind looks up
 * each id in the given source, casts the view to the field's declared type and stores it. unbind
 * nulls the same fields. Each lookup is independent of the others.
 */
package com.cylaza.yidinguser.activities;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import at.grabner.circleprogress.CircleProgressView;

import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cylaza.yidinguser.R;

public class ExpertDetailsActivity$$ViewBinder<T extends ExpertDetailsActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup is required, so a layout that lacks any of these ids, or has a view of another
   * type under one, fails at bind time instead of leaving a null field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.iv_avatar, "field 'ivAvatar'");
    target.ivAvatar = finder.castView(view, R.id.iv_avatar, "field 'ivAvatar'");
    view = finder.findRequiredView(source, R.id.tv_name, "field 'tvName'");
    target.tvName = finder.castView(view, R.id.tv_name, "field 'tvName'");
    view = finder.findRequiredView(source, R.id.tv_skills, "field 'tvSkills'");
    target.tvSkills = finder.castView(view, R.id.tv_skills, "field 'tvSkills'");
    view = finder.findRequiredView(source, R.id.tv_brief, "field 'tvBrief'");
    target.tvBrief = finder.castView(view, R.id.tv_brief, "field 'tvBrief'");
    // The four CircleProgressView ids cpv1 to cpv4 each get their own field, and the activity's
    // initView later sets their values.
    view = finder.findRequiredView(source, R.id.cpv1, "field 'cpv1'");
    target.cpv1 = finder.castView(view, R.id.cpv1, "field 'cpv1'");
    view = finder.findRequiredView(source, R.id.cpv2, "field 'cpv2'");
    target.cpv2 = finder.castView(view, R.id.cpv2, "field 'cpv2'");
    view = finder.findRequiredView(source, R.id.cpv3, "field 'cpv3'");
    target.cpv3 = finder.castView(view, R.id.cpv3, "field 'cpv3'");
    view = finder.findRequiredView(source, R.id.cpv4, "field 'cpv4'");
    target.cpv4 = finder.castView(view, R.id.cpv4, "field 'cpv4'");
    view = finder.findRequiredView(source, R.id.tv_experience, "field 'tvExperience'");
    target.tvExperience = finder.castView(view, R.id.tv_experience, "field 'tvExperience'");
    view = finder.findRequiredView(source, R.id.tv_vote, "field 'tvVote'");
    target.tvVote = finder.castView(view, R.id.tv_vote, "field 'tvVote'");
  }

  /**
   * Unbind must clear exactly the fields that bind set, so a new binding above also needs its null
   * assignment here.
   */
  @Override public void unbind(T target) {
    target.toolbar = null;
    target.ivAvatar = null;
    target.tvName = null;
    target.tvSkills = null;
    target.tvBrief = null;
    target.cpv1 = null;
    target.cpv2 = null;
    target.cpv3 = null;
    target.cpv4 = null;
    target.tvExperience = null;
    target.tvVote = null;
  }
}
