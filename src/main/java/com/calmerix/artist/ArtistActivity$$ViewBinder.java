/*
 * Binds the views and click handlers of an ArtistActivity. bind looks up each required view in the
 * source by resource id and casts it into the matching field of the target. It also attaches
 * debounced click listeners that forward the clicked view to the activity's handler methods. bBack
 * and rlSubscribeContainer get only a listener and no field. unbind sets every bound field back to
 * null, leaving the listeners on the views.
 */
package com.calmerix.artist;

import android.support.design.widget.CollapsingToolbarLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.calmerix.R;

public class ArtistActivity$$ViewBinder<T extends com.calmerix.artist.ArtistActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is absent from the source, and the description string
    // names the field in that error, so the layout must contain every view listed here.
    view = finder.findRequiredView(source, R.id.collapsing_toolbar, "field 'collapsing_toolbar'");
    target.collapsing_toolbar = finder.castView(view, R.id.collapsing_toolbar, "field 'collapsing_toolbar'");
    view = finder.findRequiredView(source, R.id.tvGenreLocation, "field 'tvGenreLocation'");
    target.tvGenreLocation = finder.castView(view, R.id.tvGenreLocation, "field 'tvGenreLocation'");
    view = finder.findRequiredView(source, R.id.tvFollowers, "field 'tvFollowers'");
    target.tvFollowers = finder.castView(view, R.id.tvFollowers, "field 'tvFollowers'");
    view = finder.findRequiredView(source, R.id.tvSubscribers, "field 'tvSubscribers'");
    target.tvSubscribers = finder.castView(view, R.id.tvSubscribers, "field 'tvSubscribers'");
    view = finder.findRequiredView(source, R.id.tvSubscribersLabel, "field 'tvSubscribersLabel'");
    target.tvSubscribersLabel = finder.castView(view, R.id.tvSubscribersLabel, "field 'tvSubscribersLabel'");
    view = finder.findRequiredView(source, R.id.tvAmount, "field 'tvAmount'");
    target.tvAmount = finder.castView(view, R.id.tvAmount, "field 'tvAmount'");
    view = finder.findRequiredView(source, R.id.tvAmountLabel, "field 'tvAmountLabel'");
    target.tvAmountLabel = finder.castView(view, R.id.tvAmountLabel, "field 'tvAmountLabel'");
    // The resource id is backdrop but the field is ivCover, so the description names the field
    // rather than the id.
    view = finder.findRequiredView(source, R.id.backdrop, "field 'ivCover'");
    target.ivCover = finder.castView(view, R.id.backdrop, "field 'ivCover'");
    view = finder.findRequiredView(source, R.id.tvName, "field 'tvName'");
    target.tvName = finder.castView(view, R.id.tvName, "field 'tvName'");
    view = finder.findRequiredView(source, R.id.tvSubscribeTo, "field 'tvSubscribeTo'");
    target.tvSubscribeTo = finder.castView(view, R.id.tvSubscribeTo, "field 'tvSubscribeTo'");
    // One lookup serves both the bFollow field and the onFollowArtist listener, which is why the
    // description mentions both.
    view = finder.findRequiredView(source, R.id.bFollow, "field 'bFollow' and method 'onFollowArtist'");
    target.bFollow = finder.castView(view, R.id.bFollow, "field 'bFollow'");
    // Butter Knife's debouncing listener drops further clicks that arrive in quick succession, so
    // a double tap calls onFollowArtist once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onFollowArtist(p0);
      }
    });
    // No field is assigned here, but the view is still required, so a layout without bBack fails
    // at bind time.
    view = finder.findRequiredView(source, R.id.bBack, "method 'onBackClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onBackClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rlSubscribeContainer, "method 'onSubscribeContainer'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onSubscribeContainer(p0);
      }
    });
  }

  /**
   * Only the eleven fields bound above are cleared; bBack and rlSubscribeContainer have no fields
   * to reset.
   */
  @Override public void unbind(T target) {
    target.collapsing_toolbar = null;
    target.tvGenreLocation = null;
    target.tvFollowers = null;
    target.tvSubscribers = null;
    target.tvSubscribersLabel = null;
    target.tvAmount = null;
    target.tvAmountLabel = null;
    target.ivCover = null;
    target.tvName = null;
    target.tvSubscribeTo = null;
    target.bFollow = null;
  }
}
