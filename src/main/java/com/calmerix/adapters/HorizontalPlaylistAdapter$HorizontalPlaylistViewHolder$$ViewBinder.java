/*
 * Connects four views of a playlist row to the fields of its holder. bind looks up each one by id
 * as a required view and casts it to the field's type, and unbind nulls the same four fields.
 */
package com.calmerix.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calmerix.R;

public class HorizontalPlaylistAdapter$HorizontalPlaylistViewHolder$$ViewBinder<T extends HorizontalPlaylistAdapter.HorizontalPlaylistViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Any missing id makes the required lookup fail here, so no field is ever left null after a
   * successful bind.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ivCover, "field 'ivCover'");
    target.ivCover = finder.castView(view, R.id.ivCover, "field 'ivCover'");
    view = finder.findRequiredView(source, R.id.tvTracks, "field 'tvTracks'");
    target.tvTracks = finder.castView(view, R.id.tvTracks, "field 'tvTracks'");
    view = finder.findRequiredView(source, R.id.tvPlaylistName, "field 'tvPlaylistName'");
    target.tvPlaylistName = finder.castView(view, R.id.tvPlaylistName, "field 'tvPlaylistName'");
    view = finder.findRequiredView(source, R.id.rlContainer, "field 'rlContainer'");
    target.rlContainer = finder.castView(view, R.id.rlContainer, "field 'rlContainer'");
  }

  /**
   * Drops every view reference bind set; the holder must be bound again before use.
   */
  @Override public void unbind(T target) {
    target.ivCover = null;
    target.tvTracks = null;
    target.tvPlaylistName = null;
    target.rlContainer = null;
  }
}
