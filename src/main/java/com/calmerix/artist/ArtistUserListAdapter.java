/*
 * Binds a list of User records to rows of the users_list_item layout, showing each user's rank,
 * full name, level, photo and a follow toggle. getView reuses rows through a ViewHelper kept in
 * the view's tag, so the child views are looked up only when a row is freshly inflated. The
 * current user's ID is read once at construction and compared with each row's user to hide the
 * toggle on the user's own row. When a click passes the connectivity check, the toggle flips the
 * follow flag in the shared list, updates the button and tells the callback, which performs the
 * server request.
 */
package com.calmerix.artist;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.calmerix.R;
import com.calmerix.CalmerixApplication;
import com.calmerix.database.User;
import com.calmerix.tools.Utils;

import java.util.List;

import pt.fenvenor.application.TPImageService;
import pt.fenvenor.utils.TPNetworkUtils;
import pt.fenvenor.views.TPFontableTextView;

public class ArtistUserListAdapter extends ArrayAdapter<User> {

    // Data

    private Activity mContext;
    private int		mResource;
    /**
     * The same list given to the superclass; getCount and getItem read it directly and the click
     * handler changes its entries in place, so the caller sees follow changes.
     */
    private List<User> mLista;
    private ArtistUserListInterface callback;
    /**
     * Read once here, so CalmerixApplication.getCurrentUser() must already return a user when the
     * adapter is built.
     */
    private String mCurrentUserId;

    /**
     * Called after the row's flag and button state have already been changed, so implementations
     * only need to sync the server.
     */
    public interface ArtistUserListInterface
    {
        public abstract void followUser(User user);
        public abstract void unfollowUser(User user);
    }


    public ArtistUserListAdapter(Activity context, int resource, List<User> objects, ArtistUserListInterface callback)
    {
        super(context, resource, objects);
        mContext = context;
        mResource = resource;
        mLista = objects;
        this.callback = callback;
        this.mCurrentUserId = CalmerixApplication.getCurrentUser().getUserID();
    }


    /**
     * Counts straight from mLista rather than the superclass copy, so both stay in step only while
     * they share the same list object.
     */
    public int getCount()
    {
        return mLista.size();
    }


    public User getItem(int index)
    {
        return mLista.get(index);
    }


    public View getView(final int position, View convertView, ViewGroup parent)
    {
        View						view = convertView;
        final ViewHelper			helper;
        final User user;

        // Taken before the inflate branch so new and recycled rows are bound the same way below.
        user = mLista.get(position);

        // A null convertView means no row is available for reuse; otherwise the recycled row's tag
        // already holds its child views.
        if (view == null)
        {
            helper = new ViewHelper();

            view = mContext.getLayoutInflater().inflate(R.layout.users_list_item, parent, false);
            helper.userPosition = (TPFontableTextView)view.findViewById(R.id.user_position);
            helper.userName = (TPFontableTextView)view.findViewById(R.id.user_name);
            helper.userLevel = (TPFontableTextView)view.findViewById(R.id.user_level);
            helper.addButton = (ImageView)view.findViewById(R.id.user_add_btn);
            helper.userPhoto = (ImageView)view.findViewById(R.id.user_photo);

            view.setTag(helper);
        }
        else
        {
            helper = (ViewHelper)view.getTag();

        }


        // Both the images holder and the profile image must be non-null to load a photo; the
        // placeholder branch also clears a recycled row's previous photo.
        if (user.getImages()!= null && user.getImages().getProfileImage() != null)
        {
            TPImageService.imageLoader.displayImage(Utils.getMyImage(mContext, user.getImages().getProfileImage()),helper.userPhoto , CalmerixApplication.userImagesLoader);
        }
        else
        {
            helper.userPhoto.setImageResource(R.drawable.placeholder_user_big);
        }

        // Positions are 0-based, so the first row shows "1" and the tenth shows "10".
        helper.userPosition.setText(String.valueOf(position + 1));
        helper.userName.setText(user.getFirstName() + " " + user.getLastName());
        // getGameStatus() must be non-null.
        helper.userLevel.setText(String.format(mContext.getString(R.string.user_level), user.getGameStatus().getLevel()));

        // compareTo returning 0 means the two IDs are equal strings; INVISIBLE hides the button
        // but keeps its space, so row layouts stay aligned.
        if(user.getUserID().compareTo(this.mCurrentUserId) == 0) //its me
        {
            helper.addButton.setVisibility(View.INVISIBLE);
        }
        else
        {
            helper.addButton.setVisibility(View.VISIBLE);

            // Set in both branches because a recycled row may still show the selected state of the
            // user it last held.
            if(user.getAmIFollowing())
            {
                helper.addButton.setSelected(true);
            }
            else{
                helper.addButton.setSelected(false);
            }

            // A new listener is attached on every bind so it captures this row's user, position
            // and helper rather than those of an earlier use of the row.
            helper.addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Only when the check passes does anything change; otherwise the
                    // error_internet_message text is passed to the check.
                    if (TPNetworkUtils.checkInternetConnectionToast(mContext, true, mContext.getString(R.string.error_internet_message)))
                    {
                        // The flag, the button state and the callback change together in this
                        // order: for example a followed user is set to false, deselected and then
                        // passed to unfollowUser.
                        if(user.getAmIFollowing())
                        {
                            mLista.get(position).setAmIFollowing(false);
                            helper.addButton.setSelected(false);
                            callback.unfollowUser(user);
                        }else{
                            mLista.get(position).setAmIFollowing(true);
                            helper.addButton.setSelected(true);
                            callback.followUser(user);
                        }
                    }
                }
            });
        }


        return view;
    }

    /**
     * Row holder stored as the view tag so getView can skip findViewById on recycled rows.
     */
    private class ViewHelper
    {
        public TPFontableTextView									userPosition;
        public TPFontableTextView									userName;
        public TPFontableTextView									userLevel;
        public ImageView											userPhoto;
        private ImageView addButton;
    }
}
