/*
 * Binds each User in a replaceable list to a row from a fixed layout showing profile photo, full
 * name and level, reusing recycled rows through a ViewHelper tag.
 */
package com.calmerix.search;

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
import pt.fenvenor.views.TPFontableTextView;

public class SearchUserAdapter extends ArrayAdapter<User> {
	private int mResource;
	private Activity mContext;

	private List<User> mLista;
	private UserListInterface callback;

	public SearchUserAdapter(Activity context, int resource, List<User> objects) {
		super(context, resource, objects);
		mContext = context;
		mResource = resource;
		mLista = objects;
	}

	/**
	 * Replaces the backing list without notifying observers; the caller must refresh the list view
	 * for the new users to show.
	 */
	public void setUsers(List<User> users) {
		mLista = users;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return mLista == null ? 0 : mLista.size();
	}

	@Override
	public User getItem(int index) {
		return mLista.get(index);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View resizedView = convertView;
		final User user = mLista.get(position);

		// Inflation and child lookups happen only for fresh views; recycled ones reuse the helper
		// stored in their tag.
		if (resizedView == null) {
			final ViewHelper helper = new ViewHelper();

			LayoutInflater inflater = mContext.getLayoutInflater();
			resizedView = inflater.inflate(R.layout.search_users_list_item, parent, false);
			
			helper.userName = (TPFontableTextView) resizedView.findViewById(R.id.user_name);
			helper.userLevel = (TPFontableTextView) resizedView.findViewById(R.id.user_level);
			helper.userPhoto = (ImageView) resizedView.findViewById(R.id.user_photo);
			
			resizedView.setTag(helper);
		}

		ViewHelper helper = (ViewHelper) resizedView.getTag();
		
		TPImageService.imageLoader.displayImage(Utils.getMyImage(mContext, user.getImages().getProfileImage()),
				helper.userPhoto, CalmerixApplication.userImagesLoader);
		
		// Joins first and last name with a single space; a null part appears as the text "null"
		// through string concatenation.
		helper.userName.setText(user.getFirstName() + " " + user.getLastName());
		
		// The level is inserted into the user_level string resource with String.format, so that
		// resource must hold one placeholder matching the level's type.
		helper.userLevel.setText(String.format(mContext.getString(R.string.user_level), user.getGameStatus().getLevel()));
		
		return resizedView;
	}
	
	/**
	 * Declares follow and unfollow requests for a user, for a caller to implement.
	 */
	public interface UserListInterface {
		public void followUser(User user);
		public void unfollowUser(User user);
	}
	
	private class ViewHelper {
		public TPFontableTextView userName, userLevel;
		public ImageView userPhoto;
	}

}
