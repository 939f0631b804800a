package com.sromku.simple.fb;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnLogoutListener;
import com.sromku.simple.fb.listeners.OnNewPermissionsListener;
import com.sromku.simple.fb.listeners.OnProfileListener;

/**
 * Stand-in for Simple Facebook's SimpleFacebook: Facebook sign-in that is never available, so the user is
 * never logged in. Requests that need a session report their failure to the listener on the main thread.
 * Not the library's code.
 */
public class SimpleFacebook {

	private static final String NOT_LOGGED = "Not logged in: Facebook sign-in is not available";

	private final Handler main = new Handler(Looper.getMainLooper());

	private SimpleFacebook() {
	}

	public static SimpleFacebook getInstance(Activity activity) {
		return new SimpleFacebook();
	}

	public boolean isLogin() {
		return false;
	}

	public AccessToken getAccessToken() {
		return null;
	}

	public boolean isAllPermissionsGranted() {
		return false;
	}

	public void login(final OnLoginListener listener) {
		main.post(new Runnable() {
			@Override
			public void run() {
				listener.onFail(NOT_LOGGED);
			}
		});
	}

	public void logout(OnLogoutListener listener) {
		if (listener != null) {
			listener.onLogout();
		}
	}

	public void getProfile(final OnProfileListener listener) {
		main.post(new Runnable() {
			@Override
			public void run() {
				listener.onFail(NOT_LOGGED);
			}
		});
	}

	public void requestNewPermissions(Permission[] permissions, final OnNewPermissionsListener listener) {
		main.post(new Runnable() {
			@Override
			public void run() {
				listener.onFail(NOT_LOGGED);
			}
		});
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// No Facebook activity is ever started, so no result is ours.
	}
}
