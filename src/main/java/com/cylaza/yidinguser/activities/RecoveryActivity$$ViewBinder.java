/*
 * Wires a RecoveryActivity to its layout. bind looks up each of thirteen views by id in the given
 * source, casts each one to its field's type and stores it on the target. It also hooks the submit
 * button to submitClick and the send button to sendCode. unbind sets the same thirteen fields back
 * to null and leaves the click listeners on the buttons.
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

public class RecoveryActivity$$ViewBinder<T extends RecoveryActivity> implements ButterKnife.ViewBinder<T>
{
	/**
	 * findRequiredView fails with the quoted description when an id is absent from source, so
	 * every one of these views must exist in the layout. castView reports the same text when a
	 * view's type does not match its field.
	 */
	@Override public void bind(final ButterKnife.Finder finder, final T target, Object source)
	{
		// One local holds each lookup in turn. Each listener below is attached while view still
		// holds the button just found, so moving a listener after the next lookup would put it on
		// the wrong view.
		View view;
		view = (View) finder.findRequiredView(source, R.id.toolbar, "field \'toolbar\'");
		target.toolbar = (Toolbar) finder.castView(view, R.id.toolbar, "field \'toolbar\'");
		view = (View) finder.findRequiredView(source, R.id.et_phone, "field \'etPhone\'");
		target.etPhone = (EditText) finder.castView(view, R.id.et_phone, "field \'etPhone\'");
		view = (View) finder.findRequiredView(source, R.id.til_phone, "field \'tilPhone\'");
		target.tilPhone = (TextInputLayout) finder.castView(view, R.id.til_phone, "field \'tilPhone\'");
		view = (View) finder.findRequiredView(source, R.id.et_code, "field \'etCode\'");
		target.etCode = (EditText) finder.castView(view, R.id.et_code, "field \'etCode\'");
		view = (View) finder.findRequiredView(source, R.id.til_code, "field \'tilCode\'");
		target.tilCode = (TextInputLayout) finder.castView(view, R.id.til_code, "field \'tilCode\'");
		view = (View) finder.findRequiredView(source, R.id.btn_submit, "field \'btnSubmit\' and method \'submitClick\'");
		target.btnSubmit = (Button) finder.castView(view, R.id.btn_submit, "field \'btnSubmit\'");
		// DebouncingOnClickListener drops taps that arrive in quick succession, so a double tap on
		// submit does not call submitClick twice.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View p0) {
				target.submitClick();
			}
		});
		view = (View) finder.findRequiredView(source, R.id.ll_code, "field \'llCode\'");
		target.llCode = (LinearLayout) finder.castView(view, R.id.ll_code, "field \'llCode\'");
		view = (View) finder.findRequiredView(source, R.id.tv_time, "field \'tvTime\'");
		target.tvTime = (TextView) finder.castView(view, R.id.tv_time, "field \'tvTime\'");
		view = (View) finder.findRequiredView(source, R.id.btn_send, "field \'btnSend\' and method \'sendCode\'");
		target.btnSend = (Button) finder.castView(view, R.id.btn_send, "field \'btnSend\'");
		// The resend button follows the same pattern, routed to sendCode.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View p0) {
				target.sendCode();
			}
		});
		view = (View) finder.findRequiredView(source, R.id.editText_password, "field \'editTextPassword\'");
		target.editTextPassword = (EditText) finder.castView(view, R.id.editText_password, "field \'editTextPassword\'");
		view = (View) finder.findRequiredView(source, R.id.passwordWrapper, "field \'passwordWrapper\'");
		target.passwordWrapper = (TextInputLayout) finder.castView(view, R.id.passwordWrapper, "field \'passwordWrapper\'");
		view = (View) finder.findRequiredView(source, R.id.editText_password2, "field \'editTextPassword2\'");
		target.editTextPassword2 = (EditText) finder.castView(view, R.id.editText_password2, "field \'editTextPassword2\'");
		view = (View) finder.findRequiredView(source, R.id.password2Wrapper, "field \'password2Wrapper\'");
		target.password2Wrapper = (TextInputLayout) finder.castView(view, R.id.password2Wrapper, "field \'password2Wrapper\'");
	}

	@Override public void unbind(T target) {
		// After this runs, any code on the target that reads these fields sees null until bind
		// runs again.
		target.toolbar = null;
		target.etPhone = null;
		target.tilPhone = null;
		target.etCode = null;
		target.tilCode = null;
		target.btnSubmit = null;
		target.llCode = null;
		target.tvTime = null;
		target.btnSend = null;
		target.editTextPassword = null;
		target.passwordWrapper = null;
		target.editTextPassword2 = null;
		target.password2Wrapper = null;
	}
}
