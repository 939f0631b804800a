package com.calmerix.intro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.calmerix.R;
import com.calmerix.CalmerixApplication;
import com.calmerix.database.User;
import com.calmerix.database.UserToken;
import com.calmerix.discovery.DiscoveryActivity;
import com.calmerix.services.AppWebServiceCallback;
import com.calmerix.services.AppWebServiceRequester;
import com.calmerix.tools.Utils;

import java.util.Locale;

import pt.fenvenor.views.TPFontableEditText;

// Extends from Fragment
public class SignUpFragment extends Fragment
{

	// Callback variables
	// ------------------

	// Client credentials token callback
	private AppWebServiceCallback credentialsCallback = new AppWebServiceCallback()
	{

		@Override
		public void onProgress(float progress, Object tag)
		{
			// Not used
		}

		// Runs after the client-credentials request. The first element of the result array is
		// taken as a UserToken, stored as the only token, and then used to create the account.
		@Override
		public <T> void onSucess(Object result, Object tag)
		{

			// Prevent from being called after detached from activity
			if (mActivity != null)
			{
				// Save this data in database
				final UserToken t = (UserToken) ((Object[]) result)[0];
				// The flag is cleared because this token comes from the email sign-up flow, not
				// from a Facebook login.
				t.setFacebookLogin(false);

				try
				{
					// Clearing the set before adding keeps exactly one stored token, so later
					// requests read this one.
					CalmerixApplication.databaseBinder.userTokenSet.removeAll();
					CalmerixApplication.databaseBinder.userTokenSet.add(t);
					CalmerixApplication.databaseBinder.userTokenSet.save();

					// Prevent from being called after detached from activity
					if (mActivity != null)
					{
						// The name is sent untrimmed, while the email and password are trimmed.
						String name = userNames.getText().toString();
						String email = userEmail.getText().toString().trim();
						String password = userPassword.getText().toString().trim();

						// This is the second step of the chain: credentials, then create user,
						// then user info. String concatenation turns a null mReferral into the
						// text "null".
						AppWebServiceRequester.startRequest(mActivity, 2, 2, createUserCallback, null,
								new Pair<String,String>("access_token",t.getAccessToken()),
								new Pair<String,String>("email",email),
								new Pair<String,String>("password",password),
								new Pair<String,String>("name",name),
								new Pair<String,String>("lang",getString(R.string.lang)),
								new Pair<String,String>("referralCode", "" + mActivity.mReferral),
								new Pair<String,String>("origin",Locale.getDefault().getCountry()));
					}

				}
				catch (Exception e)
				{
					Log.e("Calmerix Error", "postLoginCallback : " + e.getMessage());
					Toast.makeText(mActivity, e.getMessage(), Toast.LENGTH_SHORT).show();
					hideLoadingView();
				}

			}

		}

		// The server message is shown and the loading view hidden, so the sign-up button is
		// reachable again.
		@Override
		public void onFailure(int statusCode, String message, Object tag)
		{

			if (mActivity != null)
			{
				// Notify user
				Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();

				hideLoadingView();
			}
		}

	};

	// Create user callback (on Sign up button press)
	private AppWebServiceCallback createUserCallback = new AppWebServiceCallback()
	{

		@Override
		public void onProgress(float progress, Object tag)
		{
			// Not used
		}

		// Runs after the account is created. The returned token replaces the credentials token,
		// and the profile is fetched with it.
		@Override
		public <T> void onSucess(Object result, Object tag)
		{

			// Prevent from being called after detached from activity
			if (mActivity != null)
			{
				// Save this data in database
				final UserToken t = (UserToken) ((Object[]) result)[0];
				t.setFacebookLogin(false);

				try
				{
					CalmerixApplication.databaseBinder.userTokenSet.removeAll();
					CalmerixApplication.databaseBinder.userTokenSet.add(t);
					CalmerixApplication.databaseBinder.userTokenSet.save();
					// Also where the app reads the signed-in user's token (getCalmerixCredentials).
					CalmerixApplication.me.saveCalmerixCredentials(t);

					// image_size comes from the screen density, so the server returns images sized
					// for this device.
					AppWebServiceRequester.startRequest(mActivity, 3, 0, getUserInfo, null,
                            new Pair<>("access_token", t.getAccessToken()),
                            new Pair<>("fields", "images,email,birth,gender,wallet,biography,game_status,genres,slots,followers,following"),
							new Pair<String,String>("lang",getString(R.string.lang)),
							new Pair<>("image_size", Utils.getMyDensity(mActivity)));

				}
				catch (Exception e)
				{
					Log.e("Calmerix Error", "getUserInfo : " + e.getMessage());
					Toast.makeText(mActivity, e.getMessage(), Toast.LENGTH_SHORT).show();
					hideLoadingView();
				}

			}

		}

		// Stored tokens are dropped so no token from an unfinished sign-up stays saved. This runs
		// even after detach.
		@Override
		public void onFailure(int statusCode, String message, Object tag)
		{

			try
			{
				CalmerixApplication.databaseBinder.userTokenSet.removeAll();
			}
			catch (Exception e)
			{
				Log.e("Calmerix Error", "postLoginCallback : " + e.getMessage());
			}

			if (mActivity != null)
			{
				// Notify user
				Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();

				hideLoadingView();
			}
		}

	};
	
