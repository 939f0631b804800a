/*
 * Connects a charts row holder to its views. bind looks up each required view by id in the source
 * and casts it into the matching holder field. It also attaches debounced click handlers that
 * forward taps on the options icon and the row container to the holder's methods. unbind clears
 * the same seven fields, so the holder keeps no view references afterwards.
 */
package com.calmerix.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.calmerix.R;

public class ChartsAdapter$ChartsViewHolder$$ViewBinder<T extends ChartsAdapter.ChartsViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup uses findRequiredView, so a layout missing any of these ids fails at bind time
   * rather than leaving a null field. The text argument names the field and method in that
   * failure.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ivCover, "field 'ivCover'");
    target.ivCover = finder.castView(view, R.id.ivCover, "field 'ivCover'");
    view = finder.findRequiredView(source, R.id.tvTitle, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tvTitle, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.tvArtist, "field 'tvArtist'");
    target.tvArtist = finder.castView(view, R.id.tvArtist, "field 'tvArtist'");
    view = finder.findRequiredView(source, R.id.tvRanking, "field 'tvRanking'");
    target.tvRanking = finder.castView(view, R.id.tvRanking, "field 'tvRanking'");
    view = finder.findRequiredView(source, R.id.ivVariationRanking, "field 'ivVariationRanking'");
    target.ivVariationRanking = finder.castView(view, R.id.ivVariationRanking, "field 'ivVariationRanking'");
    view = finder.findRequiredView(source, R.id.ivMoreOptions, "field 'ivMoreOptions' and method 'onMoreOptionsTap'");
    target.ivMoreOptions = finder.castView(view, R.id.ivMoreOptions, "field 'ivMoreOptions'");
    // DebouncingOnClickListener collapses rapid repeat taps into one call, so a fast double tap
    // opens a single menu.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMoreOptionsTap(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rlContainer, "field 'rlContainer' and method 'onRowTap'");
    target.rlContainer = finder.castView(view, R.id.rlContainer, "field 'rlContainer'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRowTap(p0);
      }
    });
  }

  /**
   * Only the fields are cleared; the click listeners stay on the views themselves.
   */
  @Override public void unbind(T target) {
    target.ivCover = null;
    target.tvTitle = null;
    target.tvArtist = null;
    target.tvRanking = null;
    target.ivVariationRanking = null;
    target.ivMoreOptions = null;
    target.rlContainer = null;
  }
}
