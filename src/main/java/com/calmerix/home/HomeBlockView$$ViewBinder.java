/*
 * Looks up the view with id hs in source and stores it in HomeBlockView.hs, failing with the field
 * name in the message if the view is missing or not a LinearLayout, and clears the field on
 * unbind.
 */
package com.calmerix.home;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.calmerix.R;

public class HomeBlockView$$ViewBinder<T extends com.calmerix.home.HomeBlockView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.hs, "field 'hs'");
    target.hs = (LinearLayout) finder.castView(view, R.id.hs, "field 'hs'");
  }

  @Override public void unbind(T target) {
    target.hs = null;
  }
}
