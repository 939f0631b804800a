package com.calmerix.dslv;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A list whose rows can be reordered by dragging, when enabled, reporting the moves to its
 * DragSortListener. This version has the listener API only: it offers no drag gesture, so the
 * listener is never called and the rows stay in their order.
 */
public class DragSortListView extends ListView {

    /** The moves of a dragged row: while dragging, when dropped, and when dragged off the list. */
    public interface DragSortListener {
        void drag(int from, int to);

        void drop(int from, int to);

        void remove(int which);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setDragSortListener(DragSortListener listener) {
    }
}
