/*
 * Looks up the drawer layout and the navigation view by id in MainActivity's inflated layout and
 * stores them in drawerLayout and navView, failing if either is absent or of another type; unbind
 * nulls both. The drawer header's views are not among them.
 */
package com.cylaza.yidinguser.activities;

import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import butterknife.ButterKnife;

import com.cylaza.yidinguser.R;

public class MainActivity$$ViewBinder<T extends MainActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.drawer_layout, "field 'drawerLayout'");
    target.drawerLayout = finder.castView(view, R.id.drawer_layout, "field 'drawerLayout'");
    view = finder.findRequiredView(source, R.id.nav_view, "field 'navView'");
    target.navView = finder.castView(view, R.id.nav_view, "field 'navView'");
  }

  @Override public void unbind(T target) {
    target.drawerLayout = null;
    target.navView = null;
  }
}
