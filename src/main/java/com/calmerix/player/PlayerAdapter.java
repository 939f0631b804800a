/*
 * Feeds a ViewPager with one player page per song in mItems. instantiateItem inflates the player
 * layout, binds its views into this adapter's fields through ButterKnife, and fills them from the
 * song and its artist: Glide images, texts, visibility by counts, and play, controller and panel
 * state read from the activity. One set of fields serves every page, so the fields point at the
 * newest page only. Later code therefore reaches pages through tags: the page view and
 * ivMoreOptions carry the position, and rlSubscribeContainer carries the artist.
 */
package com.calmerix.player;

import android.content.Intent;
import android.os.RemoteException;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.calmerix.R;
import com.calmerix.SongData;
import com.calmerix.circles.SubscribeActivity;
import com.calmerix.database.Artist;
import com.calmerix.popup.PopupSongAdapter;
import com.calmerix.popup.SongPopupClickListener;
import com.calmerix.popup.CalmerixFloatingMenu;
import com.calmerix.tools.TRDShareUtils;
import com.calmerix.tools.Utils;
import com.calmerix.util.CropCircleTransformation;

import java.util.List;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class PlayerAdapter extends PagerAdapter {
    /**
     * Held by reference, not copied; getCount and every position lookup read it, and setList swaps
     * it out.
     */
    List<SongData> mItems;
    /**
     * Supplies the inflater, strings and Glide context, plus the player state the pages read:
     * mViewPager, mPanel, currentPlayingState, currentPlayingSongIndex and mpInterface.
     */
    CalmerixPlayerActivity mActivity;

    /**
     * Each ButterKnife.bind in instantiateItem overwrites all these fields with the new page's
     * views. Outside instantiateItem they refer to the last page made, which need not be the page
     * in view.
     */
    @Bind(R.id.ivCover) ImageView ivCover;
    @Bind(R.id.ivAvatar) ImageView ivAvatar;
    @Bind(R.id.tvSubscribeTo) TextView tvSubscribeTo;
    @Bind(R.id.tvFollowers) TextView tvFollowers;
    @Bind(R.id.tvFollowersLabel) TextView tvFollowersLabel;
    @Bind(R.id.tvSubscribers) TextView tvSubscribers;
    @Bind(R.id.tvSubscribersLabel) TextView tvSubscribersLabel;
    @Bind(R.id.tvAmount) TextView tvAmount;
    @Bind(R.id.tvAmountLabel) TextView tvAmountLabel;
    @Bind(R.id.rlSubscribeContainer) RelativeLayout rlSubscribeContainer;
    @Bind(R.id.tvSong) TextView tvSong;
    @Bind(R.id.ivBlurArtist) ImageView ivArtistBackground;
    @Bind(R.id.tvPlays) TextView tvPlays;
    @Bind(R.id.ivMoreOptions) ImageView ivMoreOptions;
    @Bind(R.id.tvPlayerDuration) TextView tvPlayerDuration;
    @Bind(R.id.tvPlayerActualDuration) TextView tvPlayerActualDuration;
    @Bind(R.id.player_music_progress) SeekBar sbProgress;
    @Bind(R.id.bPrevious) ImageView bPrevious;
    @Bind(R.id.bNext) ImageView bNext;
    @Bind(R.id.tvSongName) TextView tvSongName;
    @Bind(R.id.tvArtistName) TextView tvArtistName;
    @Bind(R.id.ivArtistAvatar) ImageView ivArtistAvatar;
    @Bind(R.id.ivBlur) ImageView ivBlur;
    @Bind(R.id.rlCollapsedPlayerHandler) RelativeLayout rlCollapsedHandler;
    @Bind(R.id.rlExpandedPlayerHandler) RelativeLayout rlExpandedHandler;

    public PlayerAdapter(CalmerixPlayerActivity activity, List<SongData> items) {
        mActivity = activity;
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so identity is the match.
        return view == object;
    }

    /**
     * The page that was last had bNext hidden, so it is found by its position tag and its bNext
     * shown again. Example: with 5 songs the page tagged 4 hid bNext; after a list of 8 arrives,
     * that page is still the old view, because PagerAdapter's default getItemPosition keeps
     * existing pages.
     */
    public void setList(List<SongData> lista) {
        // Read before the swap, since afterwards mItems.size() gives the new count.
        int oldCount = mItems.size();
        mItems = lista;
        notifyDataSetChanged();
        View page = mActivity.mViewPager.findViewWithTag(oldCount - 1);
        if(page != null) {
            View next = page.findViewById(R.id.bNext);
            if(next != null)
                next.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // attachToRoot is false so the page is added exactly once, by addView below, after it is
        // filled.
        View itemView = mActivity.getLayoutInflater().inflate(R.layout.player, container, false);

        // Binds into this adapter's fields; from here on they refer to this page.
        ButterKnife.bind(this, itemView);

        SongData song = mItems.get(position);
        Artist mArtist = song.getArtist();

        // The cover uses the song's hdpi image. The four loads below all use the artist's mdpi
        // profile image: two circle-cropped avatars and two center-cropped blurred backgrounds,
        // blur radius 50 for ivBlur and 100 for ivArtistBackground.
        Glide.with(mActivity).load(song.getImages().getHdpi()).centerCrop().into(ivCover);

        Glide.with(mActivity).load(mArtist.getImages().getProfileImage().getMdpi()).centerCrop()
                .bitmapTransform(new CropCircleTransformation(mActivity)).into(ivArtistAvatar);

        Glide.with(mActivity).load(mArtist.getImages().getProfileImage().getMdpi()).centerCrop()
                .bitmapTransform(new CropCircleTransformation(mActivity)).into(ivAvatar);

        Glide.with(mActivity).load(mArtist.getImages().getProfileImage().getMdpi())
                .bitmapTransform(new CenterCrop(mActivity), new BlurTransformation(mActivity, 50))
                .into(ivBlur);

        Glide.with(mActivity).load(mArtist.getImages().getProfileImage().getMdpi())
                .bitmapTransform(new CenterCrop(mActivity), new BlurTransformation(mActivity, 100))
                .into(ivArtistBackground);

        tvArtistName.setText(mArtist.getName());
        tvSongName.setText(song.getTitle());
        tvSong.setText(mActivity.getString(R.string.song_by_artist, song.getTitle(), mArtist.getName()));

        // This is an exact comparison with 0.0f, so any nonzero amount keeps the amount and its
        // label visible. Followers and pledgers below are hidden the same way only at exactly 0.
        if (mArtist.getCircle_info().getAmount() == 0.0f) {
            tvAmount.setVisibility(View.GONE);
            tvAmountLabel.setVisibility(View.GONE);
        }

        else {
            tvAmount.setVisibility(View.VISIBLE);
            tvAmountLabel.setVisibility(View.VISIBLE);
        }


        if(mArtist.getFollowers() == 0) {
            tvFollowers.setVisibility(View.GONE);
            tvFollowersLabel.setVisibility(View.GONE);
        }

        else {
            tvFollowers.setVisibility(View.VISIBLE);
            tvFollowersLabel.setVisibility(View.VISIBLE);
        }
        if(mArtist.getCircle_info().getPledgers() == 0) {
            tvSubscribers.setVisibility(View.GONE);
            tvSubscribersLabel.setVisibility(View.GONE);
        }

        else {
            tvSubscribers.setVisibility(View.VISIBLE);
            tvSubscribersLabel.setVisibility(View.VISIBLE);
        }

        tvFollowers.setText(""+mArtist.getFollowers());
        tvSubscribers.setText(""+mArtist.getCircle_info().getPledgers());
        // Whole amounts print without decimals. 5.0f equals Math.round's 5, so the symbol is
        // followed by 5. 4.5f rounds to 5, which differs, so the float prints as 4.5.
        if(mArtist.getCircle_info().getAmount() == Math.round(mArtist.getCircle_info().getAmount()))
            tvAmount.setText(""+mArtist.getCircle_info().getCurrency().getSymbol()+Math.round(mArtist.getCircle_info().getAmount()));
        else
            tvAmount.setText(""+mArtist.getCircle_info().getCurrency().getSymbol()+mArtist.getCircle_info().getAmount());

        tvSubscribeTo.setText(mActivity.getString(R.string.artist_subscribe_to_cta, song.getArtist().getName()));
        sbProgress.setOnSeekBarChangeListener(mActivity);
        tvPlays.setText(mActivity.getString(R.string.player_music_info, ""+song.getStats().getPlays(),
                Utils.getApprovedAtTime(mActivity, song.getApprovedAt())));

        // Read back by onSubscriberContainerClick to open that artist's subscribe screen.
        rlSubscribeContainer.setTag(mArtist);

        // Buttons configurations
        if(position == 0)
            bPrevious.setVisibility(View.GONE);

        else
            bPrevious.setVisibility(View.VISIBLE);

        // With 3 songs, page 0 hides bPrevious, page 2 hides bNext and page 1 shows both; a single
        // song hides both. setList later shows a hidden bNext again.
        if(position == mItems.size()-1)
            bNext.setVisibility(View.GONE);

        else
            bNext.setVisibility(View.VISIBLE);

        // A page made after setPlaySelected ran shows the play state that the other pages show.
        itemView.findViewById(R.id.bPlay).setSelected(mActivity.currentPlayingState == 3);
        itemView.findViewById(R.id.bPlayPause).setSelected(mActivity.currentPlayingState == 3);

        // Only state 2 shows rlControllerContainer; every other state hides it.
        if(mActivity.currentPlayingState == 2)
            itemView.findViewById(R.id.rlControllerContainer).setVisibility(View.VISIBLE);

        else
            itemView.findViewById(R.id.rlControllerContainer).setVisibility(View.GONE);

        // Just one handler is opaque, chosen by the panel's state at this moment; any state other
        // than EXPANDED shows the collapsed handler.
        if(mActivity.mPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            rlCollapsedHandler.setAlpha(0.0f);
            rlExpandedHandler.setAlpha(1.0f);

        }

        else {
            rlCollapsedHandler.setAlpha(1.0f);
            rlExpandedHandler.setAlpha(0.0f);
        }

        // A boxed Integer, read back by onMoreOptionsClick to pick the song.
        ivMoreOptions.setTag(position);
        container.addView(itemView);
        itemView.setTag(position);

        // The playing song's page, when made after refreshLayout ran, takes the song's duration
        // here. setMax calls onProgressChanged, which finds the page by its tag, so this comes last.
        if(position == mActivity.currentPlayingSongIndex) try {
            tvPlayerDuration.setText(Utils.milliSecondsToTimer(mActivity.mpInterface.getSongDuration()));
            sbProgress.setMax(mActivity.mpInterface.getSongDuration());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the page view returned by instantiateItem; the cast needs the player layout's
        // root to be a RelativeLayout.
        container.removeView((RelativeLayout) object);
    }

    @OnClick({R.id.rlPlayerControllers, R.id.bPlay, R.id.bPlayPause})
    public void onPlayClick(View v) {
        // bPlayPause is ignored while the panel is expanded; rlPlayerControllers and bPlay always
        // reach the activity.
        if(v.getId() == R.id.bPlayPause && mActivity.mPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED)
            return;

        else
            mActivity.onPlayClick();

    }

    @OnClick(R.id.ivMoreOptions)
    public void onMoreOptionsClick(View v) {
        // The position comes from the tag set in instantiateItem and indexes the current mItems,
        // which setList may have replaced since the page was made.
        final int position = (int) v.getTag();
        PopupSongAdapter mAdapter = new PopupSongAdapter(mActivity, 1);
        CalmerixFloatingMenu mFloatingMenu = new CalmerixFloatingMenu(mActivity, v);
        mFloatingMenu.setAdapter(mAdapter);
        // The width is measured from the adapter's rows before show, so the popup is sized to its
        // content.
        mFloatingMenu.setWidth(Utils.measureContentWidth(mActivity, mAdapter));
        mFloatingMenu.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.popup_background));
        mFloatingMenu.setOnItemClickListener(new SongPopupClickListener(mActivity, mItems.get(position), mFloatingMenu, 1));
        mFloatingMenu.show();
    }

    @OnClick(R.id.bBot)
    public void onArrowDownClick(View v) {
        // Collapses only from EXPANDED; a tap in any other panel state does nothing.
        if(mActivity.mPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED)
            mActivity.mPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
    }

    @OnClick(R.id.bShare)
    public void onShareClick(View v) {
        // This shares the song of the page in view, which follows the playing song; the playing
        // index is -1 while the service knows no current song.
        TRDShareUtils.shareNative(mActivity, mItems.get(mActivity.mViewPager.getCurrentItem()));
    }

    @OnClick(R.id.rlHandler)
    public void onHandlerTap() {
        mActivity.togglePanel();
    }

    @OnClick(R.id.bPrevious)
    public void onPreviousClick(View v) {
        mActivity.onPreviousClick();
    }

    @OnClick(R.id.bNext)
    public void onNextClick(View v) {
        mActivity.onNextClick();
    }

    @OnClick(R.id.rlSubscribeContainer)
    public void onSubscriberContainerClick(View v) {
        // The tag is set in instantiateItem; a null tag opens nothing. putExtra compiles here only
        // because Artist is Serializable or Parcelable.
        Artist artist = (Artist) v.getTag();
        if(artist != null) {
            Intent intent = new Intent(mActivity, SubscribeActivity.class);
            intent.putExtra("artist", artist);
            mActivity.startActivity(intent);
        }
    }
}
