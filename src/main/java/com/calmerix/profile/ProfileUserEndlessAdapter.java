/*
 * Adds paging to a user list: each time the end of the list is reached, the next page of users is
 * fetched from an endpoint and appended to the wrapped list adapter. cacheInBackground sends a
 * blocking request, parses the reply into res and reports whether more pages remain.
 * appendCachedData then adds those users through the animation adapter to the
 * ProfileUserListAdapter it decorates. Paging starts at page 2 and advances by one on every
 * successful reply.
 */
package com.calmerix.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.commonsware.cwac.endless.EndlessAdapter;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.nhaarman.listviewanimations.appearance.AnimationAdapter;
import com.calmerix.R;
import com.calmerix.CalmerixApplication;
import com.calmerix.database.User;
import com.calmerix.services.AppWebServiceRequester;
import com.calmerix.tools.Utils;

import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.json.JSONObject;

public class ProfileUserEndlessAdapter extends EndlessAdapter {

    // ///////////////////////////////////////////////////////////////////////////////////////
    // ////////////////////////////CONSTANTS
    // ///////////////////////////////////////////////////////////////////////////////////////

    public static final int PAGINATION_LIMIT = 10;

    /**
     * Seconds; converted to 30000 ms for the client timeout.
     */
    private static int CONNECTION_TIMEOUT = 30;

    // ///////////////////////////////////////////////////////////////////////////////////////
    // ////////////////////////////ATTRIBUTES
    // ///////////////////////////////////////////////////////////////////////////////////////
    private SyncHttpClient _clientHttp;
    private ListView parentView;
    /**
     * Returned from cacheInBackground; it stays true only while the latest reply held at least one
     * user.
     */
    private boolean hasMoretoLoad = true;
    /**
     * Parsed page held between cacheInBackground and appendCachedData; element 0 is a User array
     * or null.
     */
    private Object[] res;
    private Context mContext;
    private String mEndpointPrefix;

    /**
     * Next page number to ask for, set to 2 in the constructor.
     */
    private int CURRENT_PAGE = 0;


    // ///////////////////////////////////////////////////////////////////////////////////////
    // ////////////////////////////LOCAL METHODS
    // ///////////////////////////////////////////////////////////////////////////////////////

    public ProfileUserEndlessAdapter(Context context, BaseAdapter decoratedBaseAdapter, String endPointPrefix) {
        super(decoratedBaseAdapter);
        mContext = context;
        // A synchronous client, so the handler below finishes before get returns; the ports are 80
        // and 443.
        _clientHttp = new SyncHttpClient(false, 80, 443);
        _clientHttp.setTimeout((int) TimeUnit.SECONDS.toMillis(CONNECTION_TIMEOUT));
        mEndpointPrefix = endPointPrefix;
        CURRENT_PAGE = 2;

    }

    @Override
    public User getItem(int position) {

        // The wrapped adapter must be an AnimationAdapter decorating a ProfileUserListAdapter, or
        // these casts throw.
        AnimationAdapter adapter = (AnimationAdapter) getWrappedAdapter();
        ProfileUserListAdapter adapterUser = (ProfileUserListAdapter) adapter.getDecoratedBaseAdapter();

        return adapterUser.getItem(position);

    }

    @Override
    protected View getPendingView(ViewGroup parent) {

        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.discovery_loading, parent, false);
        // Keeps the list that hosts the loading row.
        parentView = (ListView) parent;
        ImageView loadingImage = (ImageView) row.findViewById(R.id.loading_image);
        Animation anim = AnimationUtils.loadAnimation( mContext, R.anim.rotation );
        anim.setRepeatCount(Animation.INFINITE);
        loadingImage.startAnimation(anim);
        return row;
    }

    @Override
    protected boolean cacheInBackground() throws Exception {

        // Cleared first so a failed request leaves nothing for appendCachedData to add.
        res = null;
        RequestParams params = new RequestParams();

        params.put("access_token", CalmerixApplication.getCalmerixCredentials().getAccessToken());
        params.put("per_page", PAGINATION_LIMIT);
        params.put("page", CURRENT_PAGE);
        params.put("fields", "biography,links,images,artist,market,am_i_following,followers,following,game_status");
        params.put("image_size", Utils.getMyDensity(mContext));
        params.put("lang", mContext.getString(R.string.lang));
        // The endpoint prefix is formatted into the API URL template.
        String url = String.format(AppWebServiceRequester.CALMERIX_API, mEndpointPrefix);

        _clientHttp.get(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseByte) {

                // More pages are assumed absent until a non-empty page is parsed; the page counter
                // moves forward even when the page is empty.
                hasMoretoLoad = false;
                CURRENT_PAGE++;
                if (responseByte != null) {
                    String response = new String(responseByte);
                    Gson gson = new Gson();

                    res = null;
                    try {
                        // The array is allocated before parsing, so a parse failure leaves element
                        // 0 null, which appendCachedData skips.
                        res = new Object[1];
                        JSONObject json = new JSONObject(response);
                        response = json.getJSONArray("data").toString();
                        res[0] = gson.fromJson(response, User[].class);
                    } catch (Exception e) {
                        e.printStackTrace();
                        hasMoretoLoad = false;
                    }
                    // res has one slot, so this checks whether the single page held any users; an
                    // empty page ends paging.
                    if (response != null && res.length > 0) {

                        for (int i = 0; i < res.length; i++) {
                            User[] pageUsers = (User[]) res[i];
                            if (pageUsers != null && pageUsers.length > 0) {
                                hasMoretoLoad = true;
                            }
                        }


                    }

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

                // Any failure ends paging.
                hasMoretoLoad = false;
                if (errorResponse != null && errorResponse.length > 0) {
                    String response = new String(errorResponse);
                }
            }
        });


        // Already final because the synchronous client has run its handler; false stops further
        // loading.
        return hasMoretoLoad;

    }

	@Override
	protected void appendCachedData() {
		// Runs after a background fetch and adds each parsed user, in order, to the user adapter.
		if (res != null && res[0] != null){
            User[] users = (User[]) res[0];
			for (int j = 0; j < users.length; j++) {
				AnimationAdapter adapter = (AnimationAdapter) getWrappedAdapter();
                ProfileUserListAdapter adapterUsers = (ProfileUserListAdapter) adapter.getDecoratedBaseAdapter();
				adapterUsers.add(users[j]);
			}
		}


	}

}
