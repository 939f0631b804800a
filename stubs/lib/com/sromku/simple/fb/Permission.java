package com.sromku.simple.fb;

/**
 * Stand-in for Simple Facebook's Permission: the Facebook permissions an app may ask for. Not the
 * library's code.
 */
public enum Permission {
	PUBLIC_PROFILE, EMAIL, USER_FRIENDS
}
