package com.calmerix.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Full-size overlay layout that hosts tooltips over a screen's content.
 */
public class TPToolTipRelativeLayout extends RelativeLayout {

    public TPToolTipRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
