/*
 * Looks up each view that MainViewActivity needs in its inflated layout and stores it in the
 * matching field, then clears those fields again on unbind. The activity's ButterKnife.bind call
 * reaches bind, which walks fourteen ids in a fixed order. Every lookup is required, so a layout
 * that lacks any of these ids, or holds the wrong widget type under one, stops binding at that
 * field.
 */
package com.cylaza.yidinguser.activities;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.viewpagerindicator.LinePageIndicator;
import com.cylaza.yidinguser.R;

public class MainViewActivity$$ViewBinder<T extends com.cylaza.yidinguser.activities.MainViewActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * The one reused view local holds each lookup result only until it is cast. The quoted string
   * names the field, so a failed lookup or cast reports which one it was.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails rather than returning null when R.id.toolbar is absent, so the target
    // never gets a null toolbar from here.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    // castView checks the found view against Toolbar, and a different widget type under this id
    // fails with the same field description.
    target.toolbar = (Toolbar) finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.viewPager, "field 'viewPager'");
    target.viewPager = (ViewPager) finder.castView(view, R.id.viewPager, "field 'viewPager'");
    view = finder.findRequiredView(source, R.id.indicator, "field 'indicator'");
    target.indicator = (LinePageIndicator) finder.castView(view, R.id.indicator, "field 'indicator'");
    view = finder.findRequiredView(source, R.id.scrollView, "field 'scrollView'");
    target.scrollView = (ScrollView) finder.castView(view, R.id.scrollView, "field 'scrollView'");
    // The two avatar fields are Fresco SimpleDraweeViews rather than plain image views, which the
    // activity relies on for URI loading and circular rounding.
    view = finder.findRequiredView(source, R.id.iv_avatar, "field 'ivAvatar'");
    target.ivAvatar = (SimpleDraweeView) finder.castView(view, R.id.iv_avatar, "field 'ivAvatar'");
    view = finder.findRequiredView(source, R.id.tv_username, "field 'tvUsername'");
    target.tvUsername = (TextView) finder.castView(view, R.id.tv_username, "field 'tvUsername'");
    view = finder.findRequiredView(source, R.id.tv_postdate, "field 'tvPostdate'");
    target.tvPostdate = (TextView) finder.castView(view, R.id.tv_postdate, "field 'tvPostdate'");
    view = finder.findRequiredView(source, R.id.tv_content, "field 'tvContent'");
    target.tvContent = (TextView) finder.castView(view, R.id.tv_content, "field 'tvContent'");
    view = finder.findRequiredView(source, R.id.iv_expert_avatar, "field 'ivExpertAvatar'");
    target.ivExpertAvatar = (SimpleDraweeView) finder.castView(view, R.id.iv_expert_avatar, "field 'ivExpertAvatar'");
    view = finder.findRequiredView(source, R.id.tv_expert_name, "field 'tvExpertName'");
    target.tvExpertName = (TextView) finder.castView(view, R.id.tv_expert_name, "field 'tvExpertName'");
    view = finder.findRequiredView(source, R.id.tv_replyName, "field 'tvReplyName'");
    target.tvReplyName = (TextView) finder.castView(view, R.id.tv_replyName, "field 'tvReplyName'");
    view = finder.findRequiredView(source, R.id.tv_replyAge, "field 'tvReplyAge'");
    target.tvReplyAge = (TextView) finder.castView(view, R.id.tv_replyAge, "field 'tvReplyAge'");
    view = finder.findRequiredView(source, R.id.tv_replyValue, "field 'tvReplyValue'");
    target.tvReplyValue = (TextView) finder.castView(view, R.id.tv_replyValue, "field 'tvReplyValue'");
    view = finder.findRequiredView(source, R.id.tv_replyResult, "field 'tvReplyResult'");
    target.tvReplyResult = (TextView) finder.castView(view, R.id.tv_replyResult, "field 'tvReplyResult'");
  }

  /**
   * Drops every reference that bind set, in the same order, so the activity stops holding its
   * views; any use of these fields after this sees null.
   */
  @Override public void unbind(T target) {
    target.toolbar = null;
    target.viewPager = null;
    target.indicator = null;
    target.scrollView = null;
    target.ivAvatar = null;
    target.tvUsername = null;
    target.tvPostdate = null;
    target.tvContent = null;
    target.ivExpertAvatar = null;
    target.tvExpertName = null;
    target.tvReplyName = null;
    target.tvReplyAge = null;
    target.tvReplyValue = null;
    target.tvReplyResult = null;
  }
}
