/*
 * Plays the bundled raw jingle on an onboarding screen that also shows the current user's photo,
 * name and level, then moves on to the discovery screen when playback ends. A button toggles play
 * and pause. A prepared listener starts a Timer that fires every second and posts myRunnable
 * through myHandler, which refreshes the progress bar and time label. On completion, request 57 is
 * sent with song -1 and a dialog appears; its confirm button stops the timer, releases the player
 * and replaces the intro activity with DiscoveryActivity. onDestroy tears down the same timer,
 * pending callbacks and player.
 */
package com.calmerix.intro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calmerix.R;
import com.calmerix.CalmerixApplication;
import com.calmerix.database.User;
import com.calmerix.discovery.DiscoveryActivity;
import com.calmerix.services.AppWebServiceCallback;
import com.calmerix.services.AppWebServiceRequester;
import com.calmerix.tools.CalmerixDialog;
import com.calmerix.tools.Utils;

import java.util.Timer;
import java.util.TimerTask;

import pt.fenvenor.utils.TPTimeUtils;
import pt.fenvenor.views.TPFontableTextView;
import pt.fenvenor.views.TPRoundedImageView;

public class OnBoardJingleFragment extends Fragment {
    private MediaPlayer mMusicPlayer;
    private TPFontableTextView mMusicTimer;
    private ProgressBar mMusicProgress;
    private IntroActivity mActivity;
    private View mRootView;
    private RelativeLayout mLoadingView;

    private ImageView mStartStopButton;

