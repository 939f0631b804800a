/*
 * Wires the post screen's views into ArtistCirclePostActivity. bind looks up each id in source
 * through the Finder and casts the view into the matching field. It also gives the join label and
 * the header debounced click listeners that call onJoinCircle and onHeaderClick. unbind clears all
 * eight fields, so the activity no longer holds those views.
 */
package com.calmerix.circles;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.calmerix.R;

public class ArtistCirclePostActivity$$ViewBinder<T extends com.calmerix.circles.ArtistCirclePostActivity> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the layout lacks the id, so every
    // view listed here must exist in the layout that was bound.
    view = finder.findRequiredView(source, R.id.lvComments, "field 'lvComments'");
    target.lvComments = finder.castView(view, R.id.lvComments, "field 'lvComments'");
    view = finder.findRequiredView(source, R.id.ivAvatar, "field 'ivAvatar'");
    target.ivAvatar = finder.castView(view, R.id.ivAvatar, "field 'ivAvatar'");
    view = finder.findRequiredView(source, R.id.tvName, "field 'tvName'");
    target.tvName = finder.castView(view, R.id.tvName, "field 'tvName'");
    view = finder.findRequiredView(source, R.id.tvDate, "field 'tvDate'");
    target.tvDate = finder.castView(view, R.id.tvDate, "field 'tvDate'");
    view = finder.findRequiredView(source, R.id.tvJoinCircle, "field 'tvJoinCircle' and method 'onJoinCircle'");
    target.tvJoinCircle = finder.castView(view, R.id.tvJoinCircle, "field 'tvJoinCircle'");
    // DebouncingOnClickListener drops a repeat click that arrives before the previous one has been
    // handled, so one quick double tap starts one join flow.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onJoinCircle(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.rlHeader, "field 'rlHeader' and method 'onHeaderClick'");
    target.rlHeader = finder.castView(view, R.id.rlHeader, "field 'rlHeader'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onHeaderClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tvFans, "field 'tvFans'");
    target.tvFans = finder.castView(view, R.id.tvFans, "field 'tvFans'");
    view = finder.findRequiredView(source, R.id.tvPledged, "field 'tvPledged'");
    target.tvPledged = finder.castView(view, R.id.tvPledged, "field 'tvPledged'");
  }

  /**
   * Only the field references are cleared here; the click listeners set in bind stay attached to
   * the views themselves.
   */
  @Override public void unbind(T target) {
    target.lvComments = null;
    target.ivAvatar = null;
    target.tvName = null;
    target.tvDate = null;
    target.tvJoinCircle = null;
    target.rlHeader = null;
    target.tvFans = null;
    target.tvPledged = null;
  }
}
