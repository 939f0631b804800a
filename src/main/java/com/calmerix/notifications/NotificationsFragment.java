package com.calmerix.notifications;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.calmerix.R;
import com.calmerix.CalmerixApplication;
import com.calmerix.tools.Utils;
import com.calmerix.util.TLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists the user's notifications from a Firebase Database path and marks unread ones read through
 * the API.
 */
public class NotificationsFragment extends Fragment {

    private NotificationsActivity mActivity;
    private RecyclerView list;
    private RelativeLayout mRootView;
    private DatabaseReference mDatabase;
    private CustomArrayAdapter mAdapter;
    private LinearLayoutManager layoutManager ;
    private View errorLayout;

    View vLoading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.mRootView = (RelativeLayout) inflater.inflate(R.layout.fragment_notifications, container, false);
        this.list = (RecyclerView) mRootView.findViewById(R.id.fragment_notifications_list);

        // The cast requires the host to be NotificationsActivity, since the listener uses its api
        // field.
        this.mActivity = (NotificationsActivity)getActivity();

        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        layoutManager = new LinearLayoutManager(this.getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        list.setLayoutManager(layoutManager);
        initView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach. The listener checks isAdded before it touches mActivity.
        mActivity=null;
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) mActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated against the root for layout params but added by hand below. It stays hidden
        // until showErrorScreen.
        errorLayout = inflater.inflate(R.layout.page_error_layout, mRootView, false);
        ((ImageView)errorLayout.findViewById(R.id.page_error_layout_image)).setImageResource(R.drawable.error_net);
        ((TextView)errorLayout.findViewById(R.id.page_error_layout_title)).setText(getString(R.string.error_internet_title));
        ((TextView)errorLayout.findViewById(R.id.page_error_layout_message)).setText(getString(R.string.error_internet_message));
        errorLayout.setVisibility(View.GONE);

        mRootView.addView(errorLayout);

        vLoading = mRootView.findViewById(R.id.vLoading);
        showLoadingView();

        // The path is the MD5 of the user id plus "/notifications". It needs a signed-in user in
        // CalmerixApplication.me.
        String userIdMd5 = Utils.MD5(CalmerixApplication.me.getUser().getUserID());
        mDatabase = FirebaseDatabase.getInstance().getReference(userIdMd5 + "/notifications");
        TLog.d(mActivity, mDatabase.getDatabase().getReference().toString());

