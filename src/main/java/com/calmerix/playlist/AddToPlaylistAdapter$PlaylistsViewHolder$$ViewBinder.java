/*
 * Connects a PlaylistsViewHolder to the eight views of its row layout and releases them again.
 * bind finds each view by id in the source, casts it to its field's type and stores it on the
 * target. The container also gets a click listener that calls the holder's onContainerTap. unbind
 * nulls the same eight fields, so the holder keeps none of the row's views after it.
 */
package com.calmerix.playlist;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.calmerix.R;

public class AddToPlaylistAdapter$PlaylistsViewHolder$$ViewBinder<T extends AddToPlaylistAdapter.PlaylistsViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The container is looked up once and used both for its field and for the click listener. A
    // required view missing from the layout fails here, with the description text naming the
    // field.
    view = finder.findRequiredView(source, R.id.rlContainer, "field 'rlContainer' and method 'onContainerTap'");
    target.rlContainer = finder.castView(view, R.id.rlContainer, "field 'rlContainer'");
    // DebouncingOnClickListener drops clicks that arrive in rapid succession, so a quick double
    // tap reaches onContainerTap once rather than twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onContainerTap(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ivCover, "field 'ivCover'");
    target.ivCover = finder.castView(view, R.id.ivCover, "field 'ivCover'");
    view = finder.findRequiredView(source, R.id.rlAvatarContainer, "field 'rlAvatarContainer'");
    target.rlAvatarContainer = finder.castView(view, R.id.rlAvatarContainer, "field 'rlAvatarContainer'");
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
