/*
 * Binds seven view fields of the about fragment from a layout source and later releases them. bind
 * looks up each id with findRequiredView, casts the view to the field's type and stores it on the
 * target, in the same order the layout ids are listed. The thumbnail container also gets a click
 * listener that forwards to the fragment's onThumbnailClick. unbind nulls every bound field, so
 * the fragment must be bound again before it touches them.
 */
package com.calmerix.artist;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.calmerix.R;

public class ArtistAboutFragment$$ViewBinder<T extends com.calmerix.artist.ArtistAboutFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tvAbout, "field 'tvAbout'");
    target.tvAbout = finder.castView(view, R.id.tvAbout, "field 'tvAbout'");
    view = finder.findRequiredView(source, R.id.llContainer, "field 'llContainer'");
    target.llContainer = finder.castView(view, R.id.llContainer, "field 'llContainer'");
    view = finder.findRequiredView(source, R.id.llAboutContainer, "field 'llAboutContainer'");
    target.llAboutContainer = finder.castView(view, R.id.llAboutContainer, "field 'llAboutContainer'");
    view = finder.findRequiredView(source, R.id.tvContent, "field 'tvContent'");
    target.tvContent = finder.castView(view, R.id.tvContent, "field 'tvContent'");
    view = finder.findRequiredView(source, R.id.thumbnail, "field 'thumbnail'");
    target.thumbnail = finder.castView(view, R.id.thumbnail, "field 'thumbnail'");
    // The description names both the field and the click method, so the failure message for a
    // missing view covers both uses of this id.
    view = finder.findRequiredView(source, R.id.rlThumbnailContainer, "field 'rlThumbnailContainer' and method 'onThumbnailClick'");
    target.rlThumbnailContainer = finder.castView(view, R.id.rlThumbnailContainer, "field 'rlThumbnailContainer'");
    // The debouncing listener collapses rapid repeated taps, so one burst does not launch the
    // video more than once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onThumbnailClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tvJoined, "field 'tvJoined'");
    target.tvJoined = finder.castView(view, R.id.tvJoined, "field 'tvJoined'");
  }

  /**
   * Only the field references are cleared here; the click listener set in bind stays attached to
   * the view.
   */
  @Override public void unbind(T target) {
    target.tvAbout = null;
    target.llContainer = null;
    target.llAboutContainer = null;
    target.tvContent = null;
    target.thumbnail = null;
    target.rlThumbnailContainer = null;
    target.tvJoined = null;
  }
}
