/*
 * Connects each widget of the registration screen to its field on a RegisterActivity, wires three
 * click handlers, and later clears those fields again. bind looks up every view id in the layout
 * source, casts the view to the field's type and stores it on the target. For the submit, send and
 * agreement views it also attaches a click listener that calls submitClick, sendCode or
 * agreeClick. unbind sets the same sixteen fields back to null, so it must be changed together
 * with bind whenever a field is added or removed.
 */
package com.cylaza.yidinguser.activities;

import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cylaza.yidinguser.R;

public class RegisterActivity$$ViewBinder<T extends RegisterActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.et_phone, "field 'etPhone'");
    target.etPhone = finder.castView(view, R.id.et_phone, "field 'etPhone'");
    view = finder.findRequiredView(source, R.id.til_phone, "field 'tilPhone'");
    target.tilPhone = finder.castView(view, R.id.til_phone, "field 'tilPhone'");
    view = finder.findRequiredView(source, R.id.et_code, "field 'etCode'");
    target.etCode = finder.castView(view, R.id.et_code, "field 'etCode'");
    view = finder.findRequiredView(source, R.id.til_code, "field 'tilCode'");
    target.tilCode = finder.castView(view, R.id.til_code, "field 'tilCode'");
    view = finder.findRequiredView(source, R.id.btn_submit, "field 'btnSubmit' and method 'submitClick'");
    target.btnSubmit = finder.castView(view, R.id.btn_submit, "field 'btnSubmit'");
    // The listener goes on the view found just above, not on the cast field. The debouncing base
    // class lets one tap through and drops the taps that follow straight after it, so a quick
    // double tap calls submitClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.submitClick();
      }
    });
    view = finder.findRequiredView(source, R.id.ll_code, "field 'llCode'");
    target.llCode = finder.castView(view, R.id.ll_code, "field 'llCode'");
    view = finder.findRequiredView(source, R.id.tv_time, "field 'tvTime'");
    target.tvTime = finder.castView(view, R.id.tv_time, "field 'tvTime'");
    // sendCode is tied to this button, and RegisterActivity shows and hides the button as its
    // countdown starts and ends.
    view = finder.findRequiredView(source, R.id.btn_send, "field 'btnSend' and method 'sendCode'");
    target.btnSend = finder.castView(view, R.id.btn_send, "field 'btnSend'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.sendCode();
      }
    });
    view = finder.findRequiredView(source, R.id.editText_username, "field 'editTextUsername'");
    target.editTextUsername = finder.castView(view, R.id.editText_username, "field 'editTextUsername'");
    view = finder.findRequiredView(source, R.id.usernameWrapper, "field 'usernameWrapper'");
    target.usernameWrapper = finder.castView(view, R.id.usernameWrapper, "field 'usernameWrapper'");
    view = finder.findRequiredView(source, R.id.editText_password, "field 'editTextPassword'");
    target.editTextPassword = finder.castView(view, R.id.editText_password, "field 'editTextPassword'");
    view = finder.findRequiredView(source, R.id.passwordWrapper, "field 'passwordWrapper'");
    target.passwordWrapper = finder.castView(view, R.id.passwordWrapper, "field 'passwordWrapper'");
    view = finder.findRequiredView(source, R.id.editText_password2, "field 'editTextPassword2'");
    target.editTextPassword2 = finder.castView(view, R.id.editText_password2, "field 'editTextPassword2'");
    view = finder.findRequiredView(source, R.id.password2Wrapper, "field 'password2Wrapper'");
    target.password2Wrapper = finder.castView(view, R.id.password2Wrapper, "field 'password2Wrapper'");
    // The agreement text view becomes clickable only through this listener, which calls
    // agreeClick.
    view = finder.findRequiredView(source, R.id.tv_agreement, "field 'tvAgreement' and method 'agreeClick'");
    target.tvAgreement = finder.castView(view, R.id.tv_agreement, "field 'tvAgreement'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.agreeClick();
      }
    });
  }

  /**
   * Nulling every field drops the target's references to the view tree. The click listeners set in
   * bind stay on their views.
   */
  @Override
  public void unbind(T target) {
    target.toolbar = null;
    target.etPhone = null;
    target.tilPhone = null;
    target.etCode = null;
    target.tilCode = null;
    target.btnSubmit = null;
    target.llCode = null;
    target.tvTime = null;
    target.btnSend = null;
    target.editTextUsername = null;
    target.usernameWrapper = null;
    target.editTextPassword = null;
    target.passwordWrapper = null;
    target.editTextPassword2 = null;
    target.password2Wrapper = null;
    target.tvAgreement = null;
  }
}
