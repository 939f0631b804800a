/*
 * Connects views from the onboarding layout to the matching fields of an OnboardActivity and
 * attaches its click handlers. bind looks up each view by id in source, casts it to the field's
 * type and stores it on the target. Three of the views also get click listeners that call
 * showMore, onNoThanks or onContinue. unbind clears the stored view fields.
 */
package com.calmerix.onboard;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.calmerix.R;

public class OnboardActivity$$ViewBinder<T extends com.calmerix.onboard.OnboardActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the id is absent from source, so
    // every id here must exist in the layout; castView then converts the view to the declared
    // field type.
    view = finder.findRequiredView(source, R.id.tvContinue, "field 'tvContinue'");
    target.tvContinue = finder.castView(view, R.id.tvContinue, "field 'tvContinue'");
    view = finder.findRequiredView(source, R.id.llContainer, "field 'mContainer'");
    target.mContainer = finder.castView(view, R.id.llContainer, "field 'mContainer'");
    view = finder.findRequiredView(source, R.id.hsvContainer, "field 'hsvContainer'");
    target.hsvContainer = finder.castView(view, R.id.hsvContainer, "field 'hsvContainer'");
    view = finder.findRequiredView(source, R.id.tvSelectedGenres, "field 'tvSelectedGenres'");
    target.tvSelectedGenres = finder.castView(view, R.id.tvSelectedGenres, "field 'tvSelectedGenres'");
    view = finder.findRequiredView(source, R.id.ivAvatar, "field 'ivAvatar'");
    target.ivAvatar = finder.castView(view, R.id.ivAvatar, "field 'ivAvatar'");
    view = finder.findRequiredView(source, R.id.tvName, "field 'tvName'");
    target.tvName = finder.castView(view, R.id.tvName, "field 'tvName'");
    // rlMoreContainer is both stored and clickable, so one lookup serves both jobs, and the
    // description names both the field and the method.
    view = finder.findRequiredView(source, R.id.rlMoreContainer, "field 'rlMoreContainer' and method 'showMore'");
    target.rlMoreContainer = finder.castView(view, R.id.rlMoreContainer, "field 'rlMoreContainer'");
    // DebouncingOnClickListener filters out rapid repeat taps, so a burst of taps on the more
    // control calls showMore once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.showMore();
        }
      });
    view = finder.findRequiredView(source, R.id.vLoading, "field 'mLoading'");
    target.mLoading = finder.castView(view, R.id.vLoading, "field 'mLoading'");
    // tvNoThanks and bContinue only receive listeners; no field on the target holds them.
    view = finder.findRequiredView(source, R.id.tvNoThanks, "method 'onNoThanks'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onNoThanks();
        }
      });
    view = finder.findRequiredView(source, R.id.bContinue, "method 'onContinue'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onContinue();
        }
      });
  }

  /**
   * Only the eight view fields are nulled; the listeners set in bind stay attached to their views.
   */
  @Override public void unbind(T target) {
    target.tvContinue = null;
    target.mContainer = null;
    target.hsvContainer = null;
    target.tvSelectedGenres = null;
    target.ivAvatar = null;
    target.tvName = null;
    target.rlMoreContainer = null;
    target.mLoading = null;
  }
}
