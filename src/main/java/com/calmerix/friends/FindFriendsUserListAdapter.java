/*
 * RecyclerView adapter that shows each User as a row with a circular profile photo, full name,
 * city and a follow button. Tapping a row opens ProfileActivity with that User as the
 * "user:entity" extra. The follow button is hidden when the row is the current user. For other
 * users, the button's selected state mirrors getAmIFollowing. A click flips the flag and the
 * selection, then calls followUser or unfollowUser on the host's UserListInterface.
 */
package com.calmerix.friends;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calmerix.R;
import com.calmerix.CalmerixApplication;
import com.calmerix.database.User;
import com.calmerix.profile.ProfileActivity;
import com.calmerix.util.CropCircleTransformation;

import java.util.List;

public class FindFriendsUserListAdapter extends RecyclerView.Adapter<FindFriendsUserListAdapter.FindFriendsViewHolder> {

    /**
     * The adapter updates the user's flag and the button state before calling these methods, so
     * implementations only need to send the change elsewhere.
     */
    public interface UserListInterface {
        void followUser(User user);

        void unfollowUser(User user);
    }

    private Activity mContext;
    private int mResource;
    private List<User> mLista;
    private UserListInterface callback;
    /**
     * Read once in the constructor, so CalmerixApplication.getCurrentUser() must return a user
     * when the adapter is created.
     */
    private String mCurrentUserId;


    public FindFriendsUserListAdapter(Activity context, int layoutResourceId, List<User> objects, UserListInterface callback) {
        this.mContext = context;
        this.mResource = layoutResourceId;
        // The caller's list itself is kept, so follow clicks change the same User objects the
        // caller holds.
        this.mLista = objects;
        this.callback = callback;

        mCurrentUserId = CalmerixApplication.getCurrentUser().getUserID();
    }

    public User getItem(int index) {
        return mLista.get(index);
    }

    // Create new views (invoked by the layout manager)
    @Override
    public FindFriendsUserListAdapter.FindFriendsViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.users_list_item, viewGroup, false);
        FindFriendsUserListAdapter.FindFriendsViewHolder vh = new FindFriendsUserListAdapter.FindFriendsViewHolder(v);

        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(FindFriendsUserListAdapter.FindFriendsViewHolder viewHolder, final int position) {
        final User user = mLista.get(position);
        // Records the bound position so the holder's row click can look up the right user.
        viewHolder.setPosition(position);

        // Loads the user's mdpi profile image URL and crops it to a circle before showing it.
        Glide.with(mContext).load(user.getImages().getProfileImage().getMdpi()).bitmapTransform(new CropCircleTransformation(mContext)).into(viewHolder.userPhoto);
        viewHolder.userName.setText(user.getFullName());

        // Setting an empty string for a null city clears any city left from a row this holder
        // showed before.
        if (user.getLocation().getCity() != null)
            viewHolder.userLevel.setText(user.getLocation().getCity());
        else
            viewHolder.userLevel.setText("");

        // INVISIBLE rather than GONE keeps the button's space, so the current user's row lines up
        // with the others.
        if (user.getUserID().compareTo(mCurrentUserId) == 0)
            viewHolder.addButton.setVisibility(View.INVISIBLE);
        else {
            viewHolder.addButton.setVisibility(View.VISIBLE);
            // The selected state is set both ways because recycled holders may still carry the
            // previous row's state.
            if (user.getAmIFollowing()) {
                viewHolder.addButton.setSelected(true);
            } else
                viewHolder.addButton.setSelected(false);

            // Each bind sets a new listener, replacing the one from the holder's previous row.
            viewHolder.addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is read at click time, so clicks alternate: not following → flag
                    // true, selected, followUser; the next click → flag false, unselected,
                    // unfollowUser.
                    if (user.getAmIFollowing()) {
                        mLista.get(position).setAmIFollowing(false);
                        viewHolder.addButton.setSelected(false);
                        callback.unfollowUser(user);
                    } else {
                        mLista.get(position).setAmIFollowing(true);
                        viewHolder.addButton.setSelected(true);
                        callback.followUser(user);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The item count follows the stored list's size.
        return mLista.size();
    }

    // Provide a reference to the views for each data item
    public class FindFriendsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView addButton;

        public TextView userName;
        public TextView userLevel;
        public ImageView userPhoto;

        /**
         * Set by setPosition from onBindViewHolder.
         */
        int position;

        public FindFriendsViewHolder(View view) {
            super(view);

            userName = (TextView) view.findViewById(R.id.user_name);
            userLevel = (TextView) view.findViewById(R.id.user_level);
            addButton = (ImageView) view.findViewById(R.id.user_add_btn);
            userPhoto = (ImageView) view.findViewById(R.id.user_photo);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The User is resolved from the position stored at the last bind.
            User userClicked = mLista.get(position);

            Intent intent = new Intent(mContext, ProfileActivity.class);

            // This putExtra call compiles only because User is Parcelable or Serializable, so the
            // whole entity travels in the Intent.
            intent.putExtra("user:entity", userClicked);

            mContext.startActivity(intent);
        }

        public void setPosition(int pos) {
            this.position = pos;
        }
    }
}
