/*
 * Binds the two views of an ArtistCircleHeaderFragment from its inflated header layout. bind finds
 * the required tvContent and thumbnail views and casts them into the fragment's fields, and unbind
 * sets both back to null. It registers no click listeners.
 */
package com.calmerix.artist;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calmerix.R;

public class ArtistCircleHeaderFragment$$ViewBinder<T extends com.calmerix.artist.ArtistCircleHeaderFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A missing view makes findRequiredView throw, naming the field in the message.
    view = finder.findRequiredView(source, R.id.tvContent, "field 'tvContent'");
    target.tvContent = finder.castView(view, R.id.tvContent, "field 'tvContent'");
    view = finder.findRequiredView(source, R.id.thumbnail, "field 'thumbnail'");
    target.thumbnail = finder.castView(view, R.id.thumbnail, "field 'thumbnail'");
  }

  @Override public void unbind(T target) {
    target.tvContent = null;
    target.thumbnail = null;
  }
}
