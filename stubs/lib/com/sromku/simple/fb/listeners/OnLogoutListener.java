package com.sromku.simple.fb.listeners;

/**
 * Stand-in for Simple Facebook's OnLogoutListener. Not the library's code.
 */
public interface OnLogoutListener {
	void onLogout();
}
