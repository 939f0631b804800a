/*
 * Feeds a RecyclerView that shows one circle post, then its comments, then a loading row. Each
 * list entry is a CommentAdapterItem: a CirclePost becomes the header, a null entry becomes the
 * loading footer, and any other entry becomes a comment row whose PostComment comes from
 * getComment(). Binding reads the post, the circle and the login state from the owning
 * ArtistCirclePostActivity, and sends likes, edits, deletes, replies and downloads back through
 * it. The adapter then edits its own list and refreshes single rows through the add, remove and
 * update methods, while shared listener fields serve the nested subcomment rows, which find their
 * PostComment through the view tag set during binding.
 */
package com.calmerix.circles;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.bumptech.glide.Glide;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.calmerix.R;
import com.calmerix.CalmerixApplication;
import com.calmerix.artist.ArtistActivity;
import com.calmerix.database.circles.CircleAttachment;
import com.calmerix.database.circles.CirclePost;
import com.calmerix.database.circles.PostComment;
import com.calmerix.network.api.models.DataEntity;
import com.calmerix.util.CropCircleTransformation;
import com.calmerix.util.TestImageGetter;

import java.util.ArrayList;
import java.util.HashMap;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CommentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * This is the caller's list object itself, not a copy. Adapter edits such as addComment change
     * it in place, and setItems swaps it for another list.
     */
    ArrayList<CommentAdapterItem> mItems;
    ArtistCirclePostActivity mActivity;

    /**
     * These view types are returned by getItemViewType and matched in onCreateViewHolder and
     * onBindViewHolder, so the three places must agree.
     */
    public static final int VIEW_NORMAL = 0;
    public static final int VIEW_FOOTER = 1;
    public static final int VIEW_HEADER = 2;

    /**
     * Shared by every subcomment like area that bindComment creates. It takes the PostComment to
     * act on from the clicked view's tag, updates the row at once, and reports the change through
     * likeComment, where 0 removes a like and 1 adds one.
     */
    View.OnClickListener likeSubcommentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A tap from a logged-out viewer opens login and changes nothing.
            if (!CalmerixApplication.isLogged()) {
                mActivity.launchLogin();
                return;
            }
            final PostComment comment = (PostComment) v.getTag();

            // The count is worked out from the state before the toggle. For example, with 5 likes
            // and the viewer already liking, the count becomes 4, the icon turns gray and
            // likeComment receives 0.
            int likes = comment.getStats().getLikes();
            if (comment.isHave_i_liked()) {
                likes--;

                ((ImageView) v.findViewById(R.id.ivLike)).setImageResource(R.drawable.ic_like_gray);
                ((TextView) v.findViewById(R.id.tvLikes)).setTextColor(mActivity.getResources().getColor(R.color.calmerix_ccc));
                mActivity.likeComment(comment.getId(), 0);
            } else {
                likes++;

                ((ImageView) v.findViewById(R.id.ivLike)).setImageResource(R.drawable.ic_like_red);
                ((TextView) v.findViewById(R.id.tvLikes)).setTextColor(mActivity.getResources().getColor(R.color.calmerix_red));
                mActivity.likeComment(comment.getId(), 1);
            }
            comment.setHave_i_liked(!comment.isHave_i_liked());

            comment.getStats().setLikes(likes);
            ((TextView) v.findViewById(R.id.tvLikes)).setText(mActivity.getResources().getString(R.string.post_n_likes, likes));

            // Copies the new flag into any parent comment whose subcomment list holds this id. The
            // element to update is found with indexOf, so it is the entry equal to the tagged
            // comment.
            for (int i = 0; i < mItems.size(); i++) {
                if (mItems.get(i).getComment() == null) continue;
                if (mItems.get(i).getComment().containsSubcomment(comment.getId())) {
                    mItems.get(i).getComment().getSubcomments().getComments().get(mItems.get(i).getComment().getSubcomments().getComments().indexOf(comment)).setHave_i_liked(comment.isHave_i_liked());
                }
            }

            // Puts the updated object back on the view, so the next tap starts from the new state.
            v.setTag(comment);
        }
    };

    /**
     * Opens a menu for a subcomment row only when the viewer owns it, with delete at index 0 and
     * edit at index 1. The trailing 2 passed to deleteComment and editComment marks the subcomment
     * level; the comment-row version in CommentsViewHolder passes 1. It returns true even when no
     * menu appears, so the long press is always consumed.
     */
    View.OnLongClickListener subcommentLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            final PostComment comment = (PostComment) v.getTag();
            if (comment.amIOwner()) {
                final CharSequence[] items = {
                        mActivity.getString(R.string.comment_delete),
                        mActivity.getString(R.string.comment_edit)
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch(which) {
                            case 0:
                                mActivity.deleteComment(comment, 2);
                                break;
                            case 1:
                                // Closes the choice dialog before opening a second dialog whose
                                // editor is filled with the current text.
                                dialog.dismiss();
                                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                                final EditText edittext = new EditText(mActivity);
                                edittext.setText(comment.getContent());
                                edittext.setSelectAllOnFocus(true);
                                builder.setView(edittext);
                                final InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                                builder.setPositiveButton(mActivity.getString(R.string.comment_edit_button_confrm), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Invalid text is not sent and the keyboard is not hidden,
                                        // but the dialog still closes, because an AlertDialog
                                        // button press dismisses it.
                                        if (mActivity.isCommentValid(edittext.getText().toString())) {
                                            mActivity.editComment(comment, edittext.getText().toString(), 2);
                                            imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
                                        }
                                    }
                                });
                                builder.setNegativeButton(mActivity.getString(R.string.comment_edit_button_cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
                                    }
                                });

                                builder.create().show();

                                // The keyboard is forced open after show() so the viewer can type
                                // at once. Select-all on focus lets the old text be replaced in
                                // one step.
                                if (imm != null) {
                                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                                }
                                break;
                        }
                    }
                });
                builder.create().show();
            }
            return true;
        }
    };

    /**
     * Used by each attachment row in the header. The row's tag carries the CircleAttachment that
     * is handed to downloadFile.
     */
    View.OnClickListener attachmentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final CircleAttachment attach = (CircleAttachment) v.getTag();
            mActivity.downloadFile(attach);
        }
    };

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The view type decides which holder class the cast expects.
        int type = getItemViewType(position);
        switch(type) {
            case VIEW_NORMAL:
                // A comment row is given the PostComment returned by the item's getComment(), not
                // the item itself.
                bindComment((CommentsViewHolder) holder, mItems.get(position).getComment());
                break;
            case VIEW_FOOTER:
                bindFooter((FooterViewHolder) holder);
                break;
            case VIEW_HEADER:
                bindHeader((HeaderViewHolder) holder);
                break;
        }
    }

    /**
     * Fills the single header row from mActivity.mPost and mActivity.mCircle rather than from the
     * list item, so the header shows whatever the activity currently holds. The author strip
     * appears only when a circle is loaded and the viewer pledges to it. The like area, text,
     * counts, thumbnail, comment box and attachments are set up on every bind.
     */
    public void bindHeader(final HeaderViewHolder vh) {

        if (mActivity.mCircle != null && mActivity.mCircle.getPledging_data().isAm_i_pledging()) {

            vh.rlHeader.setVisibility(View.VISIBLE);

            Glide.with(mActivity)
                    .load(mActivity.mPost.getOwner().getModel().getImages().getProfileImage().getMdpi())
                    .placeholder(R.drawable.placeholder_user_big)
                    .bitmapTransform(new CropCircleTransformation(mActivity))
                    .into(vh.ivAvatar);

            vh.tvName.setText(mActivity.mPost.getOwner().getModel().getName());

            // The stored date text is cut at its first dot, which drops any fractional seconds.
            // The rest is parsed as a UTC time in the form 'YYYY-MM-dd HH:mm:ss' and shown as a
            // span relative to now, with a minimum resolution of 60000 ms, so nothing finer than
            // whole minutes is reported.
            vh.tvDate.setText(mActivity.getString(R.string.post_date, DateUtils.getRelativeTimeSpanString(DateTime.parse(mActivity.mPost.getCreated_at().getDate().split("\\.")[0], DateTimeFormat.forPattern("YYYY-MM-dd HH:mm:ss").withZoneUTC()).getMillis(), System.currentTimeMillis(), 60000L).toString()));

            // Inside the pledging branch the button is given the edit text and the circle_edit
            // background; bindHeader sets no other text for it.
            vh.tvJoinCircle.setText(mActivity.getString(R.string.circle_edit_cta));
            vh.tvJoinCircle.setBackgroundResource(R.drawable.circle_edit);
        } else {
            vh.rlHeader.setVisibility(View.GONE);

        }

        if (mActivity.mPost.isHave_i_liked()) {
            vh.ivLike.setImageResource(R.drawable.ic_like_red);
            vh.tvLikes.setTextColor(mActivity.getResources().getColor(R.color.calmerix_red));
        } else {
            vh.ivLike.setImageResource(R.drawable.ic_like_gray);
            vh.tvLikes.setTextColor(mActivity.getResources().getColor(R.color.calmerix_ccc));
        }

        // A new listener is attached on every bind so that it refers to the current holder. A tap
        // flips the post's like flag, moves the stored count by one, and redraws the icon, colour
        // and count at once, before like() has any reply. A tap from a logged-out viewer opens
        // login instead.
        vh.rlLikeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CalmerixApplication.isLogged()) {
                    if (mActivity.mPost.isHave_i_liked()) {
                        mActivity.like(0);
                        vh.ivLike.setImageResource(R.drawable.ic_like_gray);
                        vh.tvLikes.setTextColor(mActivity.getResources().getColor(R.color.calmerix_ccc));
                        mActivity.mPost.setHave_i_liked(false);
                        mActivity.mPost.getStats().setLikes(mActivity.mPost.getStats().getLikes() - 1);
                        vh.tvLikes.setText(mActivity.getResources().getString(R.string.post_n_likes, mActivity.mPost.getStats().getLikes()));
                    } else {
                        mActivity.like(1);
                        vh.ivLike.setImageResource(R.drawable.ic_like_red);
                        vh.tvLikes.setTextColor(mActivity.getResources().getColor(R.color.calmerix_red));
                        mActivity.mPost.setHave_i_liked(true);
                        mActivity.mPost.getStats().setLikes(mActivity.mPost.getStats().getLikes() + 1);
                        vh.tvLikes.setText(mActivity.getResources().getString(R.string.post_n_likes, mActivity.mPost.getStats().getLikes()));
                    }
                } else {
                    mActivity.launchLogin();
                }
            }
        });

        // The post content is HTML. TestImageGetter is given tvPost to handle embedded images, and
        // LinkMovementMethod makes the links tappable.
        vh.tvPost.setText(Html.fromHtml(mActivity.mPost.getContent(), new TestImageGetter(vh.tvPost), null));
        vh.tvPost.setMovementMethod(LinkMovementMethod.getInstance());

        // A null or empty title hides the title view instead of showing a blank line.
        if (mActivity.mPost.getTitle() != null && !mActivity.mPost.getTitle().equals("")) {
            vh.tvTitle.setVisibility(View.VISIBLE);
            vh.tvTitle.setText(mActivity.mPost.getTitle());
        } else {
            vh.tvTitle.setVisibility(View.GONE);
        }
        vh.tvLikes.setText(mActivity.getResources().getString(R.string.post_n_likes, mActivity.mPost.getStats().getLikes()));
        vh.tvComments.setText(mActivity.getString(R.string.post_n_comments, mActivity.mPost.getStats().getComments()));

        // When both a header image and a video image are set, the header image is used. The
        // placeholder is hidden but keeps its space (INVISIBLE) for a header image, is shown for a
        // video image, and is removed along with the container when neither image exists.
        if (mActivity.mPost.getHeader_image() != null && !mActivity.mPost.getHeader_image().equals("")) {
            vh.rlThumbnailContainer.setVisibility(View.VISIBLE);
            vh.placeholder.setVisibility(View.INVISIBLE);
            Glide.with(mActivity)
                    .load(mActivity.mPost.getHeader_image())
                    .centerCrop()
                    .into(vh.ivThumbnail);
        } else if (mActivity.mPost.getVideo_image() !=  null && !mActivity.mPost.getVideo_image().equals("")) {
            vh.rlThumbnailContainer.setVisibility(View.VISIBLE);
            vh.placeholder.setVisibility(View.VISIBLE);
            Glide.with(mActivity)
                    .load(mActivity.mPost.getVideo_image())
                    .centerCrop()
                    .into(vh.ivThumbnail);
        } else {
            vh.rlThumbnailContainer.setVisibility(View.GONE);
            vh.placeholder.setVisibility(View.GONE);
        }

        // Only a logged-in viewer gets the comment box, with their own avatar beside it.
        // getCurrentUser is read only in this branch.
        if (CalmerixApplication.isLogged()) {
            Glide.with(mActivity)
                    .load(CalmerixApplication.getCurrentUser().getImages().getProfileImage().getMdpi())
                    .placeholder(R.drawable.placeholder_user_big)
                    .bitmapTransform(new CropCircleTransformation(mActivity))
                    .into(vh.ivPostAvatar);
            vh.rlCommentContainer.setVisibility(View.VISIBLE);
        } else {
            vh.rlCommentContainer.setVisibility(View.GONE);
        }

        if (mActivity.mPost.getAttachments() != null && mActivity.mPost.getAttachments().size() > 0) {
            vh.llAttachmentContainer.setVisibility(View.VISIBLE);
            // Clearing first matters because holders are reused; without it, every rebind would
            // append another copy of each attachment row.
            vh.llAttachmentViewsContainer.removeAllViews();
            for (int i = 0; i < mActivity.mPost.getAttachments().size(); i++) {
                // Each attachment row shows its filename underlined and carries the
                // CircleAttachment as the tag that attachmentClickListener reads.
                View v = mActivity.getLayoutInflater().inflate(R.layout.view_attachment, null);
                TextView tv = (TextView) v.findViewById(R.id.tvName);
                tv.setPaintFlags(tv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                tv.setText(mActivity.mPost.getAttachments().get(i).getFilename());
                tv.setTag(mActivity.mPost.getAttachments().get(i));
                tv.setOnClickListener(attachmentClickListener);

                Glide.with(mActivity)
                        .load(mActivity.mPost.getAttachments().get(i).getThumbnail())
                        .into((ImageView) v.findViewById(R.id.ivThumbnail));
                vh.llAttachmentViewsContainer.addView(v);
            }
        } else {
            vh.llAttachmentContainer.setVisibility(View.GONE);
        }
    }

    public void bindFooter(FooterViewHolder holder) {

    }

    /**
     * Binds one top-level comment and rebuilds its subcomment rows from scratch. At the end, the
     * views that carry handlers receive the comment as their tag. That tag is how like,
     * submitReply, onLoadMore and onLongClick in CommentsViewHolder know which comment was
     * touched.
     */
    public void bindComment(CommentsViewHolder vh, PostComment comment) {
        Glide.with(mActivity)
                .load(comment.getOwner().getModel().getImages().getProfileImage().getMdpi())
                .placeholder(R.drawable.placeholder_user_big)
                .bitmapTransform(new CropCircleTransformation(mActivity))
                .into(vh.ivAvatar);

        // The reply box avatar is the viewer's own image and is loaded only when the viewer is
        // logged in; otherwise the view keeps whatever it last showed.
        if (CalmerixApplication.isLogged()) {
            Glide.with(mActivity)
                    .load(CalmerixApplication.getCurrentUser().getImages().getProfileImage().getMdpi())
                    .bitmapTransform(new CropCircleTransformation(mActivity))
                    .into(vh.ivPostAvatar);
        }

        vh.tvComment.setText(Html.fromHtml(comment.getContent()));
        vh.tvName.setText(comment.getOwner().getName());
        vh.tvLikes.setText(mActivity.getResources().getString(R.string.post_n_likes, comment.getStats().getLikes()));

        // Uses the same date handling as the header: text after the first dot is dropped, and the
        // rest is parsed as UTC and shown relative to now, in whole minutes or coarser units.
        String relative = DateUtils.getRelativeTimeSpanString(DateTime.parse(comment.getCreated_at().getDate().split("\\.")[0], DateTimeFormat.forPattern("YYYY-MM-dd HH:mm:ss").withZoneUTC()).getMillis(), System.currentTimeMillis(), 60000L).toString();

        vh.tvDate.setText(relative);

        if (comment.isHave_i_liked()) {
            vh.tvLikes.setTextColor(mActivity.getResources().getColor(R.color.calmerix_red));
            vh.ivLike.setImageResource(R.drawable.ic_like_red);
        } else {
            vh.tvLikes.setTextColor(mActivity.getResources().getColor(R.color.calmerix_ccc));
            vh.ivLike.setImageResource(R.drawable.ic_like_gray);
        }

        // The load-more link appears when the server total is larger than the number of
        // subcomments held. A total of 7 with 3 loaded shows the link; 3 of 3 hides it.
        if (comment.getSubcomments().getTotal() > comment.getSubcomments().getComments().size()) {
            vh.tvLoadMore.setVisibility(View.VISIBLE);
        } else {
            vh.tvLoadMore.setVisibility(View.GONE);
        }

        // The separator and the container are shown or hidden together, depending on whether any
        // subcomments are loaded.
        if (comment.getSubcomments().getComments().size() > 0) {
            vh.llSubcommentContainer.setVisibility(View.VISIBLE);
            vh.subCommentSeparator.setVisibility(View.VISIBLE);
        } else {
            vh.llSubcommentContainer.setVisibility(View.GONE);
            vh.subCommentSeparator.setVisibility(View.GONE);
        }

        // Removes rows left from an earlier bind of this recycled holder before rebuilding.
        vh.llSubcommentContainer.removeAllViews();

        // Walks the subcomment list from the last entry to the first, so the last entry is drawn
        // on top. With entries A, B and C, the container shows C, B, A.
        for (int i = comment.getSubcomments().getComments().size() - 1; i > -1; i--) {
            View v = mActivity.getLayoutInflater().inflate(R.layout.row_subcomment, null);
            ((TextView) v.findViewById(R.id.tvName)).setText(comment.getSubcomments().getComments().get(i).getOwner().getName());
            ((TextView) v.findViewById(R.id.tvComment)).setText(comment.getSubcomments().getComments().get(i).getContent());

            // Uses the same cut-at-dot, UTC, minute-resolution conversion as the parent comment.
            String data = DateUtils.getRelativeTimeSpanString(DateTime.parse(comment.getSubcomments().getComments().get(i).getCreated_at().getDate().split("\\.")[0], DateTimeFormat.forPattern("YYYY-MM-dd HH:mm:ss").withZoneUTC()).getMillis(), System.currentTimeMillis(), 60000L).toString();
            ((TextView) v.findViewById(R.id.tvDate)).setText(data);
            Glide.with(mActivity)
                    .load(comment.getSubcomments().getComments().get(i).getOwner().getModel().getImages().getProfileImage().getMdpi())
                    .placeholder(R.drawable.placeholder_user_big)
                    .bitmapTransform(new CropCircleTransformation(mActivity))
                    .into(((ImageView) v.findViewById(R.id.ivAvatar)));

            ((TextView) v.findViewById(R.id.tvLikes)).setText(mActivity.getResources().getString(R.string.post_n_likes, comment.getSubcomments().getComments().get(i).getStats().getLikes()));

            if (comment.getSubcomments().getComments().get(i).isHave_i_liked()) {
                ((TextView) v.findViewById(R.id.tvLikes)).setTextColor(mActivity.getResources().getColor(R.color.calmerix_red));
                ((ImageView) v.findViewById(R.id.ivLike)).setImageResource(R.drawable.ic_like_red);
            } else {
                ((TextView) v.findViewById(R.id.tvLikes)).setTextColor(mActivity.getResources().getColor(R.color.calmerix_ccc));
                ((ImageView) v.findViewById(R.id.ivLike)).setImageResource(R.drawable.ic_like_gray);
            }

            (v.findViewById(R.id.rlLikeContainer)).setTag(comment.getSubcomments().getComments().get(i));
            (v.findViewById(R.id.rlLikeContainer)).setOnClickListener(likeSubcommentClickListener);
            // The subcomment is set as the tag both on its like area and on the whole row, because
            // the shared like listener and the long-click listener each read the tag of the view
            // they are attached to.
            v.setTag(comment.getSubcomments().getComments().get(i));
            v.setOnLongClickListener(subcommentLongClickListener);
            vh.llSubcommentContainer.addView(v);
        }

        // The reply box is hidden at the start of every bind and only reply() reveals it, so a
        // recycled holder never shows a box that was opened for another comment.
        vh.rlCommentContainer.setVisibility(View.GONE);

        vh.rlLikeContainer.setTag(comment);
        vh.tvSubmitReply.setTag(comment);
        vh.tvLoadMore.setTag(comment);
        vh.rlContainer.setTag(comment);
    }

    /**
     * Inflates the layout for the given type, using parent for measuring but not attaching to it,
     * as RecyclerView requires. A type outside the three constants leaves vh null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;

        switch(viewType) {
            case VIEW_FOOTER:
                View footerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer_loading, parent, false);
                vh = new FooterViewHolder(footerView);
                break;
            case VIEW_NORMAL:
                View commentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_post_comment, parent, false);
                vh = new CommentsViewHolder(commentView);
                break;
            case VIEW_HEADER:
                View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_comment, parent, false);
                vh = new HeaderViewHolder(headerView);
                break;
        }
        return vh;
    }

    /**
     * Decides the row type from the item itself, not from its position: a null entry is the
     * loading footer, a CirclePost is the header, and every other item is a comment row.
     */
    @Override
    public int getItemViewType(int position) {
        if (mItems.get(position) == null) {
            return VIEW_FOOTER;
        } else if (mItems.get(position) instanceof CirclePost){
            return VIEW_HEADER;
        } else {
            return VIEW_NORMAL;
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Keeps the activity, which supplies resources, layout inflation and every server action;
     * binding reads mPost and mCircle from it.
     */
    public CommentsAdapter(ArtistCirclePostActivity act, ArrayList<CommentAdapterItem> items) {
        this.mItems = items;
        this.mActivity = act;
    }

    /**
     * Replaces the whole list and redraws every row. The targeted methods below notify single
     * positions instead, which lets RecyclerView animate those changes.
     */
    public void setItems(ArrayList<CommentAdapterItem> items) {
        this.mItems = items;
        notifyDataSetChanged();
    }

    /**
     * Appends a new reply to the top-level comment whose id matches, then refreshes that row,
     * which rebuilds its subcomment views in bindComment. Entries without a comment, such as the
     * footer, are skipped. If no id matches, nothing is added and row 0 is refreshed.
     */
    public void addSubcomment(int commentId, PostComment subcomment) {
        int index = 0;
        for (int i = 0; i < mItems.size(); i++) {

            if (mItems.get(i).getComment() == null) continue;
            if (commentId == mItems.get(i).getComment().getId()) {
                mItems.get(i).getComment().addSubcomment(subcomment);
                index = i;
                break;
            }
        }
        notifyItemChanged(index);
    }

    /**
     * Removes the first subcomment with the given id from whichever comment holds it and stops
     * there. It also lowers that comment's total by one, so the load-more test in bindComment
     * stays consistent, and refreshes only that row.
     */
    public void removeSubcomment(PostComment subcomment) {
        for (int i = 0; i < mItems.size(); i++) {

            if (mItems.get(i).getComment() == null) continue;
            if (mItems.get(i).getComment().getSubcomments() == null) continue;
            if (mItems.get(i).getComment().getSubcomments().getComments().size() <= 0) continue;

            ArrayList<PostComment> subcomments = mItems.get(i).getComment().getSubcomments().getComments();

            for (int j = 0; j < subcomments.size(); j++) {
                if (subcomments.get(j) == null) continue;
                if (subcomment.getId() == subcomments.get(j).getComment().getId()) {
                    subcomments.remove(j);
                    mItems.get(i).getComment().getSubcomments().setComments(subcomments);
                    mItems.get(i).getComment().getSubcomments().decreaseTotal();
                    notifyItemChanged(i);
                    return;
                }
            }
        }
    }

    /**
     * Searches the same way as removeSubcomment, but only replaces the matching entry's text
     * before redrawing that row; the total and the list size do not change.
     */
    public void updateSubcomment(PostComment subcomment, String newContent) {
        for (int i = 0; i < mItems.size(); i++) {

            if (mItems.get(i).getComment() == null) continue;
            if (mItems.get(i).getComment().getSubcomments() == null) continue;
            if (mItems.get(i).getComment().getSubcomments().getComments().size() <= 0) continue;

            ArrayList<PostComment> subcomments = mItems.get(i).getComment().getSubcomments().getComments();

            for (int j = 0; j < subcomments.size(); j++) {
                if (subcomments.get(j) == null) continue;
                if (subcomment.getId() == subcomments.get(j).getComment().getId()) {
                    subcomments.get(j).setContent(newContent);
                    notifyItemChanged(i);
                    return;
                }
            }
        }
    }

    /**
     * Inserts new comments at index 1, right after the first item, which is the header when that
     * item is the CirclePost. This places the newest comment at the top of the comment list.
     */
    public void addComment(PostComment comment) {
        mItems.add(1, comment);
        notifyItemInserted(1);
    }

    /**
     * Removes the first top-level comment with a matching id and tells RecyclerView which position
     * was removed. Matching is by id, so a different object for the same comment still matches.
     */
    public void removeComment(PostComment comment) {
        int index = 0;
        for (int i = 0; i < mItems.size(); i++) {
            if (mItems.get(i).getComment() == null) continue;
            if (comment.getId() == mItems.get(i).getComment().getId()) {
                index = i;
                mItems.remove(index);
                break;
            }
        }
        notifyItemRemoved(index);
    }

    /**
     * Changes the text of the matching top-level comment in place and redraws that row; no
     * positions shift.
     */
    public void updateComment(PostComment comment, String newContent) {
        int index = 0;
        for (int i = 0; i < mItems.size(); i++) {
            if (mItems.get(i).getComment() == null) continue;
            if (comment.getId() == mItems.get(i).getComment().getId()) {
                index = i;
                mItems.get(i).getComment().setContent(newContent);
                break;
            }
        }
        notifyItemChanged(index);
    }

    /**
     * Every list entry has this type. getComment() supplies the PostComment bound to a comment
     * row, and the search loops above skip any entry whose getComment() returns null.
     */
    public interface CommentAdapterItem {
        public PostComment getComment();
    }

    /**
     * The loading row, shown for a null list entry. Its indeterminate spinner is tinted black with
     * SRC_IN, which keeps the drawable's shape and replaces its colour.
     */
    public class FooterViewHolder extends RecyclerView.ViewHolder {
        ProgressBar bar;

        public FooterViewHolder(View v) {
            super(v);
            bar = (ProgressBar) v.findViewById(R.id.loading);
            bar.getIndeterminateDrawable().setColorFilter(mActivity.getResources().getColor(R.color.black), PorterDuff.Mode.SRC_IN);
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.thumbnail)
        ImageView ivThumbnail;

        @Bind(R.id.ivLike)
        ImageView ivLike;

        @Bind(R.id.tvLikes)
        TextView tvLikes;

        @Bind(R.id.tvComments)
        TextView tvComments;

        @Bind(R.id.tvPost)
        TextView tvPost;

        @Bind(R.id.tvTitle)
        TextView tvTitle;

        @Bind(R.id.placeholder)
        View placeholder;

        @Bind(R.id.etComment)
        EditText etComment;

        @Bind(R.id.ivPostAvatar)
        ImageView ivPostAvatar;

        @Bind(R.id.tvDate)
        TextView tvDate;

        @Bind(R.id.rlThumbnailContainer)
        RelativeLayout rlThumbnailContainer;

        @Bind(R.id.rlCommentContainer)
        RelativeLayout rlCommentContainer;

        @Bind(R.id.rlLikeContainer)
        RelativeLayout rlLikeContainer;

        @Bind(R.id.llAttachmentsContainer)
        LinearLayout llAttachmentContainer;

        @Bind(R.id.llAttachmentViewsContainer)
        LinearLayout llAttachmentViewsContainer;

        @Bind(R.id.ivAvatar)
        ImageView ivAvatar;

        @Bind(R.id.tvName)
        TextView tvName;

        @Bind(R.id.tvJoinCircle)
        TextView tvJoinCircle;

        @Bind(R.id.rlHeader)
        RelativeLayout rlHeader;

        public HeaderViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }

        /**
         * Opens ArtistActivity with the activity's mArtist stored under the extra key 'artist';
         * the receiving screen has to read that same key.
         */
        @OnClick(R.id.rlHeader)
        public void onHeaderClick(View v) {
            Intent intent = new Intent(mActivity, ArtistActivity.class);
            intent.putExtra("artist", mActivity.mArtist);
            mActivity.startActivity(intent);
        }

        @OnClick(R.id.rlThumbnailContainer)
        public void onThumbnailClick(View v) {
            // Only a non-empty video URL starts the YouTube player, using the post's video id, a
            // start time of 0 ms, autoplay on and lightbox mode off. Taps on other thumbnails are
            // ignored.
            if (mActivity.mPost.getVideo_url() != null && !mActivity.mPost.getVideo_url().equals("")) {
                mActivity.startActivity(YouTubeStandalonePlayer.createVideoIntent(mActivity, "YOUR_YOUTUBE_API_KEY", mActivity.mPost.getVideoId(), 0, true, false));
            }
        }

        @OnClick(R.id.tvSubmitPost)
        public void submitPost(View v) {

            // isPosting lives on the activity and blocks a second send while one request is
            // pending. It is set before the request and cleared in both the response and the
            // failure callback.
            if (!mActivity.isPosting && mActivity.isCommentValid(etComment.getText().toString())) {
                mActivity.isPosting = true;

                HashMap<String, String> mParams = new HashMap<String, String>();
                mParams.put("content", etComment.getText().toString());
                mParams.put("fields", "images");
                mParams.put("image_size", "@mdpi");

                // The post id is turned into a string with +"" because sendComment takes the id as
                // text.
                mActivity.api
                        .sendComment(mActivity.mPost.getId()+"", mParams)
                        .enqueue(new Callback<DataEntity<PostComment>>() {
                            @Override
                            public void onResponse(Call<DataEntity<PostComment>> call, Response<DataEntity<PostComment>> response) {
                                mActivity.isPosting = false;
                                // A response without a body, such as one with an error status,
                                // leaves the typed text in place so the viewer can send it again.
                                // Only a response with a body clears the box and inserts the new
                                // comment at the top through addComment.
                                if (response.body() == null) return;
                                etComment.setText("");
                                addComment(response.body().getData());
                            }

                            @Override
                            public void onFailure(Call<DataEntity<PostComment>> call, Throwable t) {
                                mActivity.isPosting = false;
                            }
                        });
            }
        }
    }

    /**
     * Holder for a top-level comment row. Its click handlers read the PostComment that bindComment
     * stored in the tag of the clicked view, so they rely on bindComment having run for the
     * current position.
     */
    public class CommentsViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.tvComment)
        TextView tvComment;

        @Bind(R.id.ivAvatar)
        ImageView ivAvatar;

        @Bind(R.id.ivLike)
        ImageView ivLike;

        @Bind(R.id.tvLikes)
        TextView tvLikes;

        @Bind(R.id.tvDate)
        TextView tvDate;

        @Bind(R.id.tvName)
        TextView tvName;

        @Bind(R.id.rlLikeContainer)
        RelativeLayout rlLikeContainer;

        @Bind(R.id.rlReplyContainer)
        RelativeLayout rlReplyContainer;

        @Bind(R.id.ivPostAvatar)
        ImageView ivPostAvatar;

        @Bind(R.id.tvSubmitReply)
        TextView tvSubmitReply;

        @Bind(R.id.llSubcommentContainer)
        LinearLayout llSubcommentContainer;

        @Bind(R.id.tvLoadMore)
        TextView tvLoadMore;

        @Bind(R.id.rlContainer)
        RelativeLayout rlContainer;

        @Bind(R.id.rlCommentContainer)
        RelativeLayout rlCommentContainer;

        @Bind(R.id.subCommentSeparator)
        View subCommentSeparator;

        public CommentsViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);

        }

        /**
         * v is the like container, so the icon and the count are found inside it. The like is
         * shown and counted locally at once, then sent with 1 to add it or 0 to remove it, and the
         * flag is set on the list entry that indexOf finds equal to the tagged comment.
         */
        @OnClick(R.id.rlLikeContainer)
        public void like(View v) {
            if (CalmerixApplication.isLogged()) {
                final PostComment comment = (PostComment) v.getTag();
                if (comment.isHave_i_liked()) {
                    ((ImageView) v.findViewById(R.id.ivLike)).setImageResource(R.drawable.ic_like_gray);
                    comment.getStats().setLikes(comment.getStats().getLikes() - 1);
                    ((TextView) v.findViewById(R.id.tvLikes)).setText(mActivity.getResources().getString(R.string.post_n_likes, comment.getStats().getLikes()));
                    ((TextView) v.findViewById(R.id.tvLikes)).setTextColor(mActivity.getResources().getColor(R.color.calmerix_ccc));
                    mActivity.likeComment(comment.getId(), 0);
                    mItems.get(mItems.indexOf(comment)).getComment().setHave_i_liked(false);
                } else {
                    ((ImageView) v.findViewById(R.id.ivLike)).setImageResource(R.drawable.ic_like_red);
                    comment.getStats().setLikes(comment.getStats().getLikes() + 1);
                    ((TextView) v.findViewById(R.id.tvLikes)).setText(mActivity.getResources().getString(R.string.post_n_likes, comment.getStats().getLikes()));
                    ((TextView) v.findViewById(R.id.tvLikes)).setTextColor(mActivity.getResources().getColor(R.color.calmerix_red));
                    mActivity.likeComment(comment.getId(), 1);
                    mItems.get(mItems.indexOf(comment)).getComment().setHave_i_liked(true);
                }
                v.setTag(comment);
            } else {
                mActivity.launchLogin();
            }

        }

        @OnClick(R.id.rlReplyContainer)
        public void reply(View v) {
            if (CalmerixApplication.isLogged()) {
                // The reply box is a sibling of the reply button, so it is looked up through the
                // button's parent. It stays open until the row is bound again.
                RelativeLayout llCommentContainer = (RelativeLayout) ((ViewGroup) v.getParent()).findViewById(R.id.rlCommentContainer);
                llCommentContainer.setVisibility(View.VISIBLE);
            } else {
                mActivity.launchLogin();
            }

        }

        @OnClick(R.id.tvSubmitReply)
        public void submitReply(View v) {
            // Hands the tagged comment and the sibling etReply field to the activity's sendReply.
            mActivity.sendReply((PostComment) v.getTag(), (EditText) ((ViewGroup) v.getParent()).findViewById(R.id.etReply));
        }

        @OnClick(R.id.tvLoadMore)
        public void onLoadMore(View v) {
        }

        /**
         * The same owner-only delete and edit menu as subcommentLongClickListener, but for a
         * top-level comment, so deleteComment and editComment receive 1 instead of 2. The long
         * press counts as handled whether or not a menu appears.
         */
        @OnLongClick(R.id.rlContainer)
        public boolean onLongClick(View v) {
            final PostComment comment = (PostComment) v.getTag();
            if (comment.amIOwner()) {
                final CharSequence[] items = {
                        mActivity.getString(R.string.comment_delete),
                        mActivity.getString(R.string.comment_edit)
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch(which) {
                            case 0:
                                mActivity.deleteComment(comment, 1);
                                break;
                            case 1:
                                dialog.dismiss();
                                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                                final EditText edittext = new EditText(mActivity);
                                edittext.setText(comment.getContent());
                                edittext.setSelectAllOnFocus(true);
                                builder.setView(edittext);
                                final InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                                builder.setPositiveButton(mActivity.getString(R.string.comment_edit_button_confrm), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (mActivity.isCommentValid(edittext.getText().toString())) {
                                            mActivity.editComment(comment, edittext.getText().toString(), 1);
                                            imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
                                        }
                                    }
                                });
                                builder.setNegativeButton(mActivity.getString(R.string.comment_edit_button_cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
                                    }
                                });
                                builder.create().show();

                                if (imm != null) {
                                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                                }
                                break;
                        }
                    }
                });
                builder.create().show();
            }
            return true;
        }
    }
}
