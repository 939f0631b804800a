package com.calmerix.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A small tooltip label shown inside a TPToolTipRelativeLayout.
 */
public class TPToolTipView extends TextView {

    public TPToolTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
