/*
 * Connects a comment row's layout to the fields and handlers of
 * CommentsAdapter.CommentsViewHolder. bind looks up each view by id inside the source view, casts
 * it to the field's type and stores it on the holder. Five of the views also get listeners that
 * forward taps or long presses to the holder's like, reply, submitReply, onLoadMore and
 * onLongClick methods. unbind clears the same fields again. The holder's constructor runs this
 * through ButterKnife.bind, so every field is set before the adapter binds data to the row.
 */
package com.calmerix.circles;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.calmerix.R;

// Generated code from Butter Knife. Do not modify!
public class CommentsAdapter$CommentsViewHolder$$ViewBinder<T extends CommentsAdapter.CommentsViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup here is required. The quoted description names the field, and the method where
   * there is one, so a layout that lacks the id fails with a message that says which binding
   * broke. Each lookup is independent of the others, so their order does not matter.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tvComment, "field 'tvComment'");
    target.tvComment = finder.castView(view, R.id.tvComment, "field 'tvComment'");
    view = finder.findRequiredView(source, R.id.ivAvatar, "field 'ivAvatar'");
    target.ivAvatar = finder.castView(view, R.id.ivAvatar, "field 'ivAvatar'");
    view = finder.findRequiredView(source, R.id.ivLike, "field 'ivLike'");
    target.ivLike = finder.castView(view, R.id.ivLike, "field 'ivLike'");
    view = finder.findRequiredView(source, R.id.tvLikes, "field 'tvLikes'");
    target.tvLikes = finder.castView(view, R.id.tvLikes, "field 'tvLikes'");
    view = finder.findRequiredView(source, R.id.tvDate, "field 'tvDate'");
    target.tvDate = finder.castView(view, R.id.tvDate, "field 'tvDate'");
    view = finder.findRequiredView(source, R.id.tvName, "field 'tvName'");
    target.tvName = finder.castView(view, R.id.tvName, "field 'tvName'");
    view = finder.findRequiredView(source, R.id.rlLikeContainer, "field 'rlLikeContainer' and method 'like'");
    target.rlLikeContainer = finder.castView(view, R.id.rlLikeContainer, "field 'rlLikeContainer'");
    // DebouncingOnClickListener drops repeat taps that come in quick succession, so a fast double
    // tap on the like area toggles the like once rather than twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.like(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.rlReplyContainer, "field 'rlReplyContainer' and method 'reply'");
    target.rlReplyContainer = finder.castView(view, R.id.rlReplyContainer, "field 'rlReplyContainer'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.reply(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.ivPostAvatar, "field 'ivPostAvatar'");
    target.ivPostAvatar = finder.castView(view, R.id.ivPostAvatar, "field 'ivPostAvatar'");
    view = finder.findRequiredView(source, R.id.tvSubmitReply, "field 'tvSubmitReply' and method 'submitReply'");
    target.tvSubmitReply = finder.castView(view, R.id.tvSubmitReply, "field 'tvSubmitReply'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.submitReply(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.llSubcommentContainer, "field 'llSubcommentContainer'");
    target.llSubcommentContainer = finder.castView(view, R.id.llSubcommentContainer, "field 'llSubcommentContainer'");
    view = finder.findRequiredView(source, R.id.tvLoadMore, "field 'tvLoadMore' and method 'onLoadMore'");
    target.tvLoadMore = finder.castView(view, R.id.tvLoadMore, "field 'tvLoadMore'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onLoadMore(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.rlContainer, "field 'rlContainer' and method 'onLongClick'");
    target.rlContainer = finder.castView(view, R.id.rlContainer, "field 'rlContainer'");
    // This is a plain long-click listener that returns the holder's own result, so the holder
    // decides whether the long press is consumed; its onLongClick always returns true.
    view.setOnLongClickListener(
      new View.OnLongClickListener() {
        @Override public boolean onLongClick(
          View p0
        ) {
          return target.onLongClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.rlCommentContainer, "field 'rlCommentContainer'");
    target.rlCommentContainer = finder.castView(view, R.id.rlCommentContainer, "field 'rlCommentContainer'");
    view = finder.findRequiredView(source, R.id.subCommentSeparator, "field 'subCommentSeparator'");
    // The separator field is declared as a plain View, so it needs no cast.
    target.subCommentSeparator = view;
  }

  /**
   * Releases the holder's references to the row's views. The listeners set in bind stay attached
   * to the views themselves.
   */
  @Override public void unbind(T target) {
    target.tvComment = null;
    target.ivAvatar = null;
    target.ivLike = null;
    target.tvLikes = null;
    target.tvDate = null;
    target.tvName = null;
    target.rlLikeContainer = null;
    target.rlReplyContainer = null;
    target.ivPostAvatar = null;
    target.tvSubmitReply = null;
    target.llSubcommentContainer = null;
    target.tvLoadMore = null;
    target.rlContainer = null;
    target.rlCommentContainer = null;
    target.subCommentSeparator = null;
  }
}
