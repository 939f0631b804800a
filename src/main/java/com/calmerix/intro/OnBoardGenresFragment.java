/*
 * Shows the onboarding step where the user picks music genres. A spinner shows while request 31
 * fetches the genre list, then one toggle button per SongGenre is added to the multi-column
 * layout. Each button carries its SongGenre as a tag and is kept in genresList, which the continue
 * button scans for selected entries to build a comma-separated id list for request 47. When that
 * post succeeds, the returned items are saved onto the current User and the notifications setup
 * fragment is added. initView must run before setContent and before any callback, since both use
 * the views it looks up.
 */
package com.calmerix.intro;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.calmerix.R;
import com.calmerix.CalmerixApplication;
import com.calmerix.database.SongGenre;
import com.calmerix.database.User;
import com.calmerix.services.AppWebServiceCallback;
import com.calmerix.services.AppWebServiceRequester;
import com.calmerix.util.TLog;

import java.util.ArrayList;

import pt.fenvenor.utils.TPTypefaceSpan;
import pt.fenvenor.views.TPFontableTextView;
import com.calmerix.widget.MultiColumnStackLinearLayout;

public class OnBoardGenresFragment extends Fragment {

    private View mRootView;
    private RelativeLayout submitGenresButton;
    private RelativeLayout mLoadingView;
    /**
     * Set in onAttach and cleared in onDetach; callbacks check it for null so a response arriving
     * after detach does not touch the activity.
     */
    private IntroActivity mActivity;
    private MultiColumnStackLinearLayout mItemsLinearLayout;
    private TPFontableTextView mSubTitleTextView;

    /**
     * Holds every genre button created so far, in creation order; only buttons in this list are
     * counted and sent by the continue button.
     */
    private ArrayList<RelativeLayout> genresList;


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        mRootView = inflater.inflate(R.layout.fragment_onboard_genres, container, false);
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView has to come first: setContent writes to the subtitle view and the continue
        // button that initView looks up.
        initView();
        setContent();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (IntroActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    private void initView() {
        mItemsLinearLayout = (MultiColumnStackLinearLayout) mRootView.findViewById(R.id.genres_layout);
        mSubTitleTextView = (TPFontableTextView) mRootView.findViewById(R.id.fragment_onboard_genres_discover_subtitle);
        submitGenresButton = (RelativeLayout) mRootView.findViewById(R.id.fragment_onboard_genres_continue_button);
        mLoadingView = (RelativeLayout) mRootView.findViewById(R.id.fragment_onboard_genres_loading_view);

        // The spinner stays up from here until the genre request succeeds or fails.
        showLoadingView();
    }

    private void setContent() {

        // Created before the request starts because createGenreButton adds to it when the response
        // arrives.
        genresList = new ArrayList<RelativeLayout>();

        String subtitleString = getResources().getString(R.string.discover_genres_subtitle);
        // Find the first digit in the subtitle so it can be shown in the medium font
        int i;
        // The subtitle must contain a digit; the empty-bodied loop stops with i at the index of
        // the first one.
        for (i = 0; !Character.isDigit(subtitleString.charAt(i)); i++);
        Spannable s = Spannable.Factory.getInstance()
                                       .newSpannable(getResources().getString(R.string.discover_genres_subtitle));
        Typeface type = Typeface.createFromAsset(mActivity.getAssets(), "fonts/GothamRnd-Medium.otf");
        // The span covers exactly one character, from i to i + 1; for example, a first digit at
        // index 5 gets the medium typeface on index 5 alone.
        s.setSpan(new TPTypefaceSpan("", type), i, i + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        mSubTitleTextView.setText(s);

        // Request 31 carries the access token and language code; its result or error arrives in
        // getGenresCallback.
        AppWebServiceRequester.startRequest(
            mActivity,
            31,
            0,
            getGenresCallback,
            null,
            new Pair<String, String>("access_token", CalmerixApplication.getCalmerixCredentials()
                                                                       .getAccessToken()),
            new Pair<>("lang", getString(R.string.lang)));

        // A click before the genres arrive finds an empty genresList, so the count is 0 and the
        // minimum-genre toast is shown.
        submitGenresButton.setOnClickListener(sendGenresToServer);
    }


    private AppWebServiceCallback getGenresCallback = new AppWebServiceCallback() {

        @Override
        public <T> void onSucess(Object response, Object tag) {
            hideLoadingView();

            // The response is expected to be an array whose elements are all SongGenre; any other
            // element type fails the cast below.
            Object[] resposta = (Object[]) response;

            final ArrayList<SongGenre> songGenres = new ArrayList<SongGenre>();
            for (int i = 0; i < resposta.length; i++) {
                SongGenre myGenre = (SongGenre) resposta[i];
                songGenres.add(myGenre);
            }

            // Button creation is queued on the UI thread through the layout's post.
            mItemsLinearLayout.post(new Runnable() {
                @Override
                public void run() {
                    for (SongGenre songGenre : songGenres) {
                        createGenreButton(songGenre);
                    }
                }
            });
        }

        @Override
        public void onProgress(float percentage, Object tag) {
        }

        @Override
        public void onFailure(int failCode, String message, Object tag) {
            // Only the UI work is guarded by the activity check; the log line runs either way.
            if (mActivity != null) {
                hideLoadingView();
                // Display the error message
                Toast.makeText(mActivity, message, Toast.LENGTH_SHORT)
                     .show();
            }
            Log.e("Calmerix", "getGenresCallback onFailure: " + message);
        }
    };

    private AppWebServiceCallback postGenresCallback = new AppWebServiceCallback() {

        @Override
        public <T> void onSucess(Object response, Object tag) {
            Object[] items = (Object[]) response;
            // Joins the returned items with commas; items 4, 9 and 12 give "4,9,12,", and the
            // substring below drops the final comma.
            String genres = "";
            for (int i = 0; i < items.length; i++) {
                genres += items[i].toString() + ",";
            }

            genres = genres.substring(0, genres.length() - 1);

            User currentUser = CalmerixApplication.getCurrentUser();
            // A failure while setting or saving the user is only logged, and the flow still moves
            // on to the notifications fragment.
            try {
                currentUser.setGenres(genres);
                // Status 2 is written together with the genres and stored in the same save call.
                currentUser.setStatus(2);
                CalmerixApplication.databaseBinder.userSet.save(currentUser);
            } catch (Exception ex) {
                Log.e("Calmerix Error", "setGenresCallback: " + ex.getMessage());
            }
            if (mActivity != null) {
                // Uses add, not replace, so this fragment stays beneath the new one in
                // activity_container.
                mActivity.getSupportFragmentManager()
                         .beginTransaction()
                         .add(R.id.activity_container, new SetUpNotificationsFragment())
                         .commit();
            }
        }

        @Override
        public void onProgress(float percentage, Object tag) {
        }

        @Override
        public void onFailure(int failCode, String message, Object tag) {
            if (mActivity != null) {
                hideLoadingView();
                // Display the error message
                Toast.makeText(mActivity, message, Toast.LENGTH_SHORT)
                     .show();
            }
        }
    };

    private View.OnClickListener sendGenresToServer = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            String genres = "";
            int count = 0;

            // Collects the ids of selected buttons from their SongGenre tags, in button creation
            // order, and counts them.
            for (RelativeLayout l : genresList) {
                if (l.isSelected()) {
                    genres += ((SongGenre) l.getTag()).getSongId() + ",";
                    count++;
                }
            }

            // At least three genres must be selected; with fewer, only a toast is shown and no
            // request is sent.
            if (count < 3) {
                Toast.makeText(mActivity, getString(R.string.toast_minimum_genre), Toast.LENGTH_SHORT)
                     .show();
            } else {
                showLoadingView();

                // With ids 4, 9 and 12 selected, the loop builds "4,9,12,"; the last comma sits at
                // length minus one, so the string is cut to "4,9,12".
                if (genres.lastIndexOf(",") == (genres.length() - 1))
                    genres = TextUtils.substring(genres, 0, genres.length() - 1);

                TLog.d("Calmerix", genres);

                // Request 47 sends the token, language and genre list. The loading view shown
                // above is hidden only on failure, because success moves on to the next fragment.
                AppWebServiceRequester.startRequest(
                    mActivity,
                    47,
                    2,
                    postGenresCallback,
                    null,
                    new Pair<>("access_token", CalmerixApplication.getCalmerixCredentials().getAccessToken()),
                    new Pair<>("lang", getString(R.string.lang)),
                    new Pair<>("genres", genres));
            }
        }
    };

