package com.calmerix.profile;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calmerix.R;

/**
 * A class calling methods to bind each field marked with an annotation to its corresponding view for the
 * {@linkplain ProfileAboutFragment target} class.
 */
public class ProfileAboutFragment$$ViewBinder<T extends ProfileAboutFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    // Throws if the layout has no view with this id, instead of leaving the field null.
    view = finder.findRequiredView(source, R.id.tvAbout, "field 'tvAbout'");
    target.tvAbout = finder.castView(view, R.id.tvAbout, "field 'tvAbout'");
  }

  @Override
  public void unbind(T target) {
    // Clears the field so the fragment no longer holds the view after unbinding.
    target.tvAbout = null;
  }
}
