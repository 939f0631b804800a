package com.calmerix.dslv;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A list whose rows can be reordered by dragging, when enabled, reporting the moves to its
 * DragSortListener: the drag-sort-listview library's list under the app's name.
 */
public class DragSortListView extends com.mobeta.android.dslv.DragSortListView {

    /** The moves of a dragged row: while dragging, when dropped, and when dragged off the list. */
    public interface DragSortListener extends com.mobeta.android.dslv.DragSortListView.DragSortListener {
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
