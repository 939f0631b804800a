/*
 * Wires the two views a notifications fragment uses. bind looks up each id in the given source and
 * fails when a view is missing. unbind clears both fields so the fragment no longer holds those
 * views.
 */
package com.calmerix.settings;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.calmerix.R;

public class NotificationsFragment$$ViewBinder<T extends com.calmerix.settings.NotificationsFragment>
        implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.prefContainer, "field 'llprefContainer'");
    target.llprefContainer = finder.castView(view, R.id.prefContainer, "field 'llprefContainer'");

    view = finder.findRequiredView(source, R.id.vLoading, "field 'vLoading'");
    target.vLoading = view;
  }

  @Override public void unbind(T target) {
    target.llprefContainer = null;

    target.vLoading = null;
  }
}
