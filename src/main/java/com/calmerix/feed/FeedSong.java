/*
 * Represents one song row in the feed list and binds it to a recycled row view. The song comes
 * either from a JSON string, which parse turns into SongData with Gson, or from an existing
 * SongData, and only that second path sets isPlaylist. The adapter must call tagView on a freshly
 * inflated getLayout view before draw, because draw reads the ViewHelper back from the view's tag.
 * isPlaylist must not change between those calls: tagView skips the variation views when it is
 * true, and draw skips writing to them under the same test.
 */
package com.calmerix.feed;

import android.content.Intent;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.calmerix.R;
import com.calmerix.SongData;
import com.calmerix.CalmerixApplication;
import com.calmerix.invest.InvestActivity;
import com.calmerix.popup.PopupSongAdapter;
import com.calmerix.popup.SongPopupClickListener;
import com.calmerix.popup.CalmerixFloatingMenu;
import com.calmerix.tools.Utils;

import pt.fenvenor.application.TPImageService;
import pt.fenvenor.views.TPFontableTextView;
import pt.fenvenor.views.TPSquareImage;

public class FeedSong extends FeedItem {
    SongData mSong;
    /**
     * True only for items built from a SongData; it keeps the market variation text and arrow out
     * of both tagView and draw.
     */
    boolean isPlaylist = false;

    /**
     * Holds the child views found once by tagView and stored as the row's tag, so draw can rebind
     * a recycled row without repeated findViewById calls.
     */
    public class ViewHelper {
        public TPSquareImage ivCover;
        public TPFontableTextView tvVariation;
        public ImageView ivVariation;
        public ImageView bPlay;
        public TPFontableTextView tvTitle;
        public TPFontableTextView tvArtist;
        public RelativeLayout bInvest;
        private ImageView bMore;
        private ProgressBar loadingProgressBar;
    }

    public FeedSong(String objectModel) {
        mType = FeedItem.FEED_TYPE.SONG;
        parse(objectModel);
    }

    public FeedSong(SongData song) {
        isPlaylist = true;
        mType = FeedItem.FEED_TYPE.SONG;
        mSong = song;
    }

    @Override
    public int getViewType() {
        return 2;
    }

