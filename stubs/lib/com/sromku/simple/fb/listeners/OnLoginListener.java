package com.sromku.simple.fb.listeners;

/**
 * Stand-in for Simple Facebook's OnLoginListener. Not the library's code.
 */
public interface OnLoginListener {
	void onLogin(String accessToken);

	void onFail(String reason);
}
