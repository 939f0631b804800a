/*
 * Marker item for the circle list that carries no post.
 */
package com.calmerix.database.circles;

import com.calmerix.circles.CircleAdapter;

public class ArtistCircleSticky implements CircleAdapter.PostAdapterItem {


    @Override
    public CirclePost getPost() {
        return null;
    }
}
