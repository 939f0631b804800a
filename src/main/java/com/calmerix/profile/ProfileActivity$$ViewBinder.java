/*
 * Wires a ProfileActivity to its layout through ButterKnife. bind looks up each required view in
 * source, casts it into the matching target field, and attaches click listeners that forward to
 * the activity's handlers. unbind clears those fields again. The activity calls
 * ButterKnife.bind(this) after its layout is set in onCreate, so every id used here must exist in
 * that layout. A missing view makes findRequiredView fail with an error quoting the description
 * string. The four handler names and their View parameter must stay in step with the activity's
 * public methods.
 */
package com.calmerix.profile;

import android.support.design.widget.CollapsingToolbarLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.calmerix.R;

public class ProfileActivity$$ViewBinder<T extends com.calmerix.profile.ProfileActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The third argument only describes the binding in the error message for a missing view; it
    // does not have to match the field.
    view = finder.findRequiredView(source, R.id.collapsing_toolbar, "field 'collapsing_toolbar'");
    target.collapsing_toolbar = finder.castView(view, R.id.collapsing_toolbar, "field 'collapsing_toolbar'");
    // The layout id tvNumFollowers feeds a field named tvFollowersNum, so renaming one side does
    // not rename the other.
    view = finder.findRequiredView(source, R.id.tvNumFollowers, "field 'tvFollowersNum'");
    target.tvFollowersNum = finder.castView(view, R.id.tvNumFollowers, "field 'tvFollowersNum'");
    view = finder.findRequiredView(source, R.id.tvFollowersLabel, "field 'tvFollowersLabel'");
    target.tvFollowersLabel = finder.castView(view, R.id.tvFollowersLabel, "field 'tvFollowersLabel'");
    view = finder.findRequiredView(source, R.id.tvNumArtists, "field 'tvNumArtists'");
    target.tvNumArtists = finder.castView(view, R.id.tvNumArtists, "field 'tvNumArtists'");
    view = finder.findRequiredView(source, R.id.tvLocation, "field 'tvLocation'");
    target.tvLocation = finder.castView(view, R.id.tvLocation, "field 'tvLocation'");
    view = finder.findRequiredView(source, R.id.tvName, "field 'tvName'");
    target.tvName = finder.castView(view, R.id.tvName, "field 'tvName'");
    // The layout id backdrop is bound to ivCover, the cover image that showUser loads.
    view = finder.findRequiredView(source, R.id.backdrop, "field 'ivCover'");
    target.ivCover = finder.castView(view, R.id.backdrop, "field 'ivCover'");
    view = finder.findRequiredView(source, R.id.bFollow, "field 'bFollow' and method 'onFollowerClick'");
    target.bFollow = finder.castView(view, R.id.bFollow, "field 'bFollow'");
    // DebouncingOnClickListener ignores repeated clicks in quick succession, so a double tap on
    // follow sends one toggle rather than two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onFollowerClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.bEdit, "field 'bEdit' and method 'onEditClick'");
    target.bEdit = finder.castView(view, R.id.bEdit, "field 'bEdit'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onEditClick(p0);
      }
    });
    // bBack and rlFollowerContainer only get listeners and no field, so unbind has nothing to
    // clear for them.
    view = finder.findRequiredView(source, R.id.bBack, "method 'onBackClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onBackClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rlFollowerContainer, "method 'onFollowerContainerClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onFollowerContainerClick(p0);
      }
    });
  }

  /**
   * Nulls the nine bound fields; the click listeners stay attached to their views.
   */
  @Override public void unbind(T target) {
    target.collapsing_toolbar = null;
    target.tvFollowersNum = null;
    target.tvFollowersLabel = null;
    target.tvNumArtists = null;
    target.tvLocation = null;
    target.tvName = null;
    target.ivCover = null;
    target.bFollow = null;
    target.bEdit = null;
  }
}
