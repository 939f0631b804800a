/*
 * Sends one form-encoded HTTP request and reads the whole response. The query is built from the
 * caller's params plus credentials and language. It is appended to the URL for GET or written as
 * the body for POST. The helper is called in order: onPreExecute on the main thread, then
 * backgroundPreExecute and backgroundPostExecute on the worker thread, then mainPostExecute on the
 * main thread. The status is written on the worker and passed on in onPostExecute.
 */
package com.calmerix.network;

import android.os.AsyncTask;

import com.calmerix.CalmerixApplication;
import com.calmerix.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import pt.fenvenor.web.TPRequest;

/**
 * A plain HTTP request off the main thread. Like ApiManager it adds the credentials (access token,
 * or public hash and origin) and the language to the params. The helper hears the status and body
 * twice, on the background thread and then on the main thread; the status is 0 when there is no
 * network or no answer.
 */
public class SimpleTask extends AsyncTask<String, Void, String> {

    /**
     * Only the value 2 selects POST; any other method value sends a GET.
     */
    private static final int POST = 2;

    public interface SimpleTaskHelper {
        void onPreExecute();

        void backgroundPreExecute();

        void backgroundPostExecute(int status, String result);

        void mainPostExecute(int status, String result);
    }

    private final CalmerixApplication app;
    private final SimpleTaskHelper helper;
    private final String url;
    private final int method;
    /**
     * A copy of the caller's map, so the added credentials and language do not change the caller's
     * map.
     */
    private final HashMap<String, String> params = new HashMap<>();
    private int status;

    public SimpleTask(CalmerixApplication app, SimpleTaskHelper helper, String url, int method) {
        this(app, helper, url, method, null);
    }

    public SimpleTask(CalmerixApplication app, SimpleTaskHelper helper, String url, int method, HashMap<String, String> params) {
        this.app = app;
        this.helper = helper;
        this.url = url;
        this.method = method;
        if (params != null) {
            this.params.putAll(params);
        }
        // Credentials are put after putAll, so they replace any caller keys with the same names.
        if (CalmerixApplication.isLogged()) {
            this.params.put("access_token", CalmerixApplication.getAccessToken());
        } else {
            this.params.put("public_hash", app.getPublicHash());
            this.params.put("public_origin", app.getPublicOrigin());
        }
        // A caller's own lang is kept; otherwise the app's lang string is used.
        if (!this.params.containsKey("lang")) {
            this.params.put("lang", app.getString(R.string.lang));
        }
    }

    @Override
    protected void onPreExecute() {
        helper.onPreExecute();
    }

    @Override
    protected String doInBackground(String... strings) {
        helper.backgroundPreExecute();
        String result = null;
        // The status starts at 0, so no network and any exception both report 0 with a null
        // result.
        status = 0;
        // When the connectivity check fails, no request is made.
        if (TPRequest.checkInternetConnectionToast(app, false, "")) {
            HttpURLConnection connection = null;
            try {
                StringBuilder query = new StringBuilder();
                // HashMap order decides the parameter order. For example, {a=1, b="x y"} encodes
                // as "a=1&b=x+y", and a null value gives "b=".
                for (Map.Entry<String, String> param : params.entrySet()) {
                    if (query.length() > 0) {
                        query.append('&');
                    }
                    query.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
                }
                // For GET, the query follows "&" when the URL already holds "?", and "?"
                // otherwise.
                connection = (HttpURLConnection) new URL(method == POST ? url
                        : url + (url.contains("?") ? "&" : "?") + query).openConnection();
                // A connect or read timeout after 30 seconds throws into the catch, leaving status
                // 0.
                connection.setConnectTimeout(30000);
                connection.setReadTimeout(30000);
                if (method == POST) {
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream out = connection.getOutputStream();
                    try {
                        out.write(query.toString().getBytes("UTF-8"));
                    } finally {
                        out.close();
                    }
                }
                // Codes of 400 and above are read from the error stream, which can be null. A 404
                // with no error body gives status 404 and an empty result.
                int code = connection.getResponseCode();
                InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                if (in != null) {
                    try {
                        byte[] buffer = new byte[8192];
                        // The loop ends when read returns -1 at the end of the stream.
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            body.write(buffer, 0, n);
                        }
                    } finally {
                        in.close();
                    }
                }
                // status is set only after the full body is read, so a failure while reading
                // leaves 0 and null even though a code arrived.
                result = body.toString("UTF-8");
                status = code;
            } catch (Exception e) {
                // The exception is only printed; the helper learns of it through status 0.
                e.printStackTrace();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
        // This runs on the worker thread, so the helper must not touch views here.
        helper.backgroundPostExecute(status, result);
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        // Runs on the main thread with the status that the worker stored.
        helper.mainPostExecute(status, result);
    }
}
