/*
 * Stores PayActivity's toolbar, balance and point texts, amount field and pay button from their
 * ids in the inflated layout, failing on a missing or mistyped view. The pay button gets a
 * debouncing listener that calls payClick, so a quick double tap runs it once. unbind clears the
 * five fields and leaves the listener on the button.
 */
package com.cylaza.yidinguser.activities;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cylaza.yidinguser.R;

public class PayActivity$$ViewBinder<T extends PayActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.tv_money, "field 'tvMoney'");
    target.tvMoney = finder.castView(view, R.id.tv_money, "field 'tvMoney'");
    view = finder.findRequiredView(source, R.id.tv_point, "field 'tvPoint'");
    target.tvPoint = finder.castView(view, R.id.tv_point, "field 'tvPoint'");
    view = finder.findRequiredView(source, R.id.et_amount, "field 'etAmount'");
    target.etAmount = finder.castView(view, R.id.et_amount, "field 'etAmount'");
    view = finder.findRequiredView(source, R.id.btn_pay, "field 'btnPay' and method 'payClick'");
    target.btnPay = finder.castView(view, R.id.btn_pay, "field 'btnPay'");
    // The debounce matters here, because every accepted tap starts a payment attempt.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.payClick();
      }
    });
  }

  @Override public void unbind(T target) {
    target.toolbar = null;
    target.tvMoney = null;
    target.tvPoint = null;
    target.etAmount = null;
    target.btnPay = null;
  }
}