    @Override
    public void draw(final FeedActivity mContext, FeedAdapter adapter, View v, final int position) {

        // The cast assumes tagView set this tag; a view tagged by another kind of helper would
        // throw ClassCastException here.
        final ViewHelper mHelper = (ViewHelper) v.getTag();

        TPImageService.imageLoader.displayImage(Utils.getMyImage(mContext, mSong.getImages()), mHelper.ivCover, CalmerixApplication.coverImagesLoader);

        // INVISIBLE rather than GONE keeps the invest area's space, so the row layout stays the
        // same whether or not the song is in the market.
        if (mSong.isInMarket()) {
            mHelper.bInvest.setVisibility(View.VISIBLE);
        } else {
            mHelper.bInvest.setVisibility(View.INVISIBLE);
        }

        if (!isPlaylist) {
            if (mSong.getMarketInfo() != null) {
                // If the value is fractional, the cast drops the fraction, so 12.7 is shown as 12.
                mHelper.tvVariation.setText(String.valueOf((int) mSong.getMarketInfo().getValue()));
                // Progress is compared ignoring case, so "UP" and "up" both pick the first
                // drawable; any other string falls to the last branch.
                if (mSong.getMarketInfo().getProgress().equalsIgnoreCase("up")) {
                    mHelper.ivVariation.setImageResource(R.drawable.variation_seta_verde_small);
                } else if (mSong.getMarketInfo().getProgress().equalsIgnoreCase("down")) {
                    mHelper.ivVariation.setImageResource(R.drawable.variation_seta_vermelha_small);
                } else {
                    mHelper.ivVariation.setImageResource(R.drawable.variation_seta_cinza_small);
                }
            } else {
                // Clears text a recycled row may still hold from an earlier song.
                mHelper.tvVariation.setText("");
            }
        }

        // Both play-state checks set a value in each branch, because the row view is reused and
        // would otherwise keep another song's icon or spinner.
        if (adapter.currentPlayingSong != null && adapter.currentPlayingSong.getId() == mSong.getId()) {
            mHelper.bPlay.setImageResource(R.drawable.botao_cover_pause_small);
        } else {
            mHelper.bPlay.setImageResource(R.drawable.botao_cover_play_small);
        }

        if (adapter.currentBufferSong != null && adapter.currentBufferSong.getId() == mSong.getId()) {
            mHelper.loadingProgressBar.setVisibility(View.VISIBLE);
        } else {
            mHelper.loadingProgressBar.setVisibility(View.GONE);
        }

        // The label is the first child of the invest layout; only the string "1" selects the
        // reinvest text.
        if (mSong.getIsInvested().equals("1")) {
            ((TextView) mHelper.bInvest.getChildAt(0)).setText(R.string.reinvest);
        } else {
            ((TextView) mHelper.bInvest.getChildAt(0)).setText(R.string.invest);
        }
        
        mHelper.tvTitle.setText(mSong.getTitle());
        mHelper.tvArtist.setText(mSong.getArtist().getName());
        mHelper.bMore.setLongClickable(true);

        // Listeners are replaced on every draw so a recycled row calls back with this song and
        // position, not those of the item it showed before.
        mHelper.bPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.mSongCallback.playButtonClicked(mSong, position);

            }
        });
        // Tags the play button and its spinner with the song id so either can be matched to this
        // song by its tag.
        mHelper.bPlay.setTag(mSong.getId());
        mHelper.loadingProgressBar.setTag(mSong.getId());

        mHelper.bInvest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cover is shared under the name album:cover, so the started screen can
                // animate from it if one of its views uses the same transition name.
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(mContext, mHelper.ivCover, "album:cover");
                Intent intent = new Intent(mContext, InvestActivity.class);
                intent.putExtra("extra_song_invest", mSong);
                ActivityCompat.startActivity(mContext, intent, options.toBundle());
            }
        });

        mHelper.bMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same type value goes to both the popup adapter and its click listener,
                // keeping menu entries and their handling paired.
                int type = 1;
                ArrayAdapter<String> mAdapter = new PopupSongAdapter(mContext, type);
                CalmerixFloatingMenu mFloatingMenu = new CalmerixFloatingMenu(mContext, v);
                mFloatingMenu.setAdapter(mAdapter);
                mFloatingMenu.setWidth(Utils.measureContentWidth(mContext, mAdapter));
                mFloatingMenu.setOnItemClickListener(new SongPopupClickListener(mContext, mSong, mFloatingMenu, mContext.mSongCallback, type));
                mFloatingMenu.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.popup_background));
                mFloatingMenu.show();
            }
        });
    }

    @Override
    public View tagView(View v) {
        ViewHelper vh = new ViewHelper();

        vh.ivCover = (TPSquareImage) v.findViewById(R.id.ivCover);
        // Variation views are looked up only for feed items; for playlist items those fields stay
        // null, which is why draw also skips them.
        if (!isPlaylist) {
            vh.tvVariation = (TPFontableTextView) v.findViewById(R.id.tvVariation);
            vh.ivVariation = (ImageView) v.findViewById(R.id.ivVariation);
        }
        vh.bPlay = (ImageView) v.findViewById(R.id.bPlay);
        vh.tvTitle = (TPFontableTextView) v.findViewById(R.id.tvTitle);
        vh.tvArtist = (TPFontableTextView) v.findViewById(R.id.tvArtist);
        vh.bInvest = (RelativeLayout) v.findViewById(R.id.rlInvest);
        vh.bMore = (ImageView) v.findViewById(R.id.ivMoreOptions);
        vh.loadingProgressBar = (ProgressBar) v.findViewById(R.id.song_rectangle_item_play_button_loading);

        v.setTag(vh);
        return v;
    }

    @Override
    public int getLayout() {
        return R.layout.row_feed_song;
    }

    /**
     * Replaces mSong with a new object built by Gson; a null string yields a null song and
     * malformed JSON throws JsonSyntaxException.
     */
    public void parse(String object) {
        Gson g = new Gson();
        mSong = g.fromJson(object, SongData.class);
    }
}
