/*
 * Wires MainAdapter.ThreadViewHolder's image and text views for ButterKnife: bind looks each up by
 * id in the source and casts it to the field's type, reporting the quoted field name if an id is
 * missing, and unbind sets both fields to null.
 */
package com.cylaza.yidinguser.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cylaza.yidinguser.R;

public class MainAdapter$ThreadViewHolder$$ViewBinder<T extends MainAdapter.ThreadViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_background, "field 'ivBackground'");
    target.ivBackground = finder.castView(view, R.id.iv_background, "field 'ivBackground'");
    view = finder.findRequiredView(source, R.id.tv_content, "field 'tvContent'");
    target.tvContent = finder.castView(view, R.id.tv_content, "field 'tvContent'");
  }

  @Override public void unbind(T target) {
    target.ivBackground = null;
    target.tvContent = null;
  }
}
