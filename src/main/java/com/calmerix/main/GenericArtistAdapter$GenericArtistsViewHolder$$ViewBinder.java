/*
 * Wires a GenericArtistsViewHolder to its row layout. bind looks up each required view by id and
 * casts it into the matching holder field. Clicks on the artist container go through a debouncing
 * listener to onArtistContainerClick. unbind clears the same five fields so the holder no longer
 * holds the views.
 */
package com.calmerix.main;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.calmerix.R;

public class GenericArtistAdapter$GenericArtistsViewHolder$$ViewBinder<T extends GenericArtistAdapter.GenericArtistsViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tvArtist, "field 'tvArtist'");
    target.tvArtist = finder.castView(view, R.id.tvArtist, "field 'tvArtist'");
    view = finder.findRequiredView(source, R.id.tvGenre, "field 'tvGenre'");
    target.tvGenre = finder.castView(view, R.id.tvGenre, "field 'tvGenre'");
    // The view with id ivProfile goes into the field named ivAvatar, so the id and the field name
    // differ here.
    view = finder.findRequiredView(source, R.id.ivProfile, "field 'ivAvatar'");
    target.ivAvatar = finder.castView(view, R.id.ivProfile, "field 'ivAvatar'");
    view = finder.findRequiredView(source, R.id.tvCircle, "field 'tvCircle'");
    target.tvCircle = finder.castView(view, R.id.tvCircle, "field 'tvCircle'");
    view = finder.findRequiredView(source, R.id.artistContainer, "field 'artistContainer' and method 'onArtistContainerClick'");
    target.artistContainer = finder.castView(view, R.id.artistContainer, "field 'artistContainer'");
    // The listener is set on the view just found and passes that view on, so
    // onArtistContainerClick can read the tag stored during binding.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onArtistContainerClick(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.tvArtist = null;
    target.tvGenre = null;
    target.ivAvatar = null;
    target.tvCircle = null;
    target.artistContainer = null;
  }
}
