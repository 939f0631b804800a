/*
 * Offers two ways on from the intro's notifications step to the jingle. Enable asks for the
 * phone-state permission, and Skip moves on at once. next replaces the fragment through
 * IntroActivity.openFragment without adding to the back stack, so this fragment must be hosted by
 * an IntroActivity.
 */
package com.calmerix.intro;

import android.Manifest;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calmerix.R;

/**
 * The intro's notifications step, shown over the genres: it asks for the permission that pauses
 * the music during calls, then goes on to the jingle.
 */
public class SetUpNotificationsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_setup_notifications, container, false);
        v.findViewById(R.id.bEnable).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 201);
            }
        });
        v.findViewById(R.id.bSkip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                next();
            }
        });
        return v;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request code and the grant results are not read here, so the intro advances whether
        // permission was granted or denied.
        next();
    }

    private void next() {
        ((IntroActivity) getActivity()).openFragment(IntroActivity.FRAGMENT_JINGLE, false);
    }
}
