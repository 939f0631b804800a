package com.calmerix.util;

import android.widget.AbsListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

/**
 * List scroll listener that pauses image loading while scrolling and/or flinging, and passes
 * every scroll event on to the list's own listener.
 */
public class MyScrollLisneter extends PauseOnScrollListener {

    public MyScrollLisneter(ImageLoader imageLoader, boolean pauseOnScroll, boolean pauseOnFling, AbsListView.OnScrollListener customListener) {
        super(imageLoader, pauseOnScroll, pauseOnFling, customListener);
    }
}
