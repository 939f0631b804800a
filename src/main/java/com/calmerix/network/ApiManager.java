/*
 * Holds one shared Retrofit instance whose OkHttp client adds credentials and language to each GET
 * and POST before it is sent. The first getInstance call stores the application, and later calls
 * return that same instance and ignore their argument. The interceptor reads login state and the
 * application on every request. A logged-in user sends an access token, and anyone else sends a
 * public hash and origin.
 */
package com.calmerix.network;

import android.support.v7.app.AppCompatActivity;

import com.calmerix.R;
import com.calmerix.CalmerixApplication;
import com.calmerix.services.AppWebServiceRequester;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiManager {

    /**
     * Set on the first getInstance call and never replaced afterwards.
     */
    private static ApiManager mApiManager;
    /**
     * Read by the interceptor on every request; it is assigned only by the constructor.
     */
    CalmerixApplication app;

    // Adds the credentials (access token or public hash/origin) and language to every GET query and POST form body
    private OkHttpClient httpClient = new OkHttpClient.Builder()
            .addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();
                    if (request.method().equals("GET")) {
                        HttpUrl url;
                        // Login state is checked per request, so logging in or out changes the
                        // parameters of the next call without rebuilding the client.
                        if (CalmerixApplication.isLogged()) {
                            url = request.url().newBuilder()
                                    .addQueryParameter("access_token", CalmerixApplication.getAccessToken())
                                    .addQueryParameter("lang",app.getString(R.string.lang))
                                    .build();
                        } else {
                            // For example, "…/artist/5" becomes
                            // "…/artist/5?public_hash=…&public_origin=…&lang=…", keeping any query
                            // parameters already present.
                            url = request.url().newBuilder()
                                    .addQueryParameter("public_hash", app.getPublicHash())
                                    .addQueryParameter("public_origin", app.getPublicOrigin())
                                    .addQueryParameter("lang",app.getString(R.string.lang))
                                    .build();
                        }
                        // Only the URL is swapped; the method and headers of the original request
                        // are kept.
                        request = request.newBuilder().url(url).build();
                    }
                    else if (request.method().equals("POST")) {
                        // The new form body replaces any body the request had. The API interfaces
                        // send their fields through @QueryMap, which goes in the URL, so those
                        // fields survive.
                        FormBody.Builder builder = new FormBody.Builder();
                        if (CalmerixApplication.isLogged()) {
                            builder.add("access_token", CalmerixApplication.getAccessToken());
                        } else {
                            builder.add("public_hash", app.getPublicHash());
                            builder.add("public_origin", app.getPublicOrigin());
                        }
                        builder.add("lang",app.getString(R.string.lang));
                        request = request.newBuilder().post(builder.build()).build();
                    }

                    // Methods other than GET and POST pass through unchanged.
                    return chain.proceed(request);
                }
            })
            .build();
    public Retrofit retro = new Retrofit.Builder()
            .baseUrl(String.format(AppWebServiceRequester.CALMERIX_API, "v1.2/"))
            .addConverterFactory(GsonConverterFactory.create())
            .client(httpClient)
            .build();

    /**
     * The activity's Application must be a CalmerixApplication, or the cast fails.
     */
    public static ApiManager getInstance(AppCompatActivity act) {
        if (mApiManager == null)
            mApiManager = new ApiManager((CalmerixApplication) act.getApplication());
        return mApiManager;
    }

    /**
     * This shares the same instance as the activity overload, so whichever overload runs first
     * decides which application is stored.
     */
    public static ApiManager getInstance(CalmerixApplication app) {
        if (mApiManager == null)
            mApiManager = new ApiManager(app);
        return mApiManager;
    }

    private ApiManager(CalmerixApplication app) {
        this.app = app;
    }
}
