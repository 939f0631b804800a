/*
 * Shows the signed-in user's profile summary and keeps it current. onCreateView first draws the
 * stored user from CalmerixApplication, then fetchMe asks the "me" endpoint for fresh fields,
 * saves them and draws again. Each draw stamps userUpdateTimestamp, and onResume compares that
 * stamp with the application's user update time to redraw after changes made elsewhere. mUser
 * holds the last user drawn, and the click handler uses it to open the profile or the follower
 * lists. mActivity is set only between onAttach and onDetach, and fetchMe reaches the API through
 * it.
 */
package com.calmerix.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calmerix.R;
import com.calmerix.CalmerixApplication;
import com.calmerix.database.User;
import com.calmerix.database.UserStats;
import com.calmerix.network.api.models.DataEntity;
import com.calmerix.profile.ProfileActivity;
import com.calmerix.tools.Utils;
import com.calmerix.user.UserlistActivity;
import com.calmerix.util.CropCircleTransformation;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Home portfolio tab of the signed-in user: the stored user (photo, name, location, followers,
 * following, biography, artists and playlists), refreshed from "me". The header opens the profile.
 */
public class HomeProfileFragment extends Fragment implements View.OnClickListener {

    HomeActivity mActivity;
    User mUser;
    /**
     * Wall-clock milliseconds of the last showUser call, 0 before the first one; a later
     * application timestamp makes onResume redraw.
     */
    long userUpdateTimestamp;

    ImageView ivAvatar;
    TextView tvName, tvLocation, tvFollowers, tvFollowing, tvBiography, tvNumArtists, tvNumPlaylists;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast fails for any host that is not a HomeActivity, and fetchMe depends on that
        // activity's apiBase.
        mActivity = (HomeActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // fetchMe must run only while attached, because it dereferences this field.
        mActivity = null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_home_profile, container, false);
        ivAvatar = (ImageView) v.findViewById(R.id.ivAvatar);
        tvName = (TextView) v.findViewById(R.id.tvName);
        tvLocation = (TextView) v.findViewById(R.id.tvLocation);
        tvFollowers = (TextView) v.findViewById(R.id.tvFollowers);
        tvFollowing = (TextView) v.findViewById(R.id.tvFollowing);
        tvBiography = (TextView) v.findViewById(R.id.tvBiography);
        tvNumArtists = (TextView) v.findViewById(R.id.tvNumArtists);
        tvNumPlaylists = (TextView) v.findViewById(R.id.tvNumPlaylists);
        // All five views share this fragment as their listener, and onClick tells them apart by
        // id, so a view added here also needs a case there.
        for (int id : new int[]{R.id.rlHeader, R.id.tvFollowers, R.id.tvFollowing, R.id.rlArtists, R.id.rlPlaylists}) {
            v.findViewById(id).setOnClickListener(this);
        }

