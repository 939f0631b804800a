/*
 * Pairs a circle post with a PostOwner actor as one entry of a feed's activities list; it is not
 * Parcelable.
 */
package com.calmerix.database.circles;

public class TRDWrapperPost {


    CirclePost object_model;

    PostOwner actor_model;


    public CirclePost getObject_model() {
        return object_model;
    }

    public void setObject_model(CirclePost object_model) {
        this.object_model = object_model;
    }

    public PostOwner getActor_model() {
        return actor_model;
    }

    public void setActor_model(PostOwner actor_model) {
        this.actor_model = actor_model;
    }
}
