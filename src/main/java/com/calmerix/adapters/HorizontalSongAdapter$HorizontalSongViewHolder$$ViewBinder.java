/*
 * Connects four views of a song row to the fields of its holder. bind looks up each one by id as a
 * required view and casts it to the field's type, and unbind nulls those same four fields.
 */
package com.calmerix.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calmerix.R;

public class HorizontalSongAdapter$HorizontalSongViewHolder$$ViewBinder<T extends HorizontalSongAdapter.HorizontalSongViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Each required lookup fails at bind time if the row layout lacks that id, so the fields are
   * never silently left null.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ivCover, "field 'ivCover'");
    target.ivCover = finder.castView(view, R.id.ivCover, "field 'ivCover'");
    view = finder.findRequiredView(source, R.id.tvArtistName, "field 'tvArtistName'");
    target.tvArtistName = finder.castView(view, R.id.tvArtistName, "field 'tvArtistName'");
    view = finder.findRequiredView(source, R.id.tvSongName, "field 'tvSongName'");
    target.tvSongName = finder.castView(view, R.id.tvSongName, "field 'tvSongName'");
    view = finder.findRequiredView(source, R.id.rlContainer, "field 'rlContainer'");
    target.rlContainer = finder.castView(view, R.id.rlContainer, "field 'rlContainer'");
  }

  /**
   * Clears the references bind set; the views must be bound again before use.
   */
  @Override public void unbind(T target) {
    target.ivCover = null;
    target.tvArtistName = null;
    target.tvSongName = null;
    target.rlContainer = null;
  }
}
