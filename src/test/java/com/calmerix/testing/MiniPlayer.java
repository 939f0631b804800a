package com.calmerix.testing;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calmerix.R;
import com.calmerix.home.FeaturedFragment;
import com.calmerix.home.HomeActivity;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.robolectric.Robolectric;

/** The app from its start with a song of Featured's first block (New releases) tapped, and the mini player's page in view. */
public final class MiniPlayer {

    private MiniPlayer() {
    }

    /** Starts Home, taps the song at that position of New releases (-1: the last one) and waits for the mini player to play it. */
    public static HomeActivity playFromFeatured(int position) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        String title = tapSong(home, position);
        Device.waitFor("the mini player to play " + title, () -> title.equals(shown(home)) && home.currentPlayingState == 3);
        return home;
    }

    /** Taps the song at that position of Featured's New releases (-1: the last one); gives its title. */
    public static String tapSong(HomeActivity home, int position) {
        View[] card = new View[1];
        Device.waitFor("the song's card on Featured", () -> {
            RecyclerView songs = newReleases(home);
            if (songs == null || songs.getAdapter() == null || songs.getAdapter().getItemCount() == 0) {
                return false;
            }
            int at = position < 0 ? songs.getAdapter().getItemCount() - 1 : position;
            songs.scrollToPosition(at);
            card[0] = songs.findViewHolderForAdapterPosition(at) == null ? null : songs.findViewHolderForAdapterPosition(at).itemView;
            return card[0] != null;
        });
        card[0].findViewById(R.id.rlContainer).performClick();
        return ((TextView) card[0].findViewById(R.id.tvSongName)).getText().toString();
    }

    /** The song list of Featured's first block, as the screen shows it now (its views are remade when the tab is). */
    private static RecyclerView newReleases(HomeActivity home) {
        ViewGroup blocks = (ViewGroup) Device.homeTab(home, FeaturedFragment.class).getView().findViewById(R.id.llBlocksContainer);
        return blocks.getChildCount() == 3 ? (RecyclerView) ((ViewGroup) blocks.getChildAt(0).findViewById(R.id.hs)).getChildAt(0) : null;
    }

    /** Waits for the sliding panel to settle in that state, running its animation as the screen's frames would. */
    public static void panelSettles(Activity activity, SlidingUpPanelLayout.PanelState state) {
        SlidingUpPanelLayout panel = (SlidingUpPanelLayout) activity.findViewById(R.id.sliding_layout);
        Device.waitFor("the panel " + state, () -> {
            panel.computeScroll();
            return panel.getPanelState() == state;
        });
    }

    /** The mini player's page in view. */
    public static View page(Activity activity) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        return pager.findViewWithTag(pager.getCurrentItem());
    }

    /** The title on the page in view, or null. */
    public static String shown(Activity activity) {
        View page = page(activity);
        return page == null ? null : ((TextView) page.findViewById(R.id.tvSongName)).getText().toString();
    }

    /** Opens the "more" menu of the mini player's page and taps that row; gives the rows' texts. */
    public static String more(Activity home, int row) {
        MiniPlayer.page(home).findViewById(R.id.ivMoreOptions).performClick();
        String rows = Device.popupRow(row);
        Device.settle(50);
        return rows;
    }
}
