package com.tonicartos.superslim;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * Stand-in for SuperSLiM's LayoutManager: lays sections out as one vertical list (headers scroll with
 * their section rather than sticking). Not the library's code.
 */
public class LayoutManager extends LinearLayoutManager {

	public LayoutManager(Context context) {
		super(context, VERTICAL, false);
	}

	/**
	 * Item layout params; the item's section (its layout, e.g. LinearSLM.ID, and its first position) is
	 * taken but not kept, as the list is laid out without sections.
	 */
	public static class LayoutParams extends RecyclerView.LayoutParams {

		public LayoutParams(int width, int height) {
			super(width, height);
		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}

		public static LayoutParams from(ViewGroup.LayoutParams source) {
			if (source == null) {
				return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			return source instanceof LayoutParams ? (LayoutParams) source : new LayoutParams(source);
		}

		public void setSlm(int id) {
		}

		public void setFirstPosition(int position) {
		}
	}
}
