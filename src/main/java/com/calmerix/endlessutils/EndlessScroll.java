/*
 * Declares a page-size constant and a hook for adding a loading view.
 */
package com.calmerix.endlessutils;

public interface EndlessScroll {
    int PAGINATION_LIMIT = 10;

    void addLoadingView();

}
