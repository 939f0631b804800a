/*
 * Connects the header row layout to CommentsAdapter.HeaderViewHolder. bind finds each view by id
 * inside the source view, casts it to the field's type and stores it, and attaches debouncing
 * click listeners that forward to onThumbnailClick, onHeaderClick and submitPost. The submit
 * button is wired to its handler but kept in no field. The like area gets its field here but no
 * listener; CommentsAdapter.bindHeader sets that listener on every bind. unbind clears every
 * stored field.
 */
package com.calmerix.circles;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.calmerix.R;

// Generated code from Butter Knife. Do not modify!
public class CommentsAdapter$HeaderViewHolder$$ViewBinder<T extends CommentsAdapter.HeaderViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Some field names differ from their ids: ivThumbnail is read from R.id.thumbnail and
   * llAttachmentContainer from R.id.llAttachmentsContainer. Renaming either side in the layout
   * means changing the matching lookup here as well.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.thumbnail, "field 'ivThumbnail'");
    target.ivThumbnail = finder.castView(view, R.id.thumbnail, "field 'ivThumbnail'");
    view = finder.findRequiredView(source, R.id.ivLike, "field 'ivLike'");
    target.ivLike = finder.castView(view, R.id.ivLike, "field 'ivLike'");
    view = finder.findRequiredView(source, R.id.tvLikes, "field 'tvLikes'");
    target.tvLikes = finder.castView(view, R.id.tvLikes, "field 'tvLikes'");
    view = finder.findRequiredView(source, R.id.tvComments, "field 'tvComments'");
    target.tvComments = finder.castView(view, R.id.tvComments, "field 'tvComments'");
    view = finder.findRequiredView(source, R.id.tvPost, "field 'tvPost'");
    target.tvPost = finder.castView(view, R.id.tvPost, "field 'tvPost'");
    view = finder.findRequiredView(source, R.id.tvTitle, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tvTitle, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.placeholder, "field 'placeholder'");
    // placeholder is declared as a plain View, so it is stored without a cast.
    target.placeholder = view;
    view = finder.findRequiredView(source, R.id.etComment, "field 'etComment'");
    target.etComment = finder.castView(view, R.id.etComment, "field 'etComment'");
    view = finder.findRequiredView(source, R.id.ivPostAvatar, "field 'ivPostAvatar'");
    target.ivPostAvatar = finder.castView(view, R.id.ivPostAvatar, "field 'ivPostAvatar'");
    view = finder.findRequiredView(source, R.id.tvDate, "field 'tvDate'");
    target.tvDate = finder.castView(view, R.id.tvDate, "field 'tvDate'");
    view = finder.findRequiredView(source, R.id.rlThumbnailContainer, "field 'rlThumbnailContainer' and method 'onThumbnailClick'");
    target.rlThumbnailContainer = finder.castView(view, R.id.rlThumbnailContainer, "field 'rlThumbnailContainer'");
    // Taps on the thumbnail container go to onThumbnailClick. That method starts playback only
    // when the post has a video URL, so on a header that shows only an image the tap does nothing.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onThumbnailClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.rlCommentContainer, "field 'rlCommentContainer'");
    target.rlCommentContainer = finder.castView(view, R.id.rlCommentContainer, "field 'rlCommentContainer'");
    // The like container is bound as a field only. Its click handling is set by the adapter,
    // because updating the icon and the count needs the bound holder.
    view = finder.findRequiredView(source, R.id.rlLikeContainer, "field 'rlLikeContainer'");
    target.rlLikeContainer = finder.castView(view, R.id.rlLikeContainer, "field 'rlLikeContainer'");
    view = finder.findRequiredView(source, R.id.llAttachmentsContainer, "field 'llAttachmentContainer'");
    target.llAttachmentContainer = finder.castView(view, R.id.llAttachmentsContainer, "field 'llAttachmentContainer'");
    view = finder.findRequiredView(source, R.id.llAttachmentViewsContainer, "field 'llAttachmentViewsContainer'");
    target.llAttachmentViewsContainer = finder.castView(view, R.id.llAttachmentViewsContainer, "field 'llAttachmentViewsContainer'");
    view = finder.findRequiredView(source, R.id.ivAvatar, "field 'ivAvatar'");
    target.ivAvatar = finder.castView(view, R.id.ivAvatar, "field 'ivAvatar'");
    view = finder.findRequiredView(source, R.id.tvName, "field 'tvName'");
    target.tvName = finder.castView(view, R.id.tvName, "field 'tvName'");
    view = finder.findRequiredView(source, R.id.tvJoinCircle, "field 'tvJoinCircle'");
    target.tvJoinCircle = finder.castView(view, R.id.tvJoinCircle, "field 'tvJoinCircle'");
    view = finder.findRequiredView(source, R.id.rlHeader, "field 'rlHeader' and method 'onHeaderClick'");
    target.rlHeader = finder.castView(view, R.id.rlHeader, "field 'rlHeader'");
    // Tapping the author strip opens the artist screen. The strip itself is visible only when
    // bindHeader finds that the viewer pledges to the circle.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onHeaderClick(p0);
        }
      });
    // The submit button is looked up only so its listener can be attached, so a layout without
    // this id still fails here even though no field holds the view.
    view = finder.findRequiredView(source, R.id.tvSubmitPost, "method 'submitPost'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.submitPost(p0);
        }
      });
  }

  /**
   * Drops the holder's view references. tvSubmitPost has no field, so nothing is cleared for it.
   */
  @Override public void unbind(T target) {
    target.ivThumbnail = null;
    target.ivLike = null;
    target.tvLikes = null;
    target.tvComments = null;
    target.tvPost = null;
    target.tvTitle = null;
    target.placeholder = null;
    target.etComment = null;
    target.ivPostAvatar = null;
    target.tvDate = null;
    target.rlThumbnailContainer = null;
    target.rlCommentContainer = null;
    target.rlLikeContainer = null;
    target.llAttachmentContainer = null;
    target.llAttachmentViewsContainer = null;
    target.ivAvatar = null;
    target.tvName = null;
    target.tvJoinCircle = null;
    target.rlHeader = null;
  }
}
