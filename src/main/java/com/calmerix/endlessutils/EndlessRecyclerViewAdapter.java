/*
 * Lets a RecyclerView show a growing list with a spinner row while the next page loads. Rows live
 * in mItems, which the adapter shares with its caller. A null entry marks a loading row, and
 * getItemViewType maps it to VIEW_LOADING. onCreateViewHolder and onBindViewHolder send real rows
 * to the subclass's Impl methods and build the spinner row themselves. Callers append the null
 * with addLoadingView and later drop it with removeLoadingView or swap the list through
 * notifyDataChanged.
 */
package com.calmerix.endlessutils;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.ArrayList;

/**
 * Base adapter for endless lists. A null item in mItems is the loading row at the end, drawn as a
 * centred ProgressBar; subclasses create and bind only the real rows.
 */
public abstract class EndlessRecyclerViewAdapter<VH extends RecyclerView.ViewHolder, T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_ITEM = 0;
    private static final int VIEW_LOADING = 1;

    protected Context mContext;
    public ArrayList<T> mItems;

    public EndlessRecyclerViewAdapter(Context context, ArrayList<T> items) {
        mContext = context;
        mItems = items;
    }

    public abstract RecyclerView.ViewHolder onCreateViewHolderImpl(ViewGroup parent);

    public abstract void onBindViewHolderImpl(VH holder, int position);

    /**
     * Keeps the given list itself (not a copy) and redraws every row.
     */
    public void notifyDataChanged(ArrayList<T> items) {
        mItems = items;
        notifyDataSetChanged();
    }

    public void addLoadingView() {
        mItems.add(null);
        notifyItemInserted(mItems.size() - 1);
    }

    /**
     * Drops every loading row.
     */
    public void removeLoadingView() {
        // remove(null) drops only the first null, so the loop repeats until none is left, for
        // example after addLoadingView ran twice.
        while (mItems.contains(null))
            mItems.remove(null);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows, but getItemViewType and the loading methods need a list to be
        // set.
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mItems.get(position) == null ? VIEW_LOADING : VIEW_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_ITEM)
            return onCreateViewHolderImpl(parent);
        FrameLayout row = new FrameLayout(mContext);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        row.addView(new ProgressBar(mContext), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return new LoadingViewHolder(row);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Loading rows have nothing to bind. Real rows are cast to the subclass's holder type, so
        // onCreateViewHolderImpl must return a VH.
        if (!(holder instanceof LoadingViewHolder))
            onBindViewHolderImpl((VH) holder, position);
    }

    static class LoadingViewHolder extends RecyclerView.ViewHolder {
        LoadingViewHolder(View v) {
            super(v);
        }
    }
}
