/*
 * Looks up the toolbar, tab strip and pager in a MyQuestionsFragment view by id and assigns them
 * to the fragment's fields, then clears those fields again on unbind.
 */
package com.cylaza.yidinguser.fragments;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import com.cylaza.yidinguser.R;

public class MyQuestionsFragment$$ViewBinder<T extends MyQuestionsFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails if the id is absent from the layout, and the quoted field name is
    // used in that failure's message.
    view = finder.findRequiredView(source, R.id.tool_bar, "field 'toolBar'");
    target.toolBar = finder.castView(view, R.id.tool_bar, "field 'toolBar'");
    view = finder.findRequiredView(source, R.id.tab_layout, "field 'tabLayout'");
    target.tabLayout = finder.castView(view, R.id.tab_layout, "field 'tabLayout'");
    view = finder.findRequiredView(source, R.id.view_pager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.view_pager, "field 'viewPager'");
  }

  @Override
  public void unbind(T target) {
    // Nulling the fields lets the fragment drop its references to views that have been destroyed.
    target.toolBar = null;
    target.tabLayout = null;
    target.viewPager = null;
  }
}
