/*
 * List item standing for no circle; it carries no post.
 */
package com.calmerix.database.circles;

import com.calmerix.circles.CircleAdapter;

public class EmptyCircle implements CircleAdapter.PostAdapterItem {

    @Override
    public CirclePost getPost() {
        return null;
    }
}
