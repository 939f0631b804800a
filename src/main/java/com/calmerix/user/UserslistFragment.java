/*
 * Shows a paged list of users fetched from the web service, in one of two row styles. initView
 * reads the supporters flag. fetchData requests one page from the endpoint given in the arguments,
 * and the main-thread callback merges the parsed users into mItems before setContent pushes them
 * into the adapter. The adapter is created on the first call and reused afterwards. A null entry
 * in mItems stands for the loading row added by addLoadingView during endless scrolling; it is
 * removed when the next page arrives or fails.
 */
package com.calmerix.user;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.calmerix.R;
import com.calmerix.CalmerixApplication;
import com.calmerix.database.User;
import com.calmerix.endlessutils.EndlessScroll;
import com.calmerix.main.GenericRecyclerviewFragment;
import com.calmerix.main.GenericUsersAdapter;
import com.calmerix.network.SimpleTask;
import com.calmerix.services.AppWebServiceRequester;
import com.calmerix.util.TLog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class UserslistFragment extends GenericRecyclerviewFragment<User> implements
        EndlessScroll, GenericRecyclerviewFragment.Refreshable {

   
 

    /**
     * Created lazily by setContent. Its class, TopSupportersAdapter or GenericUsersAdapter, is
     * fixed at creation by isTopSupporters and is never switched later.
     */
    GenericUsersAdapter adapter;
    boolean isTopSupporters;

  

    @Override
    public void addLoadingView() {
        // The null entry is the loading placeholder row. This assumes setContent has already
        // created the adapter.
        mItems.add(null);
        adapter.mItems = mItems;
        adapter.notifyDataSetChanged();
    }
  

    @Override
    public void initView(View v) {
        // Missing arguments mean the plain user list.
        isTopSupporters = getArguments() != null &&
                getArguments().getBoolean(UserlistActivity.EXTRA_SUPPORTERS, false);
        TLog.d(this, "is Top Supporters?: "+isTopSupporters);
    }

    @Override
    public void fetchData(int current_page) {
        HashMap<String, String> mParams = new HashMap<String, String>();
        // Top supporters also request song_profit, which TopSupportersAdapter shows in every row.
        if (isTopSupporters){
            mParams.put("fields", "images,location,am_i_following,user_stats,rankings,song_profit");
        } else {
            mParams.put("fields", "images,location,am_i_following,user_stats,rankings");
        }
        
        mParams.put("image_size", "@mdpi,@hdpi");
        mParams.put("lang", getString(R.string.lang));
        // Ten users per page. The page number comes from the endless-scroll listener.
        mParams.put("per_page", String.valueOf(10));
        mParams.put("page", current_page + "");

        // The request URL is the API base formatted with "v1.2", followed by the endpoint
        // argument.
        SimpleTask st = new SimpleTask(
                (CalmerixApplication) getActivity().getApplication(),
                new SimpleTask.SimpleTaskHelper() {
                    
                    @Override
                    public void onPreExecute() {
                    }
                    
                    @Override
                    public void backgroundPreExecute() {
                    }
                    
                    @Override
                    public void backgroundPostExecute(int code, String result) {
                         TLog.d(this, "Result de UserList Fragment("+code+"): "+result);
                    }
                    
                    @Override
                    public void mainPostExecute(int code, String result) {
                        if (code == 200) {
                            // A parse error, including a missing "data" array, is logged and
                            // handled like a failed request: onFetchDataFailure is called.
                            try {
                                // A null result, or a fragment no longer attached to an activity,
                                // ends the callback without touching the list and without calling
                                // either onFetchDataSuccess or onFetchDataFailure.
                                if (result != null && getActivity()!=null) {
                                    JSONObject json = new JSONObject(result);

                                    Gson gson = new Gson();
                                    User[] users = gson.fromJson(json.getJSONArray("data")
                                            .toString(), User[].class);
                                    // Page 1 builds a fresh list and drops any earlier rows. A
                                    // later page, say page 3, removes the first null placeholder
                                    // and appends up to ten users after the rows already shown.
                                    if (mRecyclerOnScrollListener.getCurrentPage() == 1) {
                                        mItems = new ArrayList<User>();
                                    } else {
                                        mItems.remove(null);
                                    }
                                    for(int i=0;i< users.length;i++){
                                        mItems.add(users[i]);
                                    }
                                    onFetchDataSuccess();
                                    setContent();
                                }
                                return;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // When a later page fails, every placeholder is removed so the loading row
                        // disappears. A failed first page leaves the list as it was.
                        if(mRecyclerOnScrollListener.getCurrentPage() != 1){
                            while (mItems.contains(null)) {
                                mItems.remove(null);
                            }
                            adapter.mItems = mItems;
                            adapter.notifyDataSetChanged();
                        }
                        onFetchDataFailure();
                    }
                },  String.format(AppWebServiceRequester.CALMERIX_API, "v1.2") + getEndpoint(), 
                1, mParams);
        st.execute();
    }

    /**
     * When the argument is missing or null, the result is an empty string, so the request goes to
     * the base path alone.
     */
    public String getEndpoint() {
        TLog.d(this, "Returning "+getArguments().getString("endpoint", ""));
        return getArguments().getString("endpoint", "");
    }
    
    @Override
    public void setContent() {
       
            
            // After the first call, only the contents are refreshed and the adapter's style stays
            // fixed.
            if (adapter != null) {
                    adapter.mItems = mItems;
                    adapter.notifyDataSetChanged();
            } else {
                    if(isTopSupporters){
                        adapter = new TopSupportersAdapter(this,mItems);
                    } else {
                        adapter = new GenericUsersAdapter(this, mItems);
                    } 
                    lv.setAdapter(adapter);
            }
    }
    
    /**
     * Inflates row_top_supporters and adds a coloured profit figure on top of the generic user
     * binding.
     */
    public class TopSupportersAdapter extends GenericUsersAdapter {

        public TopSupportersAdapter(GenericRecyclerviewFragment mFragment,
                ArrayList<User> items) {
            super(mFragment, items);
           
        }
        
        @Override
        public RecyclerView.ViewHolder onCreateViewHolderImpl(ViewGroup viewGroup) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_top_supporters,
                    viewGroup, false);
            TopSupportersViewHolder vh = new TopSupportersViewHolder(v);
            return vh;
        }
        
        @Override
        public void onBindViewHolderImpl(GenericUsersViewHolder vh, int position) {
            // The superclass binds the common user fields first. The casts below rely on vh having
            // been built by onCreateViewHolderImpl here.
            super.onBindViewHolderImpl(vh, position);
            int songProfit = ((User) mItems.get(position)).getSong_profit();
            // The sign picks the colour and prefix: -5 is shown red as "-5", 7 green as "+7", and
            // 0 white as "0". Negative numbers already carry their minus sign, so only positive
            // ones get "+".
            if(songProfit < 0){
                ((TopSupportersViewHolder)vh).tvProfit.setTextColor(getResources().getColor(R.color.calmerix_red));
                ((TopSupportersViewHolder)vh).tvProfit.setText(""+songProfit);
            } else if (songProfit > 0){
                ((TopSupportersViewHolder)vh).tvProfit.setTextColor(getResources().getColor(R.color.calmerix_green));
                ((TopSupportersViewHolder)vh).tvProfit.setText("+"+songProfit);
            } else {
                ((TopSupportersViewHolder)vh).tvProfit.setTextColor(getResources().getColor(R.color.calmerix_white));
                ((TopSupportersViewHolder)vh).tvProfit.setText(""+songProfit);
            }
            
        }
        
        public class TopSupportersViewHolder extends GenericUsersViewHolder{

            /**
             * Found in row_top_supporters; any layout without R.id.tvProfit leaves this null and
             * binding would fail.
             */
            TextView tvProfit;
            
            public TopSupportersViewHolder(View v) {
                super(v);
                tvProfit  = (TextView)v.findViewById(R.id.tvProfit);
            }
            
        }
        
    }
    





    @Override
    public String getEmptyMessage() {
        // The message, title and icon below make up the empty state shown when no users come back.
        return getString(R.string.empty_users_message);
    }



    @Override
    public String getEmptyTitle() {
        return getString(R.string.empty_users_title);
    }

    @Override
    public int getEmptyIcon() {
        return R.drawable.no_content_users;
    }

  
   
}
