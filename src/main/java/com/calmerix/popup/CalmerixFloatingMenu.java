/*
 * Creates a modal list popup anchored to the given view, so it opens at that view and receives
 * touch and key input while shown.
 */
package com.calmerix.popup;

import android.content.Context;
import android.support.v7.widget.ListPopupWindow;
import android.view.View;

public class CalmerixFloatingMenu extends ListPopupWindow {
    Context mContext;
    View anchor;

    public CalmerixFloatingMenu(Context context, View anchor) {
        super(context);

        mContext = context;
        this.anchor = anchor;

        setAnchorView(anchor);
        setModal(true);
    }
}
