/*
 * Holds two PlaylistData values, one under user and one under following, each read and replaced
 * through a plain getter and setter.
 */
package com.calmerix.network.api.models;

import com.calmerix.database.PlaylistData;

public class PlaylistsWrapper {

    PlaylistData user;
    PlaylistData following;

    public PlaylistData getUser() {
        return user;
    }

    public void setUser(PlaylistData user) {
        this.user = user;
    }

    public PlaylistData getFollowing() {
        return following;
    }

    public void setFollowing(PlaylistData following) {
        this.following = following;
    }
}
