/*
 * Connects DiscoverFragment's annotated fields and click handlers to the views of an inflated
 * layout. bind looks up each id under source through the Finder, casts the view to the field's
 * type and stores it on the target, then attaches debounced click listeners to the three "more"
 * rows that call the fragment's handler methods. unbind nulls the view fields so the target stops
 * holding the hierarchy; the listeners stay on the views and go away with them.
 */
package com.calmerix.discover;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lapism.searchview.SearchView;
import com.calmerix.R;
import com.calmerix.util.CopyImageView;

/**
 * The type parameter lets the same binder serve DiscoverFragment and any subclass, since bind and
 * unbind only touch fields and methods it declares.
 */
public class DiscoverFragment$$ViewBinder<T extends DiscoverFragment> implements ButterKnife.ViewBinder<T>
{

    /**
     * Each lookup is a required one, and its description string names the field or method being
     * bound, so a layout that lacks an id fails here with that name rather than leaving a null
     * field to crash later.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source)
    {
        // One local is reused for every lookup, because each view is only needed until it has been
        // cast and stored or given its listener.
        View view;
        view = finder.findRequiredView(source, R.id.llSongsContainer, "field 'llSongsContainer'");
        target.llSongsContainer = finder.castView(view, R.id.llSongsContainer, "field 'llSongsContainer'");
        view = finder.findRequiredView(source, R.id.llArtistsContainer, "field 'llArtistsContainer'");
        target.llArtistsContainer = finder.castView(view, R.id.llArtistsContainer, "field 'llArtistsContainer'");
        view = finder.findRequiredView(source, R.id.llPlaylistsContainer, "field 'llPlaylistsContainer'");
        target.llPlaylistsContainer = finder.castView(view, R.id.llPlaylistsContainer, "field 'llPlaylistsContainer'");
        view = finder.findRequiredView(source, R.id.rvSongs, "field 'rvSongs'");
        target.rvSongs = finder.castView(view, R.id.rvSongs, "field 'rvSongs'");
        view = finder.findRequiredView(source, R.id.rvArtists, "field 'rvArtists'");
        target.rvArtists = finder.castView(view, R.id.rvArtists, "field 'rvArtists'");
        view = finder.findRequiredView(source, R.id.rvPlaylists, "field 'rvPlaylists'");
        target.rvPlaylists = finder.castView(view, R.id.rvPlaylists, "field 'rvPlaylists'");
        view = finder.findRequiredView(source, R.id.searchView, "field 'mSearchView'");
        target.mSearchView = finder.castView(view, R.id.searchView, "field 'mSearchView'");
        view = finder.findRequiredView(source, R.id.copySongs, "field 'copySongs'");
        target.copySongs = finder.castView(view, R.id.copySongs, "field 'copySongs'");
        view = finder.findRequiredView(source, R.id.copyArtists, "field 'copyArtists'");
        target.copyArtists = finder.castView(view, R.id.copyArtists, "field 'copyArtists'");
        view = finder.findRequiredView(source, R.id.copyPlaylists, "field 'copyPlaylists'");
        target.copyPlaylists = finder.castView(view, R.id.copyPlaylists, "field 'copyPlaylists'");
        // The three "more" rows are looked up but never stored on the target; the click listener
        // is their only link to the fragment.
        view = finder.findRequiredView(source, R.id.rlMoreSongs, "method 'onMoreSongsClick'");
        // The debouncing listener drops rapid repeated taps, so a double tap on a row does not
        // open DiscoverActivity twice.
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.onMoreSongsClick();
            }
        });
        view = finder.findRequiredView(source, R.id.rlMoreArtists, "method 'onMoreArtistsClick'");
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.onMoreArtistsClick();
            }
        });
        view = finder.findRequiredView(source, R.id.rlMorePlaylists, "method 'onMorePlaylistsClick'");
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.onMorePlaylistsClick();
            }
        });
    }

    /**
     * Only the ten view fields are cleared, the same ones bind assigned; the fragment must not
     * touch them again until the next bind.
     */
    @Override public void unbind(T target)
    {
        target.llSongsContainer = null;
        target.llArtistsContainer = null;
        target.llPlaylistsContainer = null;
        target.rvSongs = null;
        target.rvArtists = null;
        target.rvPlaylists = null;
        target.mSearchView = null;
        target.copySongs = null;
        target.copyArtists = null;
        target.copyPlaylists = null;
    }
}
