package com.calmerix.login;

import android.support.v4.app.Fragment;

/**
 * The Facebook friends invite screen; its class names the invite log lines of CalmerixDialog.
 */
public class FacebookInviteFragment extends Fragment {
}
