/*
 * Binds the six view fields of ProfileArtistsFragment to views found by id in the given source,
 * and clears them again on unbind. bind looks up each id as a required view and casts it to the
 * field's declared type, assigning the result straight onto the target; unbind sets the same six
 * fields back to null so the fragment keeps no views once it is torn down.
 */
package com.calmerix.profile;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.calmerix.R;

public class ProfileArtistsFragment$$ViewBinder<T extends com.calmerix.profile.ProfileArtistsFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup passes a description naming its field, so a missing id or a view of the wrong type
   * is reported against that field; the fields are filled in the order listed.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.rvSubscriptions, "field 'rvSubscriptions'");
    target.rvSubscriptions = (RecyclerView) finder.castView(view, R.id.rvSubscriptions, "field 'rvSubscriptions'");
    view = (View) finder.findRequiredView(source, R.id.rvFollowing, "field 'rvFollowing'");
    target.rvFollowing = (RecyclerView) finder.castView(view, R.id.rvFollowing, "field 'rvFollowing'");
    view = (View) finder.findRequiredView(source, R.id.llLoading, "field 'llLoading'");
    target.llLoading = (LinearLayout) finder.castView(view, R.id.llLoading, "field 'llLoading'");
    view = (View) finder.findRequiredView(source, R.id.llContent, "field 'llContent'");
    target.llContent = (LinearLayout) finder.castView(view, R.id.llContent, "field 'llContent'");
    view = (View) finder.findRequiredView(source, R.id.llSubscriptionsContainer, "field 'llSubscriptionsContainer'");
    target.llSubscriptionsContainer = (LinearLayout) finder.castView(view, R.id.llSubscriptionsContainer, "field 'llSubscriptionsContainer'");
    view = (View) finder.findRequiredView(source, R.id.llFollowContainer, "field 'llFollowContainer'");
    target.llFollowContainer = (LinearLayout) finder.castView(view, R.id.llFollowContainer, "field 'llFollowContainer'");
  }

  /**
   * This must null exactly the fields bind assigned, so a view field added to the fragment needs a
   * matching line in both methods.
   */
  @Override public void unbind(T target) {
    target.rvSubscriptions = null;
    target.rvFollowing = null;
    target.llLoading = null;
    target.llContent = null;
    target.llSubscriptionsContainer = null;
    target.llFollowContainer = null;
  }
}
