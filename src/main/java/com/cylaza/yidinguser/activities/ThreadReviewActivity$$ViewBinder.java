/*
 * Wires ThreadReviewActivity's view fields to the views of its layout and hooks its two buttons to
 * the activity's click methods, through ButterKnife's ViewBinder contract. bind looks up each view
 * by resource id in the source, casts it to the field's type and assigns it. unbind clears the
 * same fields. bind has to run after the layout is set, because every lookup is required and the
 * activity's later code reads these fields directly.
 */
package com.cylaza.yidinguser.activities;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cylaza.yidinguser.R;

public class ThreadReviewActivity$$ViewBinder<T extends com.cylaza.yidinguser.activities.ThreadReviewActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each id is looked up with findRequiredView, so a layout that lacks any of these ids makes
   * binding fail instead of leaving a field null. The quoted description only names the field in
   * that failure message. A view whose type does not match its field fails at the castView step in
   * the same way.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tool_bar, "field 'toolBar'");
    target.toolBar = finder.castView(view, R.id.tool_bar, "field 'toolBar'");
    view = finder.findRequiredView(source, R.id.iv_avatar, "field 'ivAvatar'");
    target.ivAvatar = finder.castView(view, R.id.iv_avatar, "field 'ivAvatar'");
    view = finder.findRequiredView(source, R.id.tv_number, "field 'tvNumber'");
    target.tvNumber = finder.castView(view, R.id.tv_number, "field 'tvNumber'");
    view = finder.findRequiredView(source, R.id.tv_username, "field 'tvUsername'");
    target.tvUsername = finder.castView(view, R.id.tv_username, "field 'tvUsername'");
    view = finder.findRequiredView(source, R.id.tv_postdate, "field 'tvPostdate'");
    target.tvPostdate = finder.castView(view, R.id.tv_postdate, "field 'tvPostdate'");
    view = finder.findRequiredView(source, R.id.tv_content, "field 'tvContent'");
    target.tvContent = finder.castView(view, R.id.tv_content, "field 'tvContent'");
    view = finder.findRequiredView(source, R.id.layout_images, "field 'layoutImages'");
    target.layoutImages = finder.castView(view, R.id.layout_images, "field 'layoutImages'");
    view = finder.findRequiredView(source, R.id.tv_replyDate, "field 'tvReplyDate'");
    target.tvReplyDate = finder.castView(view, R.id.tv_replyDate, "field 'tvReplyDate'");
    view = finder.findRequiredView(source, R.id.tv_replyName, "field 'tvReplyName'");
    target.tvReplyName = finder.castView(view, R.id.tv_replyName, "field 'tvReplyName'");
    view = finder.findRequiredView(source, R.id.tv_replyAge, "field 'tvReplyAge'");
    target.tvReplyAge = finder.castView(view, R.id.tv_replyAge, "field 'tvReplyAge'");
    view = finder.findRequiredView(source, R.id.tv_replyValue, "field 'tvReplyValue'");
    target.tvReplyValue = finder.castView(view, R.id.tv_replyValue, "field 'tvReplyValue'");
    view = finder.findRequiredView(source, R.id.tv_replyResult, "field 'tvReplyResult'");
    target.tvReplyResult = finder.castView(view, R.id.tv_replyResult, "field 'tvReplyResult'");
    view = finder.findRequiredView(source, R.id.rb_value1, "field 'rbValue1'");
    target.rbValue1 = finder.castView(view, R.id.rb_value1, "field 'rbValue1'");
    view = finder.findRequiredView(source, R.id.rb_value2, "field 'rbValue2'");
    target.rbValue2 = finder.castView(view, R.id.rb_value2, "field 'rbValue2'");
    view = finder.findRequiredView(source, R.id.rb_value3, "field 'rbValue3'");
    target.rbValue3 = finder.castView(view, R.id.rb_value3, "field 'rbValue3'");
    view = finder.findRequiredView(source, R.id.fl_tags, "field 'flTags'");
    target.flTags = finder.castView(view, R.id.fl_tags, "field 'flTags'");
    // The description names both the field and the method because the same view also gets the
    // submit listener below.
    view = finder.findRequiredView(source, R.id.btn_submit, "field 'btnSubmit' and method 'submitClick'");
    target.btnSubmit = finder.castView(view, R.id.btn_submit, "field 'btnSubmit'");
    // The debouncing listener collapses taps in quick succession into a single call, so a fast
    // double tap does not run submitClick twice and queue two review requests.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.submitClick();
        }
      });
    view = finder.findRequiredView(source, R.id.iv_expert_avatar, "field 'ivExpertAvatar'");
    target.ivExpertAvatar = finder.castView(view, R.id.iv_expert_avatar, "field 'ivExpertAvatar'");
    view = finder.findRequiredView(source, R.id.tv_expert_name, "field 'tvExpertName'");
    target.tvExpertName = finder.castView(view, R.id.tv_expert_name, "field 'tvExpertName'");
    view = finder.findRequiredView(source, R.id.tv_value1, "field 'tvValue1'");
    target.tvValue1 = finder.castView(view, R.id.tv_value1, "field 'tvValue1'");
    view = finder.findRequiredView(source, R.id.tv_value2, "field 'tvValue2'");
    target.tvValue2 = finder.castView(view, R.id.tv_value2, "field 'tvValue2'");
    view = finder.findRequiredView(source, R.id.tv_value3, "field 'tvValue3'");
    target.tvValue3 = finder.castView(view, R.id.tv_value3, "field 'tvValue3'");
    // Like the submit button, the tag button is both stored in a field and wired to a method.
    // tagClick builds a fresh dialog on each click.
    view = finder.findRequiredView(source, R.id.btn_tag, "field 'btnTag' and method 'tagClick'");
    target.btnTag = finder.castView(view, R.id.btn_tag, "field 'btnTag'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.tagClick();
        }
      });
  }

  /**
   * Sets every field assigned in bind back to null, so the activity stops referencing its view
   * tree. The click listeners set in bind stay on the views, and any code that reads these fields
   * afterwards gets null.
   */
  @Override
  public void unbind(T target) {
    target.toolBar = null;
    target.ivAvatar = null;
    target.tvNumber = null;
    target.tvUsername = null;
    target.tvPostdate = null;
    target.tvContent = null;
    target.layoutImages = null;
    target.tvReplyDate = null;
    target.tvReplyName = null;
    target.tvReplyAge = null;
    target.tvReplyValue = null;
    target.tvReplyResult = null;
    target.rbValue1 = null;
    target.rbValue2 = null;
    target.rbValue3 = null;
    target.flTags = null;
    target.btnSubmit = null;
    target.ivExpertAvatar = null;
    target.tvExpertName = null;
    target.tvValue1 = null;
    target.tvValue2 = null;
    target.tvValue3 = null;
    target.btnTag = null;
  }
}
