package com.commonsware.cwac.endless;

import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ProgressBar;

/**
 * Stand-in for CWAC's EndlessAdapter: wraps a ListAdapter and adds a pending row at its end. Showing that
 * row runs cacheInBackground() off the main thread, then appendCachedData() on it; paging stops once
 * cacheInBackground() returns false or throws. Not the library's code.
 */
public abstract class EndlessAdapter extends BaseAdapter {

	private final ListAdapter wrapped;
	private boolean keepOnAppending = true;
	private View pendingView;

	public EndlessAdapter(ListAdapter wrapped) {
		this.wrapped = wrapped;
		wrapped.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		});
	}

	/** Loads the next batch; runs off the main thread. Returns whether more may follow. */
	protected abstract boolean cacheInBackground() throws Exception;

	/** Hands the batch loaded by cacheInBackground() to the wrapped adapter; runs on the main thread. */
	protected abstract void appendCachedData();

	/** The row shown at the end while the next batch loads. */
	protected View getPendingView(ViewGroup parent) {
		return new ProgressBar(parent.getContext());
	}

	public ListAdapter getWrappedAdapter() {
		return wrapped;
	}

	private boolean isPending(int position) {
		return keepOnAppending && position == wrapped.getCount();
	}

	@Override
	public int getCount() {
		return wrapped.getCount() + (keepOnAppending ? 1 : 0);
	}

	@Override
	public Object getItem(int position) {
		return isPending(position) ? null : wrapped.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return isPending(position) ? -1 : wrapped.getItemId(position);
	}

	@Override
	public int getViewTypeCount() {
		return wrapped.getViewTypeCount() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		return isPending(position) ? IGNORE_ITEM_VIEW_TYPE : wrapped.getItemViewType(position);
	}

	@Override
	public boolean hasStableIds() {
		return wrapped.hasStableIds();
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return !isPending(position) && wrapped.isEnabled(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (!isPending(position)) {
			return wrapped.getView(position, convertView, parent);
		}
		if (pendingView == null) {
			pendingView = getPendingView(parent);
			new AppendTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		return pendingView;
	}

	private class AppendTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				return cacheInBackground();
			} catch (Exception e) {
				Log.w("EndlessAdapter", "cacheInBackground failed", e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(Boolean more) {
			keepOnAppending = more != null && more;
			if (more != null) {
				appendCachedData();
			}
			pendingView = null;
			notifyDataSetChanged();
		}
	}
}
