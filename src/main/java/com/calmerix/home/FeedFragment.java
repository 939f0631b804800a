/*
 * Shows the signed-in user's feed of artist circle posts in a paged list and lets them open or
 * like a post. fetchData requests a page, flattens each feed entry's activities into mItems, and
 * calls setContent. setContent hands the list to one FeedAdapter, whose rows send taps to openPost
 * and like. addLoadingView appends the null loading row, and a page response or a failure removes
 * it. A like changes the post at once and is rolled back if the request fails.
 */
package com.calmerix.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calmerix.R;
import com.calmerix.CalmerixApplication;
import com.calmerix.circles.ArtistCirclePostActivity;
import com.calmerix.database.circles.CirclePost;
import com.calmerix.database.circles.CirclePostStats;
import com.calmerix.database.circles.PostOwner;
import com.calmerix.database.circles.TRDWrapperFeed;
import com.calmerix.database.circles.TRDWrapperPost;
import com.calmerix.endlessutils.EndlessRecyclerViewAdapter;
import com.calmerix.endlessutils.EndlessScroll;
import com.calmerix.main.GenericRecyclerviewFragment;
import com.calmerix.network.api.models.DataListEntity;
import com.calmerix.tools.Utils;
import com.calmerix.util.CropCircleTransformation;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Home feed tab: the circle posts of the artists the user follows (me/feed/artists), paged on
 * scroll. A guest gets an explanation and a login button instead, and no request is made.
 */
