/*
 * Binds User objects to rows of R.layout.users_list_item, showing rank, photo, full name, level
 * and a follow toggle. getView reuses recycled rows through a ViewHelper kept in the row tag.
 * Tapping the toggle flips the user's following flag and the button's selected state, then reports
 * the change through UserListInterface. The toggle is hidden on the current user's own row, and
 * that user's id is read once, at construction.
 */
package com.calmerix.player;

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
import pt.fenvenor.views.TPFontableTextView;

public class UserListAdapter extends ArrayAdapter<User>{

	private Activity mContext;
	private int mResource;
	private List<User> mLista;
	private String mCurrentUserId;
	private UserListInterface callback;
	
	public UserListAdapter(Activity context, int layoutResourceId, List<User> objects, UserListInterface callback) {

		super(context, layoutResourceId,objects);
		mContext=context;
		mResource=layoutResourceId;
		mLista=objects;
		this.callback = callback;
		// This is read once, so the own-row check in getView uses the user who was current when
		// the adapter was built; getCurrentUser() must return a user here.
		mCurrentUserId = CalmerixApplication.getCurrentUser().getUserID();
	}

	@Override
	public int getCount(){
		return mLista.size();
	}

	@Override
	public User getItem(int position) {
		return mLista.get(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View row = convertView;
		ViewHelper vh;

		final User user = mLista.get(position);

		if(row == null){
			vh = new ViewHelper();
			row = mContext.getLayoutInflater().inflate(R.layout.users_list_item, parent, false);

			vh.userName = (TPFontableTextView) row.findViewById(R.id.user_name);
			vh.userLevel = (TPFontableTextView) row.findViewById(R.id.user_level);
			vh.userPosition = (TPFontableTextView) row.findViewById(R.id.user_position);
			vh.addButton = (ImageView) row.findViewById(R.id.user_add_btn);
			vh.userPhoto = (ImageView) row.findViewById(R.id.user_photo);
			
			row.setTag(vh);
		}
		
		final ViewHelper helper = vh = (ViewHelper) row.getTag();
		
		// The rank is one-based: position 0 shows "1".
		vh.userPosition.setText(String.valueOf(position+1));
		TPImageService.imageLoader.displayImage(Utils.getMyImage(mContext, user.getImages().getProfileImage()), vh.userPhoto, CalmerixApplication.userImagesLoader);
		vh.userName.setText(user.getFirstName()+" "+user.getLastName());
		// R.string.user_level is a format string, filled with the user's level.
		vh.userLevel.setText(String.format(mContext.getString(R.string.user_level), user.getGameStatus().getLevel()));
		
		// The selected state mirrors getAmIFollowing() and is set in both cases, so a recycled row
		// does not keep another user's state.
		if(user.getAmIFollowing())
			vh.addButton.setSelected(true);
		else
			vh.addButton.setSelected(false);
		// compareTo returns 0 only for equal strings, so this matches the current user's own row,
		// which gets no toggle.
		if(user.getUserID().compareTo(mCurrentUserId) == 0){
			vh.addButton.setVisibility(View.GONE);
		}
		else {
			vh.addButton.setVisibility(View.VISIBLE);
			vh.addButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// The flag is read at tap time, so repeated taps alternate between unfollow
					// and follow; the model and the button change before the callback runs.
					if(user.getAmIFollowing()){
						
						mLista.get(position).setAmIFollowing(false);
						helper.addButton.setSelected(false);
						callback.unfollowUser(user);
					} else{
						
						mLista.get(position).setAmIFollowing(true);
						helper.addButton.setSelected(true);
						callback.followUser(user);
					}
					
				}
			});
		}
		return row;
	}

	public interface UserListInterface{
		public void unfollowUser(User u);
		public void followUser(User u);
	}

	private class ViewHelper {

		public TPFontableTextView userPosition;
		public TPFontableTextView userName;
		public TPFontableTextView userLevel;
		private ImageView addButton;
		public ImageView userPhoto;

	}
}