    private void createGenreButton(SongGenre songGenre) {

        // A response arriving after onDetach creates no buttons.
        if (mActivity != null) {
            // Inflated without a parent, so layout attributes on the XML root are ignored; margins
            // from genre_item_margin are set explicitly instead.
            RelativeLayout newButton = (RelativeLayout) mActivity.getLayoutInflater()
                                                                 .inflate(R.layout.genre_selection_button, null, false);
            TPFontableTextView newButtonText = (TPFontableTextView) newButton.findViewById(R.id.genre_selection_text_view);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            int pxMargin = getResources().getDimensionPixelSize(R.dimen.genre_item_margin);
            layoutParams.setMargins(pxMargin, pxMargin, pxMargin, pxMargin);
            newButton.setLayoutParams(layoutParams);
            // The tag lets sendGenresToServer get from a selected view back to its SongGenre id.
            newButton.setTag(songGenre);
            newButtonText.setText(songGenre.getTitle());

            mItemsLinearLayout.addGenre(newButton);

            genresList.add(newButton);

            newButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The rubber band animation plays only when a button is being selected, not
                    // when it is deselected; the flipped selected flag is the only record of the
                    // choice.
                    if (!v.isSelected()) {
                        YoYo.with(Techniques.RubberBand).duration(500).playOn(v);
                    }
                    v.setSelected(!v.isSelected());
                }
            });
        }
    }

    private void showLoadingView() {
        ImageView loadingImage = (ImageView) mLoadingView.findViewById(R.id.loading_image);
        // The rotation is set to repeat without end before the overlay is made visible.
        Animation anim = AnimationUtils.loadAnimation(mActivity, R.anim.rotation);
        anim.setRepeatCount(Animation.INFINITE);
        loadingImage.startAnimation(anim);
        mLoadingView.setVisibility(View.VISIBLE);
    }

    private void hideLoadingView() {
        mLoadingView.setVisibility(View.GONE);
    }
}