    /**
     * Bound to the looper of the thread that constructs the fragment; the Timer thread uses it to
     * hand progress updates back.
     */
    final Handler myHandler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_onboard_jingle, container, false);
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        setContent();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (IntroActivity) activity;
    }

    @Override
    public void onDestroy() {
        // Stops the timer first so no new posts are made, then drops any queued myRunnable, and
        // releases the player last because myRunnable reads from it.
        if (updateSongProgress != null) {
            updateSongProgress.cancel();
        }
        if (timer != null) {
            timer.cancel();
        }
        myHandler.removeCallbacks(myRunnable);
        if (mMusicPlayer != null) {
            mMusicPlayer.release();
        }
        super.onDestroy();
    }

    private void initView() {
        mMusicTimer = (TPFontableTextView) mRootView.findViewById(R.id.fragment_onboard_jingle_player_timer);
        mMusicProgress = (ProgressBar) mRootView.findViewById(R.id.fragment_onboard_jingle_player_music_progress);
        mStartStopButton = (ImageView) mRootView.findViewById(R.id.fragment_onboard_jingle_player_start_stop_button);
        mLoadingView = (RelativeLayout) mRootView.findViewById(R.id.fragment_onboard_jingle_loading_view);
    }

    private void setContent() {

        // The current user must have images, first and last names and a game status; all of them
        // are read here to fill the header.
        User user = CalmerixApplication.getCurrentUser();

        ImageLoader.getInstance()
                   .displayImage(Utils.getMyImage(mActivity, user.getImages().getProfileImage()),
                                 (TPRoundedImageView)mRootView.findViewById(R.id.fragment_onboard_jingle_user_photo),
                                 CalmerixApplication.userImagesLoader);

        ((TPFontableTextView) mRootView.findViewById(R.id.fragment_onboard_jingle_hello)).setText(getString(R.string.onboard_jingle_hello_text, user.getFirstName()));
        ((TPFontableTextView) mRootView.findViewById(R.id.fragment_onboard_jingle_user_name)).setText(user.getFirstName() + " " + user.getLastName());
        ((TPFontableTextView) mRootView.findViewById(R.id.fragment_onboard_jingle_user_level)).setText(getString(R.string.navigation_drawer_user_level, user.getGameStatus().getLevel()));

        // Looks up the raw resource named jingle by name at run time rather than through a
        // generated R field.
        int resID = getResources().getIdentifier("jingle", "raw", mActivity.getPackageName());

        // The progress bar only displays position, so clicks and long clicks on it are turned off.
        mMusicProgress.setClickable(false);
        mMusicProgress.setLongClickable(false);
        mMusicPlayer = MediaPlayer.create(mActivity, resID);
        mMusicPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The bar's maximum is the duration in milliseconds, matching the millisecond
                // positions set by myRunnable; for example, 15000 of 30000 fills half the bar.
                mMusicProgress.setMax(mp.getDuration());

                timer = new Timer();
                updateSongProgress = new SongCounterTimerTask();
                // The first tick fires at once, then every 1000 ms.
                timer.scheduleAtFixedRate(updateSongProgress, 0, 1000);
            }
        });
        mMusicPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {

                if (mActivity != null) {
                    // Request 57 is sent with the access token and song -1. Its callbacks only
                    // log, and the dialog below is shown without waiting for them.
                    AppWebServiceRequester.startRequest(
                        mActivity,
                        57,
                        2,
                        new AppWebServiceCallback() {
                            @Override
                            public <T> void onSucess(Object response, Object tag) {
                                Log.d("Calmerix", "success");
                            }

                            @Override
                            public void onProgress(float percentage, Object tag) {
                            }

                            @Override
                            public void onFailure(int failCode, String message, Object tag) {
                                Log.d("Calmerix", "failure");
                            }
                        },
                        null,
                        new Pair<>("access_token", CalmerixApplication.getCalmerixCredentials().getAccessToken()),
                        new Pair<>("song", String.valueOf(-1)));

                    CalmerixDialog.showCommonDialog(mActivity,
                                                   getString(R.string.on_board_jingle_popup_title),
                                                   getString(R.string.on_board_jingle_popup_message),
                                                   getString(R.string.ok_button),
                                                   new CalmerixDialog.CalmerixDialogCallback() {
                                                       @Override
                                                       public void onPositiveButtonClick(Dialog dialog) {

                                                           // Ticks are stopped before the player is stopped and
                                                           // released, because myRunnable reads the player's
                                                           // position. finish then takes the intro activity off
                                                           // the stack once DiscoveryActivity is started.
                                                           if (updateSongProgress != null) {
                                                               updateSongProgress.cancel();
                                                           }
                                                           if (timer != null) {
                                                               timer.cancel();
                                                           }
                                                           mMusicPlayer.stop();
                                                           mMusicPlayer.release();
                                                           dialog.dismiss();
                                                           Intent intent = new Intent(mActivity, DiscoveryActivity.class);
                                                           mActivity.startActivity(intent);
                                                           mActivity.finish();
                                                       }

                                                       @Override
                                                       public void onNegativeButtonClick(Dialog dialog) {

                                                       }
                                                   });
                }
            }
        });

        mStartStopButton.setOnClickListener(toggleMusicPlayer);
    }

    private View.OnClickListener toggleMusicPlayer = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The button's selected state mirrors playback: selected while playing, cleared on
            // pause.
            if (mMusicPlayer.isPlaying()) {
                mStartStopButton.setSelected(false);
                mMusicPlayer.pause();
            } else {
                mStartStopButton.setSelected(true);
                mMusicPlayer.start();
            }
        }
    };

    /**
     * Runs on myHandler's thread and sets the bar and the time label from the player's current
     * position in milliseconds, formatted by TPTimeUtils.
     */
    final Runnable myRunnable = new Runnable() {
        public void run() {
            mMusicProgress.setProgress(mMusicPlayer.getCurrentPosition());
            int millis = mMusicPlayer.getCurrentPosition();
            mMusicTimer.setText(TPTimeUtils.milliSecondsToTimer(millis));
        }
    };

    /**
     * Runs on the Timer's own background thread, so it only posts work rather than touching views
     * directly.
     */
    public class SongCounterTimerTask extends TimerTask {
        public void run() {
            // Post the progress update to the UI thread
            UpdateGUI();
        }
    }

    private void UpdateGUI() {
        myHandler.post(myRunnable);
    }

    /**
     * Static, so shared by every instance of this fragment; each onPrepared overwrites it, and
     * onDestroy or the dialog cancels whichever timer is stored.
     */
    private static Timer timer;

    private static TimerTask updateSongProgress;

    /**
     * Starts an endlessly repeating rotation on loading_image, then makes the overlay visible.
     */
    private void showLoadingView() {
        ImageView loadingImage = (ImageView) mLoadingView.findViewById(R.id.loading_image);
        Animation anim = AnimationUtils.loadAnimation(mActivity, R.anim.rotation);
        anim.setRepeatCount(Animation.INFINITE);
        loadingImage.startAnimation(anim);
        mLoadingView.setVisibility(View.VISIBLE);
    }

    private void hideLoadingView() {
        mLoadingView.setVisibility(View.GONE);
    }
}
