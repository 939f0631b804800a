/*
 * Renders a list of users as rows showing a profile photo, full name and game level, plus a follow
 * toggle button. Each row's views are found once and kept in a holder on the row's tag, so
 * recycled rows skip the lookups. A tap on the toggle first checks connectivity. If online, it
 * flips the user's following flag in the shared list and the button's selected state. It then
 * hands the user to a ProfileUserListInterface callback, which does the actual follow or unfollow
 * work. The toggle is hidden on the row of the signed-in user.
 */
package com.calmerix.profile;

import android.app.Activity;
import android.view.LayoutInflater;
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

public class ProfileUserListAdapter extends ArrayAdapter<User> {

	private Activity mContext;

	private int mResource;

	private List<User> mLista;

	/**
	 * Read once in the constructor from the application's current user, so a current user must be
	 * set before the adapter is built; each row's ID is compared against it in getView.
	 */
	private String mCurrentUserId;

	private ProfileUserListInterface callback;

	public ProfileUserListAdapter(Activity context, int layoutResourceId, List<User> objects, ProfileUserListInterface callback) {
		super(context, layoutResourceId, objects);
		mContext = context;
		mResource = layoutResourceId;
		// mLista is the same list object the caller passed in, so follow-flag changes made in
		// getView are visible to whoever else holds that list.
		mLista = objects;
		this.callback = callback;
		mCurrentUserId = CalmerixApplication.getCurrentUser().getUserID();
	}

	@Override
	public int getCount() {
		return mLista.size();
	}

	@Override
	public User getItem(int index) {
		return mLista.get(index);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View view = convertView;
		final User user = mLista.get(position);

		// Only a fresh row is inflated and wired to its holder; a recycled convertView already
		// carries its holder in its tag.
		if (view == null) {
			ViewHelper helper = new ViewHelper();
			LayoutInflater li = mContext.getLayoutInflater();
			view = li.inflate(R.layout.users_list_item, parent, false);
			helper.userPosition = (TPFontableTextView) view.findViewById(R.id.user_position);
			helper.userName = (TPFontableTextView) view.findViewById(R.id.user_name);
			helper.userLevel = (TPFontableTextView) view.findViewById(R.id.user_level);
			helper.addButton = (ImageView) view.findViewById(R.id.user_add_btn);
			helper.userPhoto = (ImageView) view.findViewById(R.id.user_photo);
			view.setTag(helper);
		}
		final ViewHelper helper = (ViewHelper) view.getTag();

		TPImageService.imageLoader.displayImage(Utils.getMyImage(mContext, user.getImages().getProfileImage()), helper.userPhoto,
				CalmerixApplication.userImagesLoader);
		// The position label is hidden on every row of this list.
		helper.userPosition.setVisibility(View.GONE);
		helper.userName.setText(user.getFirstName() + " " + user.getLastName());
		helper.userLevel.setText(String.format(mContext.getString(R.string.user_level), user.getGameStatus().getLevel()));
		// A zero compareTo result marks the signed-in user's own row. Its button is made
		// INVISIBLE, which keeps its space in the layout, rather than GONE.
		if (user.getUserID().compareTo(mCurrentUserId) == 0) {
			helper.addButton.setVisibility(View.INVISIBLE);
		} else {
			helper.addButton.setVisibility(View.VISIBLE);
			// The selected state mirrors the following flag, so the button's drawable shows
			// whether this user is already followed.
			if (user.getAmIFollowing()) {
				helper.addButton.setSelected(true);
			} else {
				helper.addButton.setSelected(false);
			}
			// The listener is set again on every bind because rows are recycled; it captures this
			// row's user, position and holder.
			helper.addButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// When there is no connection, neither the flag, the button nor the callback
					// is touched.
					boolean hasInternetConnection = TPNetworkUtils.checkInternetConnectionToast(mContext, true,
							mContext.getString(R.string.error_internet_message));
					if (hasInternetConnection) {
						// The flag and button are flipped before the callback runs, so the row
						// shows the new state right away.
						if (user.getAmIFollowing()) {
							mLista.get(position).setAmIFollowing(false);
							helper.addButton.setSelected(false);
							callback.unfollowUser(user);
						} else {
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
	 * Row view holder stored with setTag on each inflated row.
	 */
	private class ViewHelper {
		public TPFontableTextView userPosition;
		public TPFontableTextView userName;
		public TPFontableTextView userLevel;
		public ImageView userPhoto;
		private ImageView addButton;
	}

	/**
	 * Implemented by the host screen; it receives the tapped user after that user's flag has
	 * already been flipped.
	 */
	public interface ProfileUserListInterface {

		void followUser(User user);

		void unfollowUser(User user);
	}

}
