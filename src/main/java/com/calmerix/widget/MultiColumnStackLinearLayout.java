/*
 * Lays out child views in a fixed set of horizontal row layouts stacked inside this layout,
 * filling them round-robin. Each constructor runs init, which picks the row count from the screen
 * height and creates the rows with alternating side margins. addGenre then puts each new view into
 * the next row in turn.
 */
package com.calmerix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.calmerix.tools.Utils;
import com.calmerix.util.TLog;

import java.util.ArrayList;
import java.util.List;

public class MultiColumnStackLinearLayout extends LinearLayout
{
    /**
     * Number of rows that init creates and the divisor in addGenre; init lowers it to 3 on screens
     * at most 800 pixels tall.
     */
    int maxRows = 4;
    /**
     * Count of views added so far; this value modulo maxRows picks the row for the next view.
     */
    int nextView = 0;
    /**
     * Row layouts in creation order, so index i is the i-th row added to this layout.
     */
    private List<LinearLayout> mItemsRowList = new ArrayList<LinearLayout>();

    Context context;

    public MultiColumnStackLinearLayout(Context context)
    {
        super(context);
        // context is stored before init because init and insertNewRow read it for the window
        // service and the dp conversion.
        this.context = context;
        init();
    }

    public MultiColumnStackLinearLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        init();
    }

    public MultiColumnStackLinearLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.context = context;
        init();

    }

    public void init()
    {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);

        if(metrics.heightPixels <= 800)
            maxRows = 3;

        nextView = 0;
        for (int i = 0; i < maxRows; i++)
        {
            insertNewRow(i);
        }
    }

    public void addGenre(View view)
    {
        // Post-increment uses the current count and then advances it: with 4 rows, views 0 to 5 go
        // to rows 0, 1, 2, 3, 0, 1.
        int rowIndex = nextView++ % maxRows;
        mItemsRowList.get(rowIndex).addView(view);
    }

    private void insertNewRow(int nthRow)
    {
        LinearLayout newLinearLayout = new LinearLayout(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        int left,right;
		TLog.d(this, "Row Number " + nthRow);

        // Even rows get 25 dp left and 50 dp right, and odd rows the reverse, so consecutive rows
        // sit alternately offset.
        if(nthRow % 2 == 0){
            left = 25;
            right = 50;
        } else {
            left = 50;
            right = 25;
        }

		TLog.d(this, "Setting left as "+left +" and right as " + right);

        left = Utils.convertDpToPixel(left, context);
        right = Utils.convertDpToPixel(right, context);

        params.leftMargin = left;
        params.rightMargin = right;
        newLinearLayout.setLayoutParams(params);
        newLinearLayout.setGravity(Gravity.CENTER);
        newLinearLayout.setOrientation(LinearLayout.HORIZONTAL);

        this.mItemsRowList.add(newLinearLayout);
        addView(newLinearLayout);
    }

    @Override
    public void setOrientation(int orientation)
    {
        super.setOrientation(orientation);
    }
}
