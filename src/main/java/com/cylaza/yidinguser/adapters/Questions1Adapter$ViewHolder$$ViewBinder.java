/*
 * Wires Questions1Adapter.ViewHolder's image, content, status and date views for ButterKnife: bind
 * finds each by id in the source and casts it to the field's type, and unbind clears all four
 * fields. The holder's constructor sets ivBackground's hierarchy right after binding, so bind has
 * to succeed first.
 */
package com.cylaza.yidinguser.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cylaza.yidinguser.R;

public class Questions1Adapter$ViewHolder$$ViewBinder<T extends Questions1Adapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_background, "field 'ivBackground'");
    target.ivBackground = finder.castView(view, R.id.iv_background, "field 'ivBackground'");
    view = finder.findRequiredView(source, R.id.tv_content, "field 'tvContent'");
    target.tvContent = finder.castView(view, R.id.tv_content, "field 'tvContent'");
    view = finder.findRequiredView(source, R.id.tv_status, "field 'tvStatus'");
    target.tvStatus = finder.castView(view, R.id.tv_status, "field 'tvStatus'");
    view = finder.findRequiredView(source, R.id.tv_date, "field 'tvDate'");
    target.tvDate = finder.castView(view, R.id.tv_date, "field 'tvDate'");
  }

  @Override public void unbind(T target) {
    target.ivBackground = null;
    target.tvContent = null;
    target.tvStatus = null;
    target.tvDate = null;
  }
}