        // The stored user is drawn first so the screen is filled while the request runs; the
        // response then draws over it.
        showUser(CalmerixApplication.getCurrentUser());
        fetchMe();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The user was changed elsewhere (e.g. profile edit in settings) since it was shown.
        if (userUpdateTimestamp < CalmerixApplication.getUserUpdatedTimestamp()) {
            showUser(CalmerixApplication.getCurrentUser());
        }
    }

    public void fetchMe() {
        HashMap<String, String> params = new HashMap<>();
        // These are the fields that showUser reads; the avatar is requested in two densities.
        params.put("fields", "images,location,user_stats,followers,following,biography");
        params.put("image_size", "@mdpi,@hdpi");
        params.put("lang", getString(R.string.lang));

        mActivity.apiBase.getMe(params).enqueue(new Callback<DataEntity<User>>() {
            @Override
            public void onResponse(Call<DataEntity<User>> call, Response<DataEntity<User>> response) {
                // Error statuses carry no body; the stored user stays shown.
                if (response.body() == null || response.body().getData() == null)
                    return;
                // The user is saved even when the fragment is gone, so the stored copy stays
                // fresh. The redraw is guarded because showUser calls getResources and getString,
                // which need an attached fragment.
                CalmerixApplication.me.saveMe(response.body().getData());
                if (isAdded())
                    showUser(response.body().getData());
            }

            // Failures are ignored, and the stored user stays on screen.
            @Override
            public void onFailure(Call<DataEntity<User>> call, Throwable t) {
            }
        });
    }

    public void showUser(User user) {
        // The stamp is set before the null check, so a null user also counts as shown. onResume
        // will not retry until the application timestamp moves again.
        userUpdateTimestamp = System.currentTimeMillis();
        mUser = user;
        if (user == null)
            return;

        if (user.getImages() != null) {
            // When the user has no images, the avatar keeps whatever it already shows. Loading
            // with this fragment ties the request to its lifecycle.
            Glide.with(this).load(Utils.getMyImage(mActivity, user.getImages().getProfileImage()))
                    .placeholder(R.drawable.placeholder_user_big)
                    .bitmapTransform(new CropCircleTransformation(mActivity)).into(ivAvatar);
        }
        tvName.setText(user.getFullName());
        tvLocation.setText(user.getLocation() != null ? user.getLocation().getCity() : "");

        // user_stats holds the counts; the top-level followers/following are the fallback.
        UserStats stats = user.getUserStats();
        // The stats win when present: stats with 12 followers show 12 even if the top-level value
        // is 10. Without stats, the top-level values are used.
        int followers = stats != null ? stats.getFollowers() : user.getFollowers();
        int following = stats != null ? stats.getFollowing() : user.getFollowing();
        // The plural form is chosen from the count, and the count is also passed as the string
        // formatted into the text.
        tvFollowers.setText(getResources().getQuantityString(R.plurals.profile_num_of_followers, followers, String.valueOf(followers)));
        tvFollowing.setText(getString(R.string.profile_num_of_following, String.valueOf(following)));
        // Without stats, these counts are blank rather than 0.
        tvNumArtists.setText(stats != null ? String.valueOf(stats.getFollow_artists()) : "");
        tvNumPlaylists.setText(stats != null ? String.valueOf(stats.getPlaylists()) : "");

        tvBiography.setText(user.getBiography());
        // The biography is hidden for both null and empty text.
        tvBiography.setVisibility(TextUtils.isEmpty(user.getBiography()) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // openProfile and openUsers read mUser, so clicks do nothing before a user is drawn or
        // after showUser received null.
        if (mUser == null)
            return;
        switch (v.getId()) {
            // The header and the artists row both open the profile on its artists page.
            case R.id.rlHeader:
            case R.id.rlArtists:
                openProfile(ProfileActivity.START_PAGE_ARTISTS);
                break;
            case R.id.rlPlaylists:
                openProfile(ProfileActivity.START_PAGE_PLAYLISTS);
                break;
            case R.id.tvFollowers:
                openUsers("/followers", R.string.profile_action_bar_followers);
                break;
            case R.id.tvFollowing:
                openUsers("/following", R.string.profile_action_bar_following);
                break;
        }
    }

    /**
     * ProfileActivity shows the user it is given when no id or slug is passed.
     */
    void openProfile(int startPage) {
        Intent i = new Intent(mActivity, ProfileActivity.class);
        i.putExtra(ProfileActivity.USER_EXTRA_ENTITY, mUser);
        i.putExtra(ProfileActivity.START_PAGE, startPage);
        startActivity(i);
    }

    void openUsers(String list, int title) {
        Intent i = new Intent(mActivity, UserlistActivity.class);
        // For example, user id 42 with "/followers" gives the endpoint "/user/42/followers".
        i.putExtra("endpoint", "/user/" + mUser.getUserID() + list);
        i.putExtra("title", getString(title));
        startActivity(i);
    }
}
