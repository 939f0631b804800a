/*
 * Backs the artist feed's RecyclerView with a list of PostAdapterItem rows that it shares with
 * ArtistFeedFragment. The kind of each item picks one of four layouts: a null item is the loading
 * footer, an ArtistCircleSticky is the creator/fans switch, an EmptyCircle is the empty row, and
 * anything else is a post. Binding puts every row into one LinearSLM section for the superslim
 * layout manager. The switch row reads the fragment's selectedPosts and calls its swapPosts. A
 * post row opens ArtistCirclePostActivity with the post and the hosting ArtistActivity's artist.
 */
package com.calmerix.circles;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calmerix.R;
import com.calmerix.artist.ArtistActivity;
import com.calmerix.artist.ArtistFeedFragment;
import com.calmerix.database.circles.ArtistCircleSticky;
import com.calmerix.database.circles.CirclePost;
import com.calmerix.database.circles.EmptyCircle;
import com.tonicartos.superslim.LayoutManager;
import com.tonicartos.superslim.LinearSLM;

import java.util.ArrayList;

/**
 * The artist feed's list: the sticky header that switches between the creator's and the fans'
 * posts, then the posts (a tap opens the post), an empty row, or the loading row (a null item).
 */
public class CircleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** A row of the artist feed. */
    public interface PostAdapterItem {
        /**
         * Only post rows are asked for this; sticky, empty and loading rows never reach bindPost.
         */
        CirclePost getPost();
    }

    /**
     * View type codes returned by getItemViewType. onCreateViewHolder maps each one to a layout,
     * and onBindViewHolder binds only the sticky and post kinds.
     */
    private static final int TYPE_LOADING = 0;
    private static final int TYPE_STICKY = 1;
    private static final int TYPE_EMPTY = 2;
    private static final int TYPE_POST = 3;

    ArtistFeedFragment mFragment;
    /**
     * The fragment's list reference is kept as is, so the adapter sees the fragment's later
     * changes once it is notified.
     */
    ArrayList<PostAdapterItem> mItems;

    public CircleAdapter(ArtistFeedFragment fragment, ArrayList<PostAdapterItem> items) {
        mFragment = fragment;
        mItems = items;
    }

    /**
     * Replaces the whole list and redraws every row, since no positions are compared.
     */
    public void setItems(ArrayList<PostAdapterItem> items) {
        mItems = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The null check must come first. A null item is not an instance of either class, so it
        // would fall through to TYPE_POST, and bindPost would then call getPost on null.
        PostAdapterItem item = mItems.get(position);
        if (item == null)
            return TYPE_LOADING;
        if (item instanceof ArtistCircleSticky)
            return TYPE_STICKY;
        if (item instanceof EmptyCircle)
            return TYPE_EMPTY;
        return TYPE_POST;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_LOADING ? R.layout.footer_loading
                : viewType == TYPE_STICKY ? R.layout.row_circle_sticky
                : viewType == TYPE_EMPTY ? R.layout.row_circle_empty : R.layout.row_circle_post;
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the inflated
        // row. Views are looked up by id at bind time rather than cached in the holder.
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        View v = holder.itemView;
        // The superslim LayoutManager needs its own LayoutParams on every child. Giving each row
        // the linear section manager and first position 0 puts the whole list in a single section
        // headed by position 0.
        LayoutManager.LayoutParams params = LayoutManager.LayoutParams.from(v.getLayoutParams());
        params.setSlm(LinearSLM.ID);
        params.setFirstPosition(0);
        v.setLayoutParams(params);

        // Loading and empty rows have fixed layouts and need no binding.
        switch (getItemViewType(position)) {
            case TYPE_STICKY:
                bindSticky(v);
                break;
            case TYPE_POST:
                bindPost(v, mItems.get(position).getPost());
                break;
        }
    }

    private void bindSticky(View v) {
        TextView creator = (TextView) v.findViewById(R.id.tvCreatorPosts);
        TextView fans = (TextView) v.findViewById(R.id.tvFanPosts);
        // Exactly one tab is selected. The fans tab is selected whenever selectedPosts is anything
        // other than the creator value, and a tap on either tab hands that choice to the
        // fragment's swapPosts.
        boolean creatorSelected = mFragment.selectedPosts == ArtistFeedFragment.CIRCLE_POSTS_CREATOR;
        creator.setSelected(creatorSelected);
        fans.setSelected(!creatorSelected);
        creator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mFragment.swapPosts(ArtistFeedFragment.CIRCLE_POSTS_CREATOR);
            }
        });
        fans.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mFragment.swapPosts(ArtistFeedFragment.CIRCLE_POSTS_FAN);
            }
        });
    }

    private void bindPost(View v, final CirclePost post) {
        ((TextView) v.findViewById(R.id.tvTitle)).setText(post.getTitle());
        // The content is HTML (empty for a fans-only post the user may not read).
        ((TextView) v.findViewById(R.id.tvContent)).setText(Html.fromHtml(post.getContent()).toString().trim());
        // Owner and stats are optional parts of a post, so their views are set only when those
        // parts are present.
        if (post.getOwner() != null && post.getOwner().getModel() != null) {
            ((TextView) v.findViewById(R.id.tvName)).setText(post.getOwner().getModel().getName());
        }
        if (post.getStats() != null) {
            ((TextView) v.findViewById(R.id.tvLikes)).setText(v.getContext().getString(R.string.post_n_likes, post.getStats().getLikes()));
            ((TextView) v.findViewById(R.id.tvComments)).setText(v.getContext().getString(R.string.post_n_comments, post.getStats().getComments()));
        }
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast requires the fragment to be hosted by ArtistActivity. Its artist
                // supplies the artist, slug and circle extras, while the post travels as a
                // parcelable.
                ArtistActivity activity = (ArtistActivity) mFragment.getActivity();
                Intent i = new Intent(activity, ArtistCirclePostActivity.class);
                i.putExtra(ArtistCirclePostActivity.EXTRA_CIRCLE_POST, post);
                i.putExtra(ArtistCirclePostActivity.EXTRA_ARTIST, activity.mArtist);
                i.putExtra(ArtistCirclePostActivity.EXTRA_ARTIST_SLUG, activity.mArtist.getSlug());
                i.putExtra(ArtistCirclePostActivity.EXTRA_CIRCLE, activity.mArtist.getCircle());
                activity.startActivity(i);
            }
        });
    }
}
