/*
 * Attaches the user-info screen's views to an activity instance. bind looks up each required view
 * by resource id in the source and casts it into the matching field of the target. For the avatar
 * and pay views it also sets click listeners that call the target's avatarClick and payClick.
 * unbind clears the same seven fields so the target holds no view references afterwards. bind must
 * run before the target reads any of these fields.
 */
package com.cylaza.yidinguser.activities;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cylaza.yidinguser.R;

public class UserInfoActivity$$ViewBinder<T extends UserInfoActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string names the field, and the method when there is one, in the error
    // raised if this id is missing from the layout.
    view = finder.findRequiredView(source, R.id.tool_bar, "field 'toolBar'");
    target.toolBar = finder.castView(view, R.id.tool_bar, "field 'toolBar'");
    view = finder.findRequiredView(source, R.id.rv_info, "field 'rvInfo'");
    target.rvInfo = finder.castView(view, R.id.rv_info, "field 'rvInfo'");
    view = finder.findRequiredView(source, R.id.iv_avatar, "field 'ivAvatar' and method 'avatarClick'");
    target.ivAvatar = finder.castView(view, R.id.iv_avatar, "field 'ivAvatar'");
    // DebouncingOnClickListener collapses rapid repeated taps, so a double tap opens the avatar
    // dialog only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.avatarClick();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_username, "field 'tvUsername'");
    target.tvUsername = finder.castView(view, R.id.tv_username, "field 'tvUsername'");
    view = finder.findRequiredView(source, R.id.tv_money, "field 'tvMoney'");
    target.tvMoney = finder.castView(view, R.id.tv_money, "field 'tvMoney'");
    view = finder.findRequiredView(source, R.id.tv_point, "field 'tvPoint'");
    target.tvPoint = finder.castView(view, R.id.tv_point, "field 'tvPoint'");
    view = finder.findRequiredView(source, R.id.btn_pay, "field 'btnPay' and method 'payClick'");
    target.btnPay = finder.castView(view, R.id.btn_pay, "field 'btnPay'");
    // Same debouncing as the avatar, so a double tap on pay starts PayActivity once rather than
    // twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.payClick();
      }
    });
  }

  /**
   * Only the bound fields are cleared; the click listeners stay on the views themselves.
   */
  @Override public void unbind(T target) {
    target.toolBar = null;
    target.rvInfo = null;
    target.ivAvatar = null;
    target.tvUsername = null;
    target.tvMoney = null;
    target.tvPoint = null;
    target.btnPay = null;
  }
}
