/*
 * Binds the toolbar view to a settings activity's mToolbar field, failing if the layout has no
 * toolbar, and sets that field back to null on unbind.
 */
package com.calmerix.settings;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import com.calmerix.R;

public class SettingsActivity$$ViewBinder<T extends com.calmerix.settings.SettingsActivity>
        implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
  }

  @Override public void unbind(T target) {
    target.mToolbar = null;
  }
}
