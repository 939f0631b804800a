/*
 * Holds a list of feed entries, each wrapping a post and a PostOwner actor, plus an object type
 * string; unlike the post classes it is not Parcelable.
 */
package com.calmerix.database.circles;

import java.util.List;

public class TRDWrapperFeed {

    List<TRDWrapperPost> activities;

    String object_type;

    public List<TRDWrapperPost> getActivities() {
        return activities;
    }

    public void setActivities(List<TRDWrapperPost> activities) {
        this.activities = activities;
    }

    public String getObject_type() {
        return object_type;
    }

    public void setObject_type(String object_type) {
        this.object_type = object_type;
    }
}
