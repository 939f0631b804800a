/*
 * Keeps the signed-in user and their token in a private SharedPreferences file, reached through a
 * lazily created shared instance. saveMe stores the user as Gson JSON and also replaces the record
 * in the application's userSet. The token methods read and write keys under a user_token:: prefix
 * along with an is_logged flag. isLogged needs both that flag and a stored user, so a token saved
 * without saveMe still reports logged out.
 */
package com.calmerix.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.calmerix.CalmerixApplication;

public class Me {

    private static Me mMe;
    SharedPreferences mPrefs;
    private static final String ME = "user_myself";
    Context context;

    private Me(Context ctx) {
        this.context = ctx;
        // Mode 0 is Context.MODE_PRIVATE.
        mPrefs = context.getSharedPreferences(ME, 0);
    }

    /**
     * Not synchronized; the first caller's Context is kept for the life of the instance, and the
     * ctx passed on later calls is ignored.
     */
    public static Me getInstance(Context ctx) {
        if (mMe == null)
            mMe = new Me(ctx);
        return mMe;
    }

    //saving/getting Me in shared preferences
    public void saveMe(User user) {
        String json = new Gson().toJson(user);
        // apply() writes in the background, while the commit() calls below block until the write
        // is done.
        mPrefs.edit().putString("me:user", json).apply();
        // The user set's one record is this user too (CalmerixApplication.getCurrentUser reads it).
        CalmerixApplication.databaseBinder.userSet.removeAll();
        CalmerixApplication.databaseBinder.userSet.add(user);
        CalmerixApplication.databaseBinder.userSet.save();
    }

    public User getUser() {
        String meJson = mPrefs.getString("me:user", null);
        if (meJson != null) {
            return new Gson().fromJson(meJson, User.class);
        }
        // Null when no user has been saved, or after clearEverything.
        return null;
    }

    public void saveCalmerixCredentials(UserToken token) {
        // Seconds since the epoch, so expires is an absolute time: expires_in 3600 saved when now
        // is 1000 gives expires 4600.
        long now = System.currentTimeMillis() / 1000L;

        mPrefs.edit()
                .putString("user_token::access_token", token.getAccessToken())
                .putString("user_token::refresh_token", token.getRefreshToken())
                .putLong("user_token::expires_in", token.getExpiresIn())
                .putLong("user_token::expires", (token.getExpiresIn() + now))
                .putString("user_token::token_type", token.getTokenType())
                .putBoolean("user_token::facebook_login", token.getFacebookLogin())
                .putBoolean("is_logged", true)
                .commit();
    }

    /**
     * Always returns a token object; when nothing is stored, its strings are null, both longs are
     * 0 and facebook login is false.
     */
    public UserToken getCalmerixCredentials() {
        UserToken token = new UserToken();
        token.setAccessToken(mPrefs.getString("user_token::access_token", null));
        token.setRefreshToken(mPrefs.getString("user_token::refresh_token", null));
        token.setExpiresIn(mPrefs.getLong("user_token::expires_in", 0));
        token.setTokenType(mPrefs.getString("user_token::token_type", null));
        token.setExpires(mPrefs.getLong("user_token::expires", 0));
        token.setFacebookLogin(mPrefs.getBoolean("user_token::facebook_login", false));
        return token;
    }

    public boolean isLogged() {
        return mPrefs.getBoolean("is_logged", false) && getUser() != null;
    }

    public void setLogged(boolean logged) {
        mPrefs.edit().putBoolean("is_logged", logged).commit();
    }

    /**
     * Drops the token keys and is_logged but keeps the saved user JSON; clearEverything removes
     * the user as well.
     */
    public void clearToken() {
        mPrefs.edit()
                .remove("user_token::access_token")
                .remove("user_token::refresh_token")
                .remove("user_token::expires_in")
                .remove("user_token::token_type")
                .remove("user_token::expires")
                .remove("user_token::facebook_login")
                .remove("is_logged")
        .commit();
    }

    public void clearEverything(){
        mPrefs.edit().clear().commit();
    }

}
