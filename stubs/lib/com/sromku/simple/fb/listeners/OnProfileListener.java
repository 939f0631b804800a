package com.sromku.simple.fb.listeners;

import com.facebook.Profile;

/**
 * Stand-in for Simple Facebook's OnProfileListener. Not the library's code.
 */
public interface OnProfileListener {
	void onComplete(Profile profile);

	void onFail(String reason);
}
