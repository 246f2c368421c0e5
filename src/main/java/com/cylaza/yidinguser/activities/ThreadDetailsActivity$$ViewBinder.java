/*
 * Binds the views of ThreadDetailsActivity for ButterKnife. For each annotated field, bind looks
 * up the view by its layout id in the given source and assigns it, cast to the field's type.
 * unbind clears the same fields. bind has to run after the activity's layout is set;
 * ButterKnife.bind in onCreate does this.
 */
package com.cylaza.yidinguser.activities;

import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cylaza.yidinguser.R;

public class ThreadDetailsActivity$$ViewBinder<T extends ThreadDetailsActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each required lookup fails if the id is missing from the layout. The description string names
   * the field in that failure. castView then converts the view to the declared field type, so a
   * mismatch between the layout and a field's type shows up here rather than later.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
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
    view = finder.findRequiredView(source, R.id.tv_reason, "field 'tvReason'");
    target.tvReason = finder.castView(view, R.id.tv_reason, "field 'tvReason'");
    view = finder.findRequiredView(source, R.id.tv_replyDate, "field 'tvReplyDate'");
    target.tvReplyDate = finder.castView(view, R.id.tv_replyDate, "field 'tvReplyDate'");
    view = finder.findRequiredView(source, R.id.cv_service, "field 'cvService'");
    target.cvService = finder.castView(view, R.id.cv_service, "field 'cvService'");
  }

  /**
   * Clears the same fields that bind sets, so the target stops holding references to its views.
   * Any view read after this is null.
   */
  @Override public void unbind(T target) {
    target.toolbar = null;
    target.ivAvatar = null;
    target.tvNumber = null;
    target.tvUsername = null;
    target.tvPostdate = null;
    target.tvContent = null;
    target.layoutImages = null;
    target.tvReason = null;
    target.tvReplyDate = null;
    target.cvService = null;
  }
}
