package com.sromku.simple.fb.listeners;

/**
 * Stand-in for Simple Facebook's OnNewPermissionsListener. Not the library's code.
 */
public interface OnNewPermissionsListener {
	void onSuccess(String accessToken);

	void onFail(String reason);
}
