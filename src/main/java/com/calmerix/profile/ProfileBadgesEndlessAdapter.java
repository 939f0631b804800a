/*
 * Adds paged loading to a badge grid through the cwac EndlessAdapter. When the end is reached it
 * shows a spinning loading cell, fetches the next page in cacheInBackground, and appends the
 * result in appendCachedData. The wrapped adapter must be a ListViewAnimations AnimationAdapter
 * decorating a ProfileBadgesAdapter, which holds the badges. The fetch uses a SyncHttpClient, so
 * the response handler runs before the request call returns. That handler sets the page counter,
 * the more-to-load flag and the result array, which the return statement and appendCachedData then
 * read.
 */
package com.calmerix.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.commonsware.cwac.endless.EndlessAdapter;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.nhaarman.listviewanimations.appearance.AnimationAdapter;
import com.calmerix.R;
import com.calmerix.CalmerixApplication;
import com.calmerix.database.Badge;
import com.calmerix.services.AppWebServiceRequester;
import com.calmerix.tools.Utils;

import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.json.JSONObject;

public class ProfileBadgesEndlessAdapter extends EndlessAdapter {

    /**
     * Page size, sent as per_page.
     */
    public static final int PAGINATION_LIMIT = 10;
    /**
     * In seconds; converted to 30000 milliseconds for the client timeout.
     */
    private static int CONNECTION_TIMEOUT = 30;
    private SyncHttpClient _clientHttp;
    private String mEndpointPrefix;
    /**
     * Holds the last parsed page: a one-element array whose element is a Badge array, or null
     * after a failure.
     */
    private Object[] res;
    private GridView parentView;
    private boolean hasMoretoLoad = true;
    private int CURRENT_PAGE = 0;

    private Context mContext;

    public ProfileBadgesEndlessAdapter(Context context, BaseAdapter wrapped, String endpointPrefix){
        super(wrapped);
        mContext = context;
        // Plain HTTP on port 80 and HTTPS on port 443.
        _clientHttp = new SyncHttpClient(false, 80,443);
        _clientHttp.setTimeout((int)TimeUnit.SECONDS.toMillis(CONNECTION_TIMEOUT));
        mEndpointPrefix = endpointPrefix;
        // Loading starts at page 2, replacing the field's initial 0.
        CURRENT_PAGE = 2;
    }

    @Override
    public Badge getItem(int position) {
        // Items come from the inner ProfileBadgesAdapter, reached through the animation decorator.
        AnimationAdapter wrapped = (com.nhaarman.listviewanimations.appearance.AnimationAdapter) getWrappedAdapter();
        ProfileBadgesAdapter wrappedAdapter = (ProfileBadgesAdapter) wrapped.getDecoratedBaseAdapter();
        return wrappedAdapter.getItem(position);
    }

    @Override
    protected View getPendingView(ViewGroup parent) {
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.discovery_loading, parent, false);
        // The parent is assumed to be a GridView; any other container throws ClassCastException.
        parentView = (GridView) parent;
        ImageView loadingImage = (ImageView) row.findViewById(R.id.loading_image);
        Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.rotation);
        // The rotation repeats until the pending row is replaced.
        anim.setRepeatCount(Animation.INFINITE);
        loadingImage.startAnimation(anim);
        return row;
    }

    @Override
    protected boolean cacheInBackground() throws Exception {
        RequestParams params = new RequestParams();
        params.put("access_token", CalmerixApplication.getCalmerixCredentials().getAccessToken());
        params.put("per_page", PAGINATION_LIMIT);
        params.put("page", CURRENT_PAGE);
        params.put("fields", "biography,links,images,artist,market,am_i_following,followers,following,game_status");
        params.put("image_size", Utils.getMyDensity(mContext));
        params.put("lang", mContext.getString(R.string.lang));

        // The endpoint prefix fills in the CALMERIX_API format template.
        String url = String.format(AppWebServiceRequester.CALMERIX_API, mEndpointPrefix);
        // SyncHttpClient blocks until the handler has run, so hasMoretoLoad is settled by the
        // return below.
        _clientHttp.get(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // Paging stops unless a non-empty page is parsed below. The page counter advances
                // on every successful response, even an empty one.
                hasMoretoLoad = false;
                CURRENT_PAGE++;

                if (response == null) {
                    return;
                }

                String resp = new String(response);
                Gson gson = new Gson();
                res = null;

                try {
                    res = new Object[1];

                    JSONObject obj = new JSONObject(resp);
                    String data = obj.getJSONArray("data").toString();
                    // Gson maps the response's data array to Badge objects. A missing data key or
                    // bad JSON goes to the catch, leaving res with a null element.
                    res[0] = gson.fromJson(data, Badge[].class);
                }catch (Exception e) {
                    e.printStackTrace();
                    hasMoretoLoad = false;
                }

                // For example, a page with 10 badges sets hasMoretoLoad true and another fetch
                // follows. An empty array or a null element leaves it false, ending the list.
                if (resp != null && res.length > 0) {
                    for (int i1 = 0; i1 < res.length; i1++) {
                        Badge[] badges = (Badge[])res[i1];
                        if (badges != null && badges.length > 0) {
                            hasMoretoLoad = true;
                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
                // Clearing res means appendCachedData adds nothing, and returning false stops
                // further loading.
                hasMoretoLoad = false;
                res = null;
                if(response != null && response.length > 0){
                    String resp = new String(response);
                }

            }
        });

        return hasMoretoLoad;
    }

    @Override
    protected void appendCachedData() {
        // Each badge is added to the inner ArrayAdapter, which by default notifies the list of the
        // change.
        if(res != null && res[0] != null){
            Badge[] badgesData = (Badge[])res[0];
            for (int j = 0; j < badgesData.length; j++) {
                AnimationAdapter wrapped = (com.nhaarman.listviewanimations.appearance.AnimationAdapter) getWrappedAdapter();
                ProfileBadgesAdapter wrappedAdapter = (ProfileBadgesAdapter) wrapped.getDecoratedBaseAdapter();
                wrappedAdapter.add(badgesData[j]);
            }
        }
    }


}