        // The value listener fires with the current data and again on every change, each time with
        // all children.
        mDatabase.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Callbacks can arrive after the fragment left its activity, and getString and
                // mActivity need it attached.
                if (isAdded()) {

                    hideLoadingView();
                    // Every call brings all children: the rows shown go first, so none is listed twice.
                    while (mAdapter != null && mAdapter.getItemCount() > 0) mAdapter.removeItem(0);

                    for (DataSnapshot dataSnap : dataSnapshot.getChildren()) {
                        HashMap<String, Object> mData = (HashMap<String, Object>) dataSnap.getValue();

                        // A missing field, a wrong type or a short link_mobile throws here and
                        // skips only this notification.
                        try {
                            String body = mData.get("body").toString();
                            String published = mData.get("published").toString();
                            String type = mData.get("type").toString();
                            String id = mData.get("id").toString();
                            // A missing unread field unboxes null in the check below, so the item
                            // is skipped.
                            Boolean unread = (Boolean)mData.get("unread");

                            // Marking read is fire and forget: responses and failures are both
                            // ignored.
                            if(unread) {
                                HashMap<String, String> params = new HashMap<String, String>();
                                params.put("notificationId", id);

                                mActivity.api.markRead(params).enqueue(new Callback<Void>() {
                                    @Override
                                    public void onResponse(Call<Void> call, Response<Void> response) {

                                    }

                                    @Override
                                    public void onFailure(Call<Void> call, Throwable t) {

                                    }
                                });
                            }


                            HashMap<String, Object> actorObject = (HashMap<String, Object>) mData.get("actor");
                            HashMap<String, Object> imageObject = (HashMap<String, Object>) actorObject.get("image");
                            String imageUrl = imageObject.get("url").toString();

                            String key = null;
                            String value = null;
                            String extra1 = null;
                            String extra2 = null;

                            if (mData.containsKey("link_mobile")) {
                                HashMap<String, Object> linkObject = (HashMap<String, Object>) mData.get("link_mobile");
                                // Values are taken by map iteration order, not by name: the first
                                // is key, the second is value, then up to two extras. Fewer than
                                // two values throws.
                                Iterator<Object> iterList = linkObject.values().iterator();
                                key = iterList.next().toString();
                                value = iterList.next().toString();

                                if(iterList.hasNext()) {
                                    extra1 = iterList.next().toString();

                                    if(iterList.hasNext()){
                                        extra2 = iterList.next().toString();
                                    }
                                }
                            }

                            ListItemObject item = new ListItemObject(body, published, type, imageUrl, key, value, extra1, extra2);

                            // The first parsed item creates the adapter. Later items are inserted
                            // at the top, index 0.
                            if (mAdapter == null) {
                                ArrayList<ListItemObject> data = new ArrayList<ListItemObject>();
                                data.add(item);
                                mAdapter = new CustomArrayAdapter(getActivity(), R.layout.notifications_row, data);
                                list.setAdapter(mAdapter);
                            } else {
                                mAdapter.addItem(0, item);
                                // Scrolls to the top only when the first row was fully visible, so
                                // a user already at the top sees the new item and a scrolled list
                                // is left alone.
                                int firstVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                                if (firstVisibleItemPosition == 0) {
                                    list.scrollToPosition(0);
                                }
                            }

                        } catch (Exception e) {}
                    }

                    // Shows the empty state when no notification parsed, including when the path
                    // has no children, and hides it once rows are shown.
                    if(mAdapter == null || mAdapter.getItemCount() == 0){
                        showErrorScreen(R.drawable.no_content_notifications,
                                getString(R.string.empty_notifications_title),
                                getString(R.string.empty_notifications_message));
                    } else {
                        hideErrorScreen();
                    }
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Show an error screen with a image resource and error text/message
     * @param ImageResource Resource image to show
     * @param errorTitle Title error
     * @param errorMessage Error description
     */
    private void showErrorScreen(int ImageResource, String errorTitle, String errorMessage){
        ((ImageView)errorLayout.findViewById(R.id.page_error_layout_image)).setImageResource(ImageResource);

        // An empty or null title or message hides that view instead of showing blank text.
        if (TextUtils.isEmpty(errorTitle))
            errorLayout.findViewById(R.id.page_error_layout_title).setVisibility(View.GONE);
        else {
            errorLayout.findViewById(R.id.page_error_layout_title).setVisibility(View.VISIBLE);
            ((TextView)errorLayout.findViewById(R.id.page_error_layout_title)).setText(errorTitle);
        }
        if (TextUtils.isEmpty(errorMessage))
            errorLayout.findViewById(R.id.page_error_layout_message).setVisibility(View.GONE);
        else{
            errorLayout.findViewById(R.id.page_error_layout_message).setVisibility(View.VISIBLE);
            ((TextView)errorLayout.findViewById(R.id.page_error_layout_message)).setText(errorMessage);
        }

        // Show error layout
        errorLayout.setVisibility(View.VISIBLE);
        YoYo.with(Techniques.FadeInUp)
                .duration(500)
                .interpolate(new DecelerateInterpolator())
                .playOn(errorLayout);
    }

    /**
     * Hiding Error Screen
     */
    private void hideErrorScreen(){
        errorLayout.setVisibility(View.GONE);
    }

    public void showLoadingView() {
        vLoading.setVisibility(View.VISIBLE);
    }

    public void hideLoadingView() {
        vLoading.setVisibility(View.GONE);
    }
}
