/*
 * Binds the featured screen's search view and blocks container to their fields by id, and each
 * view is required to exist in the layout. unbind nulls both fields so the fragment keeps no view
 * references after its view is gone.
 */
package com.calmerix.home;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.lapism.searchview.SearchView;
import com.calmerix.R;

public class FeaturedFragment$$ViewBinder<T extends FeaturedFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.searchView, "field 'mSearchView'");
    target.mSearchView = finder.castView(view, R.id.searchView, "field 'mSearchView'");
    view = finder.findRequiredView(source, R.id.llBlocksContainer, "field 'llBlocksContainer'");
    target.llBlocksContainer = finder.castView(view, R.id.llBlocksContainer, "field 'llBlocksContainer'");
  }

  @Override public void unbind(T target) {
    target.mSearchView = null;
    target.llBlocksContainer = null;
  }
}
