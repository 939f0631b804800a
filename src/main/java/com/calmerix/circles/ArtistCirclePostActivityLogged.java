package com.calmerix.circles;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.calmerix.database.circles.CirclePost;
import com.calmerix.database.circles.PostComment;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Used when logged in. CommentsAdapter changes the like state on screen before calling like or
 * likeComment, so these only send the request and undo that change when it fails.
 */
public class ArtistCirclePostActivityLogged implements ArtistCirclePostActivity.ArtistCirclePostActivityState {
    ArtistCirclePostActivity activity;

    public ArtistCirclePostActivityLogged(ArtistCirclePostActivity activity) {
        this.activity = activity;
    }

    @Override
    public void joinCircle() {
        // The join page is already loaded in the sliding panel by initWebView, which needs the
        // artist; until then there is no panel to open.
        if (activity.sliding != null) {
            activity.sliding.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        }
    }

    /**
     * action is 1 to like and 0 to unlike.
     */
    @Override
    public void like(final int action) {
        final CirclePost post = activity.mPost;
        HashMap<String, String> mParams = new HashMap<>();
        mParams.put("like", "" + action);
        activity.api.likePost(post.getId() + "", mParams).enqueue(new Undo() {
            @Override
            void undo() {
                post.setHave_i_liked(action == 0);
                post.getStats().setLikes(post.getStats().getLikes() + (action == 1 ? -1 : 1));
                activity.lvComments.getAdapter().notifyItemChanged(0);
            }
        });
    }

    @Override
    public void likeComment(final int comment_id, final int action) {
        HashMap<String, String> mParams = new HashMap<>();
        mParams.put("like", "" + action);
        activity.api.likeComment(activity.mPost.getId() + "", comment_id + "", mParams).enqueue(new Undo() {
            @Override
            void undo() {
                PostComment comment = findComment(comment_id);
                if (comment != null) {
                    comment.setHave_i_liked(action == 0);
                    comment.getStats().setLikes(comment.getStats().getLikes() + (action == 1 ? -1 : 1));
                    activity.lvComments.getAdapter().notifyDataSetChanged();
                }
            }
        });
    }

    /** Undoes the change shown at once when the like does not go through: no answer, or a refusal. */
    abstract static class Undo implements Callback<retrofit.client.Response> {
        abstract void undo();

        @Override
        public void onResponse(Call<retrofit.client.Response> call, Response<retrofit.client.Response> response) {
            if (!response.isSuccessful()) {
                undo();
            }
        }

        @Override
        public void onFailure(Call<retrofit.client.Response> call, Throwable t) {
            undo();
        }
    }

    /**
     * Looks through the listed comments and their loaded replies.
     */
    PostComment findComment(int id) {
        for (CommentsAdapter.CommentAdapterItem item : activity.mItems) {
            if (item == null || item.getComment() == null) continue;
            if (item.getComment().getId() == id) return item.getComment();
            if (item.getComment().containsSubcomment(id)) {
                for (PostComment sub : item.getComment().getSubcomments().getComments()) {
                    if (sub.getId() == id) return sub;
                }
            }
        }
        return null;
    }
}
