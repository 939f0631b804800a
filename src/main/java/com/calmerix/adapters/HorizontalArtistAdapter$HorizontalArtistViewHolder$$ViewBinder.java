/*
 * Connects the eight views of an artist row to the matching fields of its holder. bind looks up
 * each view by id in the source and casts it to the field's type, and unbind clears those same
 * fields. The quoted field names are passed along to each lookup as descriptions of the field
 * being filled.
 */
package com.calmerix.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calmerix.R;

public class HorizontalArtistAdapter$HorizontalArtistViewHolder$$ViewBinder<T extends HorizontalArtistAdapter.HorizontalArtistViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup is a required one, so a row layout that lacks any of these ids stops at bind time
   * instead of leaving a field null; the single local view is reused for each lookup-and-cast
   * pair.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ivCover, "field 'ivCover'");
    target.ivCover = finder.castView(view, R.id.ivCover, "field 'ivCover'");
    view = finder.findRequiredView(source, R.id.rlContainer, "field 'rlContainer'");
    target.rlContainer = finder.castView(view, R.id.rlContainer, "field 'rlContainer'");
    view = finder.findRequiredView(source, R.id.tvArtistName, "field 'tvArtistName'");
    target.tvArtistName = finder.castView(view, R.id.tvArtistName, "field 'tvArtistName'");
    view = finder.findRequiredView(source, R.id.tvGenre, "field 'tvGenre'");
    target.tvGenre = finder.castView(view, R.id.tvGenre, "field 'tvGenre'");
    view = finder.findRequiredView(source, R.id.tvFans, "field 'tvFans'");
    target.tvFans = finder.castView(view, R.id.tvFans, "field 'tvFans'");
    view = finder.findRequiredView(source, R.id.tvFansLabel, "field 'tvFansLabel'");
    target.tvFansLabel = finder.castView(view, R.id.tvFansLabel, "field 'tvFansLabel'");
    view = finder.findRequiredView(source, R.id.tvAmount, "field 'tvAmount'");
    target.tvAmount = finder.castView(view, R.id.tvAmount, "field 'tvAmount'");
    view = finder.findRequiredView(source, R.id.tvAmountLabel, "field 'tvAmountLabel'");
    target.tvAmountLabel = finder.castView(view, R.id.tvAmountLabel, "field 'tvAmountLabel'");
  }

  /**
   * Clears exactly the eight fields bind filled, so the holder keeps no view references; it must
   * be bound again before any of them is used.
   */
  @Override public void unbind(T target) {
    target.ivCover = null;
    target.rlContainer = null;
    target.tvArtistName = null;
    target.tvGenre = null;
    target.tvFans = null;
    target.tvFansLabel = null;
    target.tvAmount = null;
    target.tvAmountLabel = null;
  }
}
