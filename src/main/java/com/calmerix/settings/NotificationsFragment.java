/*
 * Shows notification settings as grouped switches and sends each toggle to the server.
 * onCreateView binds the views, sets up the host's action bar and starts fetchFilter. The fetch
 * callback copies the response list into mGroupNotifications and calls drawGroups, which builds
 * one header row per group followed by one switch row per setting. Each switch carries its
 * NotificationSetting as its tag, so the one shared listener can update that setting and pass it
 * to setPreference without a lookup.
 */
package com.calmerix.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.calmerix.R;
import com.calmerix.CalmerixApplication;
import com.calmerix.database.notifications.GroupNotification;
import com.calmerix.database.notifications.NotificationSetting;
import com.calmerix.network.SimpleTask;
import com.calmerix.services.AppWebServiceRequester;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotificationsFragment extends Fragment {

    @Bind(R.id.prefContainer)
    LinearLayout llprefContainer;
    @Bind(R.id.vLoading)
    View vLoading;

    /**
     * Set from getActivity() in onCreateView. The cast requires the host to be a SettingsActivity,
     * whose api field and action bar methods are used here.
     */
    SettingsActivity mActivity;

    /**
     * Null until the first response with a body, so drawGroups must not run before that.
     */
    List<GroupNotification> mGroupNotifications;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_settings_notifications,container,false);
        mActivity = (SettingsActivity)getActivity();

        ButterKnife.bind(this,v);

        // Menu resource 0 makes the host clear its options menu rather than inflate one.
        mActivity.setActionBarMenuResource(0);

        mActivity.setActionBarTitleText(getString(R.string.notifications));

        mActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        vLoading.setVisibility(View.VISIBLE);

        fetchFilter();

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }



    public void drawGroups(){

        // Removes rows from an earlier draw, so calling this again does not duplicate them.
        llprefContainer.removeAllViews();

        for(int i=0;i<mGroupNotifications.size();i++){
            View groupNotification = mActivity.getLayoutInflater().inflate(R.layout.view_group_notification,null,false);

            // Set name
            ((TextView)groupNotification.findViewById(R.id.tvName)).setText(mGroupNotifications.get(i).getName());


            llprefContainer.addView(groupNotification);

            // j restarts at 0 for each group, so the grey stripe on odd j starts fresh per group:
            // the second, fourth and later even-numbered settings are grey, and each group's first
            // setting is plain.
            for(int j=0;j<mGroupNotifications.get(i).getSettings().size();j++) {
                View settingNotification = mActivity.getLayoutInflater().inflate(R.layout.view_setting_notification, null, false);
                NotificationSetting nt = mGroupNotifications.get(i).getSettings().get(j);
                ((TextView)settingNotification.findViewById(R.id.tvLabel)).setText(nt.getLabel());
                // set odd grey background
                if(j%2==1)
                    settingNotification.setBackgroundResource(R.color.calmerix4_grey_lightest);
                SwitchCompat mSwitch = (SwitchCompat)settingNotification.findViewById(R.id.sValue);
                // The checked state is set before the listener is attached, so filling in the
                // initial state sends no request for each row.
                mSwitch.setChecked(nt.isChecked());
                mSwitch.setTag(nt);
                mSwitch.setOnCheckedChangeListener(mOnCheckedChangeListener);

                llprefContainer.addView(settingNotification);

            }
        }
    }

    public CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The tag set in drawGroups gives back the setting behind this switch; checked becomes
            // value 1 and unchecked becomes 0 before it is sent.
            NotificationSetting nt = (NotificationSetting) buttonView.getTag();
            nt.setValue(isChecked ? 1 : 0);

            setPreference(nt);

        }
    };


    public void fetchFilter(){

        mActivity.api.getSettingsNotifications().enqueue(new Callback<List<GroupNotification>>() {
            @Override
            public void onResponse(Call<List<GroupNotification>> call, Response<List<GroupNotification>> response) {

                // unbind in onDestroyView sets vLoading to null, so a null here means the view is
                // gone and the response is dropped.
                if (vLoading == null) return;

                // A response without a body only hides the spinner and leaves the container empty.
                if (response.body() == null) {
                    vLoading.setVisibility(View.GONE);
                    return;
                }

                mGroupNotifications = new ArrayList<>();
                mGroupNotifications.addAll(response.body());

                drawGroups();

                vLoading.setVisibility(View.GONE);

            }

            @Override
            public void onFailure(Call<List<GroupNotification>> call, Throwable t) {
                // Same null check as in onResponse, because a failure can also arrive after the
                // view is destroyed.
                if (vLoading != null)
                    vLoading.setVisibility(View.GONE);
            }
        });
    }



    public void setPreference(NotificationSetting setting){

        HashMap<String,String> mParams = new HashMap<>();
        // The map holds a single entry from the setting's key to its value as text; for example,
        // value 1 is sent as "1".
        mParams.put(setting.getKey(),""+setting.getValue());

        // The path is filled into the CALMERIX_API format string. All four callbacks are empty, so
        // nothing on screen reacts to the response.
        new SimpleTask((CalmerixApplication)mActivity.getApplication(),new SimpleTask.SimpleTaskHelper() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void backgroundPreExecute() {

            }

            @Override
            public void backgroundPostExecute(int code, String result) {

            }

            @Override
            public void mainPostExecute(int code, String result) {

            }
        }, String.format(AppWebServiceRequester.CALMERIX_API, "v1.2/me/settings/notifications"),2,mParams).execute(new String[]{});
    }



}
