/*
 * Connects a PlaylistsViewHolder to its row layout. bind finds each of the eight required views by
 * id and casts it into the holder field of the same name, and unbind sets those fields back to
 * null. The two containers also get debouncing click listeners: the whole row calls onContainerTap
 * and the avatar area calls onAvatarTap. Each handler receives the clicked view, so it can read
 * the tag stored on it.
 */
package com.calmerix.main;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.calmerix.R;

public class GenericPlaylistAdapter$PlaylistsViewHolder$$ViewBinder<T extends GenericPlaylistAdapter.PlaylistsViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rlContainer, "field 'rlContainer' and method 'onContainerTap'");
    target.rlContainer = finder.castView(view, R.id.rlContainer, "field 'rlContainer'");
    // The listener goes on the view just found, before the variable is reused for the next lookup.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onContainerTap(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ivCover, "field 'ivCover'");
    target.ivCover = finder.castView(view, R.id.ivCover, "field 'ivCover'");
    view = finder.findRequiredView(source, R.id.rlAvatarContainer, "field 'rlAvatarContainer' and method 'onAvatarTap'");
    target.rlAvatarContainer = finder.castView(view, R.id.rlAvatarContainer, "field 'rlAvatarContainer'");
    // Taps on the avatar container get their own listener and handler, separate from the whole-row
    // one.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAvatarTap(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ivUser, "field 'ivUser'");
    target.ivUser = finder.castView(view, R.id.ivUser, "field 'ivUser'");
    view = finder.findRequiredView(source, R.id.tvPlaylistName, "field 'tvPlaylistName'");
    target.tvPlaylistName = finder.castView(view, R.id.tvPlaylistName, "field 'tvPlaylistName'");
    view = finder.findRequiredView(source, R.id.tvAuthor, "field 'tvAuthor'");
    target.tvAuthor = finder.castView(view, R.id.tvAuthor, "field 'tvAuthor'");
    view = finder.findRequiredView(source, R.id.tvTracks, "field 'tvTracks'");
    target.tvTracks = finder.castView(view, R.id.tvTracks, "field 'tvTracks'");
    view = finder.findRequiredView(source, R.id.tvFollowers, "field 'tvFollowers'");
    target.tvFollowers = finder.castView(view, R.id.tvFollowers, "field 'tvFollowers'");
  }

  @Override
  public void unbind(T target) {
    // Clearing every field that bind set leaves the holder with no references to the row's views.
    target.rlContainer = null;
    target.ivCover = null;
    target.rlAvatarContainer = null;
    target.ivUser = null;
    target.tvPlaylistName = null;
    target.tvAuthor = null;
    target.tvTracks = null;
    target.tvFollowers = null;
  }
}
