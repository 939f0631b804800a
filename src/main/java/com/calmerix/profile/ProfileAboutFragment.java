/*
 * Shows the current profile user's biography in one text view that ButterKnife binds after the
 * layout is inflated. Binding must come before initView, since tvAbout stays null until bind runs,
 * and the host activity must be a ProfileActivity.
 */
package com.calmerix.profile;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.calmerix.R;

public class ProfileAboutFragment extends Fragment {
    View mRootView;

    ProfileActivity mActivity;

    @Bind(R.id.tvAbout) TextView tvAbout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_profile_about, container, false);
        mActivity = (ProfileActivity) getActivity();

        ButterKnife.bind(this, mRootView);

        initView();

        return mRootView;
    }

    public void initView() {
        tvAbout.setText(mActivity.getCurrentUser().getBiography());
    }
}
