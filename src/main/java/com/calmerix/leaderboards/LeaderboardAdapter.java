/*
 * Binds a list of User objects to leaderboard rows, inflating a row layout only when no recycled
 * view is offered and caching its child views in a ViewHelper stored as the view's tag. Each bind
 * fills name, level, avatar, position and score, shows the checker only on the signed-in user's
 * row and the header only on row 0, and passes taps on the row container to the IUserList
 * callback.
 */
package com.calmerix.leaderboards;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmerix.R;
import com.calmerix.CalmerixApplication;
import com.calmerix.database.User;
import com.calmerix.tools.Utils;

import java.util.List;

import pt.fenvenor.application.TPImageService;

public class LeaderboardAdapter extends ArrayAdapter {

	IUserList mCallback;
	private int mResource = R.layout.row_leaderboards;
	private Activity mContext;
	@SuppressWarnings({ "unused" })
	private String mCurrentUserId;
	private List<User> mLista;

	/**
	 * Holds the child views found once per inflated row, so rebinding a recycled row skips the
	 * findViewById lookups.
	 */
	private class ViewHelper {
		ImageView ivAvatar;
		TextView tvName, tvLevel, tvPosition, tvScore;
		View vChecker, vHeader, vContainer;
	}

	public interface IUserList {
		public void openUser(User u);
	}

	/**
	 * Requires CalmerixApplication.getCurrentUser() to return a user, since its id is read here.
	 */
	public LeaderboardAdapter(Activity context, List<User> objects,
			IUserList mCallback) {
		super(context, R.layout.row_leaderboards, objects);
		this.mContext = context;
		this.mLista = objects;

		this.mCurrentUserId = CalmerixApplication.getCurrentUser().getUserID();
		this.mCallback = mCallback;
	}

	/**
	 * Reads mLista, the same list handed to super, so users appended through ArrayAdapter.add()
	 * are counted here and returned by getItem.
	 */
	@Override
	public int getCount() {
		return mLista.size();
	}

	@Override
	public User getItem(int index) {
		return mLista.get(index);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;
		final User u = mLista.get(position);

		// Only a fresh row is inflated and tagged; a recycled convertView already carries its
		// ViewHelper from an earlier call.
		if (view == null) {

			ViewHelper helper = new ViewHelper();
			view = mContext.getLayoutInflater().inflate(mResource, parent,
					false);
			helper.tvPosition = (TextView) view.findViewById(R.id.tvPosition);
			helper.tvName = (TextView) view.findViewById(R.id.tvName);
			helper.tvLevel = (TextView) view.findViewById(R.id.tvLevel);
			helper.tvScore = (TextView) view.findViewById(R.id.tvScore);

			helper.ivAvatar = (ImageView) view.findViewById(R.id.ivAvatar);
			helper.vChecker = view.findViewById(R.id.vChecker);
			helper.vHeader = view.findViewById(R.id.rlHeader);
			helper.vContainer = view.findViewById(R.id.rlContainer);

			view.setTag(helper);
		}

		ViewHelper helper = (ViewHelper) view.getTag();
		helper.tvName.setText(u.getFullName());
		
		helper.tvLevel.setText(String.format(mContext.getString(R.string.user_level), u.getGameStatus().getLevel()));

		TPImageService.imageLoader.displayImage(
				Utils.getMyImage(mContext, u.getImages().getProfileImage()),
				helper.ivAvatar, CalmerixApplication.userImagesLoader);

		// The numeric position is joined directly to the leaderboard's string, with no separator
		// between them.
		helper.tvPosition.setText(u.getLeaderboard().getPosition()
				+ u.getLeaderboard().getString());
		// Appending an empty string turns the score into text; an int passed to setText would be
		// read as a resource id instead.
		helper.tvScore.setText(u.getLeaderboard().getScore() + "");

		// marca o usuário atual da lista
		if (u.getUserID().equals(CalmerixApplication.getCurrentUser().getUserID()))
			helper.vChecker.setVisibility(View.VISIBLE);
		else
			helper.vChecker.setVisibility(View.GONE);

		// define qual item é o header da listagem
		if (position == 0)
			helper.vHeader.setVisibility(View.VISIBLE);
		else
			helper.vHeader.setVisibility(View.GONE);

		// A new listener is set on every bind, so a recycled row opens the user it now shows
		// rather than the one it was first built for.
		helper.vContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mCallback.openUser(u);
			}
		});

		return view;
	}
}
