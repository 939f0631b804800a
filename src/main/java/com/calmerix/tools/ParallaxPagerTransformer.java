package com.calmerix.tools;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Page transformer that slides one child of each page (found by id) against the swipe, so it moves
 * at half the page's speed. Pages without that child are left as they are.
 */
public class ParallaxPagerTransformer implements ViewPager.PageTransformer {

    private static final float SPEED = 0.5f;
    private final int id;

    public ParallaxPagerTransformer(int id) {
        this.id = id;
    }

    @Override
    public void transformPage(View page, float position) {
        View parallaxView = page.findViewById(id);
        // Position is -1..1 while a page is partly on screen; 0 is centred.
        if (parallaxView != null && position > -1 && position < 1) {
            parallaxView.setTranslationX(-position * page.getWidth() * SPEED);
        }
    }
}
