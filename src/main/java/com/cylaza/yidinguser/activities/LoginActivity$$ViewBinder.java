/*
 * Wires LoginActivity's views once its layout is inflated: each id is looked up, checked for its
 * type and stored in the matching field. The login button and the register and recovery texts also
 * get click listeners that call loginClick, registerClick and recoveryClick. These are ButterKnife
 * debouncing listeners, so taps in quick succession collapse into one call. unbind nulls every
 * field but leaves the listeners on the views.
 */
package com.cylaza.yidinguser.activities;

import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cylaza.yidinguser.R;

public class LoginActivity$$ViewBinder<T extends LoginActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error naming the field when the id is not in the layout, so
    // every id here must exist in activity_login.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.editText_username, "field 'editTextUsername'");
    target.editTextUsername = finder.castView(view, R.id.editText_username, "field 'editTextUsername'");
    view = finder.findRequiredView(source, R.id.usernameWrapper, "field 'usernameWrapper'");
    target.usernameWrapper = finder.castView(view, R.id.usernameWrapper, "field 'usernameWrapper'");
    view = finder.findRequiredView(source, R.id.editText_password, "field 'editTextPassword'");
    target.editTextPassword = finder.castView(view, R.id.editText_password, "field 'editTextPassword'");
    view = finder.findRequiredView(source, R.id.passwordWrapper, "field 'passwordWrapper'");
    target.passwordWrapper = finder.castView(view, R.id.passwordWrapper, "field 'passwordWrapper'");
    view = finder.findRequiredView(source, R.id.btn_login, "field 'btnLogin' and method 'loginClick'");
    target.btnLogin = finder.castView(view, R.id.btn_login, "field 'btnLogin'");
    // The listener keeps a reference to target, so a click reaches the activity's method and not
    // anything on the view itself.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.loginClick();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_register, "field 'tvRegister' and method 'registerClick'");
    target.tvRegister = finder.castView(view, R.id.tv_register, "field 'tvRegister'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.registerClick();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_recovery, "field 'tvRecovery' and method 'recoveryClick'");
    target.tvRecovery = finder.castView(view, R.id.tv_recovery, "field 'tvRecovery'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.recoveryClick();
      }
    });
  }

  /**
   * Only the field references are cleared; the click listeners set in bind stay attached to the
   * views.
   */
  @Override public void unbind(T target) {
    target.toolbar = null;
    target.editTextUsername = null;
    target.usernameWrapper = null;
    target.editTextPassword = null;
    target.passwordWrapper = null;
    target.btnLogin = null;
    target.tvRegister = null;
    target.tvRecovery = null;
  }
}
