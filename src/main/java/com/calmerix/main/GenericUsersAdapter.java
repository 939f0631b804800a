/*
 * Shows users in a list, each row with a circle-cropped avatar, the full name and the city. The
 * row container carries its User as a view tag, so a tap can open ProfileActivity with that user
 * as an intent extra. notifyDataChanged replaces the whole backing list and redraws it.
 */
package com.calmerix.main;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calmerix.R;
import com.calmerix.database.User;
import com.calmerix.endlessutils.EndlessRecyclerViewAdapter;
import com.calmerix.profile.ProfileActivity;
import com.calmerix.util.CropCircleTransformation;

import java.util.ArrayList;

/**
 * Simple adapter extending EndlessRecyclerViewAdapter, made for generic user list purpose
 */
public class GenericUsersAdapter extends EndlessRecyclerViewAdapter<GenericUsersAdapter.GenericUsersViewHolder, User> {
    FragmentActivity mActivity;
    GenericRecyclerviewFragment mFragment;

    public GenericUsersAdapter(GenericRecyclerviewFragment fragment, ArrayList<User> items) {
        super(fragment.getActivity(), items);
        mActivity = fragment.getActivity();
        mFragment = fragment;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolderImpl(ViewGroup viewGroup) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_generic_user, viewGroup, false);
        GenericUsersViewHolder vh = new GenericUsersViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolderImpl(GenericUsersViewHolder vh, int position) {
        User user = mItems.get(position);
        // Loads the mdpi profile image; the circle crop transformation makes the avatar round.
        Glide.with(mActivity).load(user.getImages().getProfileImage().getMdpi()).bitmapTransform(new CropCircleTransformation(mActivity)).into(vh.ivAvatar);
        vh.tvName.setText(user.getFullName());
        // The text view held as tvDiscovered, found by the tvScore id, receives the user's city.
        vh.tvDiscovered.setText(user.getLocation().getCity());
        // Stores the whole User on the container, so the click handler needs no position lookup.
        vh.rlContainer.setTag(user);
    }

    public class GenericUsersViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tvName, tvDiscovered;
        ImageView ivAvatar;
        RelativeLayout rlContainer;

        public GenericUsersViewHolder(View v) {
            super(v);
            tvName = (TextView) v.findViewById(R.id.tvName);
            tvDiscovered = (TextView) v.findViewById(R.id.tvScore);
            ivAvatar = (ImageView) v.findViewById(R.id.ivAvatar);
            rlContainer = (RelativeLayout) v.findViewById(R.id.rlContainer);

            rlContainer.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.rlContainer:
                    // The extra key "user:entity" is what ProfileActivity must read the user back
                    // under. This putExtra call only compiles if User is Parcelable or
                    // Serializable.
                    Intent it = new Intent(mActivity, ProfileActivity.class);
                    it.putExtra("user:entity", (User)(view.getTag()));
                    mActivity.startActivity(it);
                    break;
            }
        }
    }

    @Override
    public void notifyDataChanged(ArrayList<User> items) {
        this.mItems = items;
        this.notifyDataSetChanged();
    }
}