public class FeedFragment extends GenericRecyclerviewFragment<TRDWrapperPost> implements
        EndlessScroll, GenericRecyclerviewFragment.Refreshable {

    FeedAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only a signed-in user gets the base class's list view. Everyone else gets a static
        // explanation view in its place.
        if (CalmerixApplication.isLogged())
            return super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.fragment_home_profile_guest, container, false);
        ((TextView) v.findViewById(R.id.tvExplanation)).setText(R.string.home_guest_feed_text);
        // The layout's Facebook button is hidden, so only the plain login button is offered.
        v.findViewById(R.id.bFacebook).setVisibility(View.GONE);
        v.findViewById(R.id.bLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((HomeActivity) getActivity()).launchLogin();
            }
        });
        return v;
    }

    @Override
    public void initView(View v) {
    }

    /**
     * Casts the host activity; fetchData and like need it to be a HomeActivity to reach its api.
     */
    HomeActivity getHome() {
        return (HomeActivity) mActivity;
    }

    @Override
    public void fetchData(final int page) {
        HashMap<String, String> params = new HashMap<>();
        // Numbers are sent as strings, so page 3 becomes "3".
        params.put("page", page + "");
        params.put("per_page", PAGINATION_LIMIT + "");
        params.put("fields", "images");
        params.put("image_size", "@mdpi,@hdpi");

        getHome().api.getFeed(params).enqueue(new Callback<DataListEntity<TRDWrapperFeed>>() {
            @Override
            public void onResponse(Call<DataListEntity<TRDWrapperFeed>> call, Response<DataListEntity<TRDWrapperFeed>> response) {
                // The response can arrive after the fragment has left its activity. Touching views
                // or resources then would fail, so the response is dropped.
                if (!isAdded())
                    return;
                // A missing body or missing data is handled as a failure, so the loading row still
                // goes and the failure is still reported.
                if (response.body() == null || response.body().getData() == null) {
                    onFailure(call, null);
                    return;
                }
                // Page 1 (first load or a pull) replaces the list; later pages replace the loading row.
                if (page == 1) {
                    // A new list replaces the old one rather than clearing it, and setContent then
                    // points the adapter at it.
                    mItems = new ArrayList<>();
                } else {
                    removeLoadingView();
                }
                // Each entry groups activities; every activity with a post is one row.
                for (TRDWrapperFeed feed : response.body().getData()) {
                    if (feed.getActivities() == null)
                        continue;
                    for (TRDWrapperPost item : feed.getActivities()) {
                        // Activities without a post are skipped, so every non-null row is
                        // guaranteed to have getObject_model set.
                        if (item != null && item.getObject_model() != null)
                            mItems.add(item);
                    }
                }
                setContent();
                onFetchDataSuccess();
            }

            @Override
            public void onFailure(Call<DataListEntity<TRDWrapperFeed>> call, Throwable t) {
                if (!isAdded())
                    return;
                // Rows already loaded stay on failure; only the loading row is removed.
                removeLoadingView();
                setContent();
                onFetchDataFailure();
            }
        });
    }

    @Override
    public void addLoadingView() {
        // Adds the null to the fragment's own list and then redraws all rows through setContent.
        mItems.add(null);
        setContent();
    }

    void removeLoadingView() {
        // Only strips the nulls; the caller redraws afterwards with setContent.
        while (mItems.contains(null)) {
            mItems.remove(null);
        }
    }

    @Override
    public void setContent() {
        // One adapter is kept for the fragment's life. Later calls point it at the current mItems,
        // which matters after page 1 swaps in a new list.
        if (adapter != null) {
            adapter.notifyDataChanged(mItems);
        } else {
            adapter = new FeedAdapter(mItems);
            lv.setAdapter(adapter);
        }
    }

    @Override
    public String getEmptyMessage() {
        return getString(R.string.home_feed_empty_message);
    }

    @Override
    public String getEmptyTitle() {
        return getString(R.string.home_feed_empty_title);
    }

    @Override
    public int getEmptyIcon() {
        return R.drawable.no_content_error_image;
    }

    /**
     * The artist behind an entry: the actor, or else the post's owner.
     */
    static PostOwner getOwner(TRDWrapperPost item) {
        // The actor wins when both the actor and the owner are set. A post with neither gives
        // null, and both callers allow for that.
        if (item.getActor_model() != null)
            return item.getActor_model();
        CirclePost post = item.getObject_model();
        return post.getOwner() != null ? post.getOwner().getModel() : null;
    }

    /**
     * Opens the post with its artist's slug; the post screen fetches the circle and the artist.
     */
    void openPost(TRDWrapperPost item) {
        PostOwner owner = getOwner(item);
        // Without a slug the post screen has no artist to load, so the tap is ignored.
        if (owner == null || TextUtils.isEmpty(owner.getSlug()))
            return;
        Intent i = new Intent(getActivity(), ArtistCirclePostActivity.class);
        i.putExtra(ArtistCirclePostActivity.EXTRA_CIRCLE_POST, item.getObject_model());
        i.putExtra(ArtistCirclePostActivity.EXTRA_ARTIST_SLUG, owner.getSlug());
        startActivity(i);
    }

    /**
     * Toggles the like at once and sends it ("like" 1 likes, 0 unlikes); a failure undoes it.
     */
    void like(final CirclePost post) {
        // Example: for a post at 5 likes that the viewer had not liked, the row shows 6 and the
        // request sends like=1. If the call fails, setLiked(post, false) brings the count back to
        // 5.
        final boolean liked = !post.isHave_i_liked();
        setLiked(post, liked);
        HashMap<String, String> params = new HashMap<>();
        params.put("like", liked ? "1" : "0");
        getHome().api.likePost(post.getId() + "", params).enqueue(new Callback<retrofit.client.Response>() {
            @Override
            public void onResponse(Call<retrofit.client.Response> call, Response<retrofit.client.Response> response) {
                // An HTTP error is handled like a network failure, so the rollback runs in both
                // cases.
                if (!response.isSuccessful())
                    onFailure(call, null);
            }

            @Override
            public void onFailure(Call<retrofit.client.Response> call, Throwable t) {
                setLiked(post, !liked);
            }
        });
    }

    void setLiked(CirclePost post, boolean liked) {
        post.setHave_i_liked(liked);
        // Adjusts the count by one instead of refetching it. Stats must be non-null here, which
        // onBindViewHolderImpl ensures for every post it has shown.
        post.getStats().setLikes(post.getStats().getLikes() + (liked ? 1 : -1));
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * Feed rows: the owner's avatar and name, the post's title, text, likes and comments.
     */
    class FeedAdapter extends EndlessRecyclerViewAdapter<FeedViewHolder, TRDWrapperPost> {

        FeedAdapter(ArrayList<TRDWrapperPost> items) {
            super(getActivity(), items);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolderImpl(ViewGroup parent) {
            return new FeedViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_feed_post, parent, false));
        }

        @Override
        public void onBindViewHolderImpl(FeedViewHolder vh, int position) {
            final TRDWrapperPost item = mItems.get(position);
            final CirclePost post = item.getObject_model();
            // A post without stats gets a zeroed one, so the counts below and setLiked can read
            // it.
            if (post.getStats() == null)
                post.setStats(new CirclePostStats());

            PostOwner owner = getOwner(item);
            // An artist's name wins. A user shows first and last name joined by a space, and with
            // no owner the name is left blank.
            vh.tvName.setText(owner == null ? "" : owner.getName() != null ? owner.getName()
                    : owner.getFirst_name() + " " + owner.getLast_name());
            if (owner != null && owner.getImages() != null) {
                Glide.with(mContext).load(Utils.getMyImage(mContext, owner.getImages().getProfileImage()))
                        .placeholder(R.drawable.placeholder_user_mini)
                        .bitmapTransform(new CropCircleTransformation(mContext)).into(vh.ivAvatar);
            } else {
                vh.ivAvatar.setImageResource(R.drawable.placeholder_user_mini);
            }

            vh.tvTitle.setText(post.getTitle());
            // An empty or null title hides the view so no blank line is left.
            vh.tvTitle.setVisibility(TextUtils.isEmpty(post.getTitle()) ? View.GONE : View.VISIBLE);
            // The content is HTML.
            vh.tvContent.setText(post.getContent() == null ? "" : Html.fromHtml(post.getContent()).toString().trim());
            vh.ivLike.setImageResource(post.isHave_i_liked() ? R.drawable.ic_like_red : R.drawable.ic_like_gray);
            vh.tvLikes.setText(mContext.getString(R.string.post_n_likes, post.getStats().getLikes()));
            vh.tvComments.setText(mContext.getString(R.string.post_n_comments, post.getStats().getComments()));

            // Listeners are set again on every bind, because a recycled holder would otherwise
            // still point at the previous row's item.
            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPost(item);
                }
            });
            vh.ivLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    like(post);
                }
            });
        }
    }

    static class FeedViewHolder extends RecyclerView.ViewHolder {
        ImageView ivAvatar, ivLike;
        TextView tvName, tvTitle, tvContent, tvLikes, tvComments;

        FeedViewHolder(View v) {
            super(v);
            ivAvatar = (ImageView) v.findViewById(R.id.ivAvatar);
            ivLike = (ImageView) v.findViewById(R.id.ivLike);
            tvName = (TextView) v.findViewById(R.id.tvName);
            tvTitle = (TextView) v.findViewById(R.id.tvTitle);
            tvContent = (TextView) v.findViewById(R.id.tvContent);
            tvLikes = (TextView) v.findViewById(R.id.tvLikes);
            tvComments = (TextView) v.findViewById(R.id.tvComments);
        }
    }
}
