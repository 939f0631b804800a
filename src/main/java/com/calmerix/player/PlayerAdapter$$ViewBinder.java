/*
 * Connects a PlayerAdapter to the views of one inflated player page through ButterKnife. bind
 * looks up each needed view in source by id, casts it to its field's type, stores it on the
 * target, and wires click listeners that call the target's handler methods. unbind clears the
 * stored view fields again. The listeners set in bind stay on the views after unbind, since unbind
 * only touches fields.
 */
package com.calmerix.player;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.calmerix.R;

/**
 * Bounding T by PlayerAdapter lets bind and unbind assign the adapter's package-access fields and
 * call its handlers, for the adapter or any subclass of it.
 */
public class PlayerAdapter$$ViewBinder<T extends PlayerAdapter> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the page view that PlayerAdapter passes to ButterKnife.bind. findRequiredView raises
   * an error quoting the description string when an id is absent from source, so every id listed
   * here must exist in the player layout. target is final because the anonymous listeners capture
   * it.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Reused for each lookup, so each setOnClickListener below applies to the view found just
    // before it.
    View view;
    view = finder.findRequiredView(source, R.id.ivCover, "field 'ivCover'");
    // castView casts to the field's declared type (ImageView here); a layout view of another type
    // fails at bind with the same description in the message.
    target.ivCover = finder.castView(view, R.id.ivCover, "field 'ivCover'");
    view = finder.findRequiredView(source, R.id.ivAvatar, "field 'ivAvatar'");
    target.ivAvatar = finder.castView(view, R.id.ivAvatar, "field 'ivAvatar'");
    view = finder.findRequiredView(source, R.id.tvSubscribeTo, "field 'tvSubscribeTo'");
    target.tvSubscribeTo = finder.castView(view, R.id.tvSubscribeTo, "field 'tvSubscribeTo'");
    view = finder.findRequiredView(source, R.id.tvFollowers, "field 'tvFollowers'");
    target.tvFollowers = finder.castView(view, R.id.tvFollowers, "field 'tvFollowers'");
    view = finder.findRequiredView(source, R.id.tvFollowersLabel, "field 'tvFollowersLabel'");
    target.tvFollowersLabel = finder.castView(view, R.id.tvFollowersLabel, "field 'tvFollowersLabel'");
    view = finder.findRequiredView(source, R.id.tvSubscribers, "field 'tvSubscribers'");
    target.tvSubscribers = finder.castView(view, R.id.tvSubscribers, "field 'tvSubscribers'");
    view = finder.findRequiredView(source, R.id.tvSubscribersLabel, "field 'tvSubscribersLabel'");
    target.tvSubscribersLabel = finder.castView(view, R.id.tvSubscribersLabel, "field 'tvSubscribersLabel'");
    view = finder.findRequiredView(source, R.id.tvAmount, "field 'tvAmount'");
    target.tvAmount = finder.castView(view, R.id.tvAmount, "field 'tvAmount'");
    view = finder.findRequiredView(source, R.id.tvAmountLabel, "field 'tvAmountLabel'");
    target.tvAmountLabel = finder.castView(view, R.id.tvAmountLabel, "field 'tvAmountLabel'");
    // This view is both stored and clicked, so the description names the field and the method
    // together.
    view = finder.findRequiredView(source, R.id.rlSubscribeContainer, "field 'rlSubscribeContainer' and method 'onSubscriberContainerClick'");
    target.rlSubscribeContainer = finder.castView(view, R.id.rlSubscribeContainer, "field 'rlSubscribeContainer'");
    // ButterKnife's debouncing listener drops a click that arrives before the main thread runs
    // again after an earlier debounced click. A fast double tap therefore calls
    // onSubscriberContainerClick once, and the same holds for every listener below.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onSubscriberContainerClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tvSong, "field 'tvSong'");
    target.tvSong = finder.castView(view, R.id.tvSong, "field 'tvSong'");
    // The id ivBlurArtist lands in the field ivArtistBackground; the description uses the field
    // name, so an error names the field rather than the id.
    view = finder.findRequiredView(source, R.id.ivBlurArtist, "field 'ivArtistBackground'");
    target.ivArtistBackground = finder.castView(view, R.id.ivBlurArtist, "field 'ivArtistBackground'");
    view = finder.findRequiredView(source, R.id.tvPlays, "field 'tvPlays'");
    target.tvPlays = finder.castView(view, R.id.tvPlays, "field 'tvPlays'");
    view = finder.findRequiredView(source, R.id.ivMoreOptions, "field 'ivMoreOptions' and method 'onMoreOptionsClick'");
    target.ivMoreOptions = finder.castView(view, R.id.ivMoreOptions, "field 'ivMoreOptions'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onMoreOptionsClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tvPlayerDuration, "field 'tvPlayerDuration'");
    target.tvPlayerDuration = finder.castView(view, R.id.tvPlayerDuration, "field 'tvPlayerDuration'");
    view = finder.findRequiredView(source, R.id.tvPlayerActualDuration, "field 'tvPlayerActualDuration'");
    target.tvPlayerActualDuration = finder.castView(view, R.id.tvPlayerActualDuration, "field 'tvPlayerActualDuration'");
    // player_music_progress fills sbProgress; the description again names the field.
    view = finder.findRequiredView(source, R.id.player_music_progress, "field 'sbProgress'");
    target.sbProgress = finder.castView(view, R.id.player_music_progress, "field 'sbProgress'");
    view = finder.findRequiredView(source, R.id.bPrevious, "field 'bPrevious' and method 'onPreviousClick'");
    target.bPrevious = finder.castView(view, R.id.bPrevious, "field 'bPrevious'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onPreviousClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.bNext, "field 'bNext' and method 'onNextClick'");
    target.bNext = finder.castView(view, R.id.bNext, "field 'bNext'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onNextClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tvSongName, "field 'tvSongName'");
    target.tvSongName = finder.castView(view, R.id.tvSongName, "field 'tvSongName'");
    view = finder.findRequiredView(source, R.id.tvArtistName, "field 'tvArtistName'");
    target.tvArtistName = finder.castView(view, R.id.tvArtistName, "field 'tvArtistName'");
    view = finder.findRequiredView(source, R.id.ivArtistAvatar, "field 'ivArtistAvatar'");
    target.ivArtistAvatar = finder.castView(view, R.id.ivArtistAvatar, "field 'ivArtistAvatar'");
    view = finder.findRequiredView(source, R.id.ivBlur, "field 'ivBlur'");
    target.ivBlur = finder.castView(view, R.id.ivBlur, "field 'ivBlur'");
    // The rlCollapsedPlayerHandler and rlExpandedPlayerHandler ids fill the shorter field names
    // rlCollapsedHandler and rlExpandedHandler.
    view = finder.findRequiredView(source, R.id.rlCollapsedPlayerHandler, "field 'rlCollapsedHandler'");
    target.rlCollapsedHandler = finder.castView(view, R.id.rlCollapsedPlayerHandler, "field 'rlCollapsedHandler'");
    view = finder.findRequiredView(source, R.id.rlExpandedPlayerHandler, "field 'rlExpandedHandler'");
    target.rlExpandedHandler = finder.castView(view, R.id.rlExpandedPlayerHandler, "field 'rlExpandedHandler'");
    // rlPlayerControllers, bPlay and bPlayPause get no field, only a listener. All three call the
    // same onPlayClick, which tells them apart by the id of p0.
    view = finder.findRequiredView(source, R.id.rlPlayerControllers, "method 'onPlayClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onPlayClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.bPlay, "method 'onPlayClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onPlayClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.bPlayPause, "method 'onPlayClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onPlayClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.bBot, "method 'onArrowDownClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onArrowDownClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.bShare, "method 'onShareClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onShareClick(p0);
        }
      });
    // p0 is dropped here because onHandlerTap takes no argument.
    view = finder.findRequiredView(source, R.id.rlHandler, "method 'onHandlerTap'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onHandlerTap();
        }
      });
  }

  /**
   * Sets each of the 25 fields assigned in bind back to null, so the target no longer holds this
   * page's views. Views that received only a listener have no field and need nothing here.
   */
  @Override public void unbind(T target) {
    target.ivCover = null;
    target.ivAvatar = null;
    target.tvSubscribeTo = null;
    target.tvFollowers = null;
    target.tvFollowersLabel = null;
    target.tvSubscribers = null;
    target.tvSubscribersLabel = null;
    target.tvAmount = null;
    target.tvAmountLabel = null;
    target.rlSubscribeContainer = null;
    target.tvSong = null;
    target.ivArtistBackground = null;
    target.tvPlays = null;
    target.ivMoreOptions = null;
    target.tvPlayerDuration = null;
    target.tvPlayerActualDuration = null;
    target.sbProgress = null;
    target.bPrevious = null;
    target.bNext = null;
    target.tvSongName = null;
    target.tvArtistName = null;
    target.ivArtistAvatar = null;
    target.ivBlur = null;
    target.rlCollapsedHandler = null;
    target.rlExpandedHandler = null;
  }
}