	// Get user info callback
	private AppWebServiceCallback getUserInfo = new AppWebServiceCallback()
	{

		@Override
		public void onProgress(float progress, Object tag)
		{
			// Not used
		}

		// The user is saved before the attach check, so the database is updated even if the
		// fragment has gone.
		@Override
		public <T> void onSucess(Object result, Object tag)
		{

			final User userCalmerix = ((User) ((Object[]) result)[0]);
	
			try
			{
				CalmerixApplication.databaseBinder.userSet.removeAll();
				CalmerixApplication.databaseBinder.userSet.add(userCalmerix);
				CalmerixApplication.databaseBinder.userSet.save();
				CalmerixApplication.me.saveMe(userCalmerix);

				// Prevent from being called after detached from activity
				if (mActivity != null)
				{
					// A level above 1 skips the rest of the intro. A null game status throws here,
					// and the error is shown and the loading view hidden.
					if(userCalmerix.getGameStatus().getLevel() > 1){
						//User already in game -> goto discover activity!
						Intent goToDiscover = new Intent(mActivity,DiscoveryActivity.class);
						mActivity.startActivity(goToDiscover);
						// finish() removes the intro activity from the back stack.
						mActivity.finish();
					} else {
						mActivity.openFragment(4, true);
					}
				}
			
			}
			catch (Exception e)
			{
				Log.e("Calmerix Error", "getUserInfo : " + e.getMessage());
				if (mActivity != null)
				{
					Toast.makeText(mActivity, e.getMessage(), Toast.LENGTH_SHORT).show();
					hideLoadingView();
				}
			}
			
		}

		// Only the token set is cleared here. A user saved earlier stays in the database.
		@Override
		public void onFailure(int statusCode, String message, Object tag)
		{
			
			try
			{
				CalmerixApplication.databaseBinder.userTokenSet.removeAll();
			}
			catch (Exception e)
			{
				Log.e("Calmerix Error", "postLoginCallback : " + e.getMessage());
			}

			if (mActivity != null)
			{
				// Notify user
				Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();

				hideLoadingView();
			}
		}

	};

	// Class variables
	// ---------------

	private IntroActivity           mActivity;          // Parent activity
	/**
	 * This is set in onCreateView and read by initView, so initView must run after it.
	 */
	private View                    mRootView;          // Fragment's root view
	private RelativeLayout          mSignUpButton;       // Sign up button
	private ImageView               logoCalmerix;        
	private TPFontableEditText		userNames;
	private TPFontableEditText		userEmail;
	private TPFontableEditText		userPassword;
	private RelativeLayout			mLoadingView;		// View to be shown in sign up events

	// Function called when Sign up button is pressed
	private View.OnClickListener signUpClick = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			// Hide the soft keyboard
			
			InputMethodManager imm = (InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Each input may hold focus, so the keyboard is hidden through every input's window
			// token.
			imm.hideSoftInputFromWindow(userNames.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(userEmail.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(userPassword.getWindowToken(), 0);

			// Shows loading view 
			showLoadingView();

			// This is the first step. It gets a client-credentials token that is needed before the
			// account can be created.
			AppWebServiceRequester.startRequest(mActivity, 1, 2, credentialsCallback, null, 
					new Pair<String,String>("grant_type", "client_credentials"),
					new Pair<String,String>("client_id","YOUR_CLIENT_ID"),
					new Pair<String,String>("client_secret","YOUR_CLIENT_SECRET"),
					new Pair<String,String>("lang",getString(R.string.lang)));
		}

	};

	// Override methods
	// ----------------

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// attachToRoot is false because the fragment manager adds the view to the container
		// itself.
		mRootView       = inflater.inflate(R.layout.fragment_signup, container, false);

		return mRootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		// The views are looked up here, after onCreateView has set mRootView.
		super.onActivityCreated(savedInstanceState);

		// Get references to xml views
		initView();

		// Set views content
		setContent();
	}

	@Override
	public void onAttach(Activity activity) 
	{
		super.onAttach(activity);

		// Save parent activity reference
		mActivity = (IntroActivity) activity;
	}

	/**
	 * Callbacks arriving after detach see a null mActivity and skip their UI work.
	 */
	@Override
	public void onDetach()
	{
		super.onDetach();
		// Release parent activity reference
		mActivity = null;
	}

	// Class methods
	// -------------

	// Get references to xml views
	private void initView()
	{
		userNames = (TPFontableEditText) mRootView.findViewById(R.id.fragment_signup_first_last_name_input);
		userEmail = (TPFontableEditText) mRootView.findViewById(R.id.fragment_signup_email_input);
		userPassword = (TPFontableEditText) mRootView.findViewById(R.id.fragment_signup_password_input);
		mSignUpButton       = (RelativeLayout) mRootView.findViewById(R.id.fragment_signup_signup_button);
		logoCalmerix         = (ImageView) mRootView.findViewById(R.id.fragment_signup_calmerix_logo);
		mLoadingView		= (RelativeLayout) mRootView.findViewById(R.id.fragment_signup_loading_view);
	}

	// Set views text specific properties
	private void setContent()
	{
		// Sign up button properties
		mSignUpButton.setOnClickListener(signUpClick);
	}

	// Loading indicator animations functions
	// --------------------------------------

	// Shows loading view
	private void showLoadingView()
	{
		// The rotation repeats without end. hideLoadingView only hides the view and does not
		// cancel the animation.
		ImageView loadingImage = (ImageView) mLoadingView.findViewById(R.id.loading_image);
		Animation a = AnimationUtils.loadAnimation(mActivity,R.anim.rotation);
		a.setRepeatCount(Animation.INFINITE);
		loadingImage.startAnimation(a);

		mLoadingView.setVisibility(View.VISIBLE);
	}

	// Hides loading view
	private void hideLoadingView()
	{
		mLoadingView.setVisibility(View.GONE);
	}
}
