/*
 * Binds a list of ListItemObject notifications into RecyclerView rows, each showing a title, a
 * relative publish time and a circle-cropped image. Rows are inflated from the layout id given at
 * construction, and the holder caches three child views plus the row root. A tap on a row routes
 * by the item's key to a profile, artist or post screen, or opens an external URL. The caller's
 * list is kept by reference and edited in place by addItem and removeItem, which notify the
 * RecyclerView of each change.
 */
package com.calmerix.notifications;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calmerix.R;
import com.calmerix.artist.ArtistActivity;
import com.calmerix.circles.ArtistCirclePostActivity;
import com.calmerix.profile.ProfileActivity;
import com.calmerix.tools.Utils;
import com.calmerix.util.CropCircleTransformation;
import com.calmerix.util.TLog;

import java.sql.Date;
import java.util.List;

/**
 * Custom Array Adapter for Notification RecyclerView List
 */
public class CustomArrayAdapter extends RecyclerView.Adapter<CustomArrayAdapter.RecyclerViewHolder> {

    Context mContext;
    /**
     * Same list object the caller passed in, so changes made here or by the caller show up in the
     * rows.
     */
    List<ListItemObject> mData;
    int mLayoutViewResourceId;

    public CustomArrayAdapter(Context context, int layoutViewResourceId, List<ListItemObject> data) {
        mData = data;
        mContext = context;
        mLayoutViewResourceId = layoutViewResourceId;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View itemView = inflater.inflate(this.mLayoutViewResourceId, viewGroup, false);
        return new RecyclerViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder viewHolder, int i) {
        // The item is captured as final so the click listener reads this row's data even after the
        // holder is recycled for another position.
        final ListItemObject object = mData.get(i);

        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null key makes the tap do nothing; keys match ignoring case, so "USER" routes
                // like "user", and any unknown key is ignored.
                if (object.getKey() != null) {
                    if (object.getKey().equalsIgnoreCase("user")) {
                        Intent it = new Intent(mContext, ProfileActivity.class);
                        it.putExtra("user:id", object.getValue().toString());
                        mContext.startActivity(it);
                    } else if (object.getKey().equalsIgnoreCase("artist")) {
                        Intent intent = new Intent(mContext, ArtistActivity.class);
                        intent.putExtra("artist:id", object.getValue().toString());
                        mContext.startActivity(intent);
                    } else if (object.getKey().equalsIgnoreCase("post")) {
                        Intent i = new Intent(mContext, ArtistCirclePostActivity.class);
                        // The value goes in as-is rather than through toString, paired with
                        // getExtra1 as the artist slug.
                        i.putExtra("post_slug", object.getValue());
                        i.putExtra("artist_slug", object.getExtra1());
                        TLog.d("Custom Array Adapter", "Put this as slug: " + object.getExtra1());
                        mContext.startActivity(i);
                    } else if (object.getKey().equalsIgnoreCase("external_link")) {
                        Utils.openUrl(mContext, object.getValue().toString());
                    }
                }
            }
        });

        viewHolder.textView.setText(object.getTitle());

        // Published is a numeric string in seconds, multiplied by 1000 for milliseconds: "60"
        // becomes 60000. A non-numeric string makes parseLong throw.
        Date date = new Date(Long.parseLong(object.getPublished()) * 1000);
        // Text such as "5 minutes ago"; the minute resolution means spans under a minute are not
        // shown in seconds.
        viewHolder.publishedView.setText(DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString());
        Glide.with(mContext).load(object.getImage())
                .bitmapTransform(new CropCircleTransformation(mContext))
                .into(viewHolder.imgView);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public class RecyclerViewHolder extends RecyclerView.ViewHolder{
        public View rootView;
        public ImageView imgView;
        public TextView textView;
        public TextView publishedView;

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            this.imgView = (ImageView) itemView.findViewById(R.id.notifications_row_pic);
            this.textView = (TextView) itemView.findViewById(R.id.notifications_row_title);
            this.publishedView = (TextView) itemView.findViewById(R.id.notifications_row_published);
        }
    }

    // ======================== Add / remove item from list ===================================== //
    public void addItem(int position, ListItemObject data) {
        // Inserts into the shared list first, then tells the RecyclerView so only that row
        // animates in.
        mData.add(position, data);
        notifyItemInserted(position);
    }

    public void removeItem(int position) {
        mData.remove(position);
        notifyItemRemoved(position);
    }
}
