/*
 * Copies the view with id toolbar into the activity's mToolbar on bind, failing with that field
 * name if the layout lacks it, and sets the field back to null on unbind.
 */
package com.calmerix.search;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import com.calmerix.R;

public class SearchActivity$$ViewBinder<T extends com.calmerix.search.SearchActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
  }

  @Override
  public void unbind(T target) {
    target.mToolbar = null;
  }
}
